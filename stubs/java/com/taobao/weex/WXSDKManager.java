// Stand-in for the Weex engine (not served by any registry): singleton that posts work to the main looper.
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();

    private WXSDKManager() {
    }

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
