// Stand-in for the Weex engine (not served by any registry): a callback into JS.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
