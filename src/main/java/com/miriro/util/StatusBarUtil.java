/*
 * Sets the status bar colour, makes the bar transparent over the content, or switches it to dark
 * icons. Each step is guarded by the Android version in which the window API it needs first
 * appeared.
 */
package com.miriro.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏: colour, transparency and dark icons (light mode).
 */
public class StatusBarUtil {
    public static final int LIGHT_MODE_NONE = 0;
    /**
     * These are the return codes of the one-argument StatusBarLightMode. The two-argument form
     * acts only on LIGHT_MODE_ANDROID_M and ignores every other value.
     */
    public static final int LIGHT_MODE_ANDROID_M = 3;

    public static void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Without this flag the window does not draw the bar background, so setStatusBarColor
            // would have no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // colorId is a colour resource ID that is resolved here, not a colour value.
            window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
        }
    }

    /**
     * Turns dark status bar icons on where the system allows it and returns the mode used.
     */
    public static int StatusBarLightMode(Activity activity) {
        // The light status bar flag exists from Android 6.0 (M) on, so older versions get mode
        // NONE and nothing changes.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? LIGHT_MODE_ANDROID_M : LIGHT_MODE_NONE;
        StatusBarLightMode(activity, type);
        return type;
    }

    public static void StatusBarLightMode(Activity activity, int type) {
        if (type == LIGHT_MODE_ANDROID_M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    // 透明状态栏, content laid out behind it
    public static void transparencyBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A translucent status bar applies its own system tint, which would win over the
            // transparent colour set below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decor = window.getDecorView();
            // OR-ing keeps flags that are already set, such as light mode. The LAYOUT flags place
            // content under the bar without hiding the bar.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
