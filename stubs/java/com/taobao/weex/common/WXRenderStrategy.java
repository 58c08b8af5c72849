// Stand-in for the Weex engine (not served by any registry): render strategy flag.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC,
    APPEND_ONCE
}
