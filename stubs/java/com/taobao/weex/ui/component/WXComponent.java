// Stand-in for the Weex engine (not served by any registry): base of native components; lazily creates its host view.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXDomObject mDomObject;
    private final WXVContainer<?> mParent;
    private T mHost;
    private boolean mHostCreated;

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer<?> parent) {
        mInstance = instance;
        mDomObject = dom;
        mParent = parent;
    }

    protected abstract T initComponentHostView(@NonNull Context context);

    public T getHostView() {
        if (!mHostCreated) {
            mHostCreated = true;
            mHost = initComponentHostView(getContext());
        }
        return mHost;
    }

    public Context getContext() {
        return mInstance == null ? null : mInstance.getContext();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getRef() {
        return mDomObject == null ? null : mDomObject.getRef();
    }

    public WXDomObject getDomObject() {
        return mDomObject;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        if (mInstance != null) {
            mInstance.fireEvent(getRef(), type, params);
        }
    }

    protected void onFinishLayout() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    /**
     * Empty in this stub; Weex's own destroy releases the host view and its event bindings.
     */
    public void destroy() {
    }
}
