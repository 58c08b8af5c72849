// Stand-in for the Weex engine (not served by any registry): registration error.
package com.taobao.weex.common;

public class WXException extends Exception {
    private static final long serialVersionUID = 1L;

    public WXException(String message) {
        super(message);
    }
}
