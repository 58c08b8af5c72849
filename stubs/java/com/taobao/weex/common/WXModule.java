// Stand-in for the Weex engine (not served by any registry): base class of JS-callable modules.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
