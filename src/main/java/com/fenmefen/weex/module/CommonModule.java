/*
 * Base class for the Weex modules here; it checks callbacks for null before invoking them.
 */
package com.fenmefen.weex.module;

import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class CommonModule extends WXModule {
    protected void invokeCB(JSCallback callback, Object data){
        if (callback != null){
            callback.invoke(data);
        }
    }

    /**
     * Keeps the callback alive so it can be invoked more than once.
     */
    protected void invokeCBLive(JSCallback callback, Object data){
        if (callback != null){
            callback.invokeAndKeepAlive(data);
        }
    }

}
