// Stand-in for the Weex engine (not served by any registry): image loading options.
package com.taobao.weex.common;

public class WXImageStrategy {
    public String placeHolder;
}
