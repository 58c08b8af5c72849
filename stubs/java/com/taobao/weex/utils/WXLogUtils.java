// Stand-in for the Weex engine (not served by any registry): logging through android.util.Log.
package com.taobao.weex.utils;

import android.util.Log;

/**
 * Always logs; Weex filters by log level.
 */
public class WXLogUtils {
    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
