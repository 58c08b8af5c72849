/*
 * Helpers for an activity's screen layout. They read a view's on-screen rectangle, enter or leave
 * full screen through window flags or system UI flags, show or hide the support action bar, and
 * query or lock the orientation.
 */
package com.miriro.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

public class ViewUtil {

    /**
     * The view's bounds on screen.
     */
    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        // Coordinates are absolute screen pixels, so they include the status bar. The right and
        // bottom edges add the view's current size, which is 0 before layout.
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * mode 1: full screen (flag true hides the status bar, false shows it again).
     * mode 2: content laid out behind the status bar; flag true also hides the bar.
     */
    public static void setScreenOptions(Activity activity, int mode, boolean flag) {
        if (mode == 1) {
            if (flag) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else if (mode == 2) {
            // Unlike mode 1, this replaces all system UI flags instead of adding to them, so other
            // flags such as light status bar icons are dropped. Calling with flag false after true
            // shows the bar again.
            int options = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (flag) {
                options |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(options);
        }
    }

    public static void hideActionBar(AppCompatActivity activity, boolean hide) {
        ActionBar actionBar = activity.getSupportActionBar();
        // An activity without a support action bar is left alone instead of failing.
        if (actionBar != null) {
            if (hide) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    /**
     * Whether the activity is on screen: not finishing and its window shown.
     */
    public static boolean isForeground(Activity activity) {
        return !activity.isFinishing() && activity.getWindow().getDecorView().isShown();
    }

    public static boolean isFullScreen(Activity activity) {
        // True if either full-screen mechanism used by setScreenOptions is active: the window flag
        // of mode 1 or the system UI flag of mode 2.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
                || (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
    }

    public static boolean isVerticalScreen(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void setLandScape(Activity activity, boolean landScape) {
        // Forces a fixed orientation. No option here returns the activity to following the sensor.
        activity.setRequestedOrientation(landScape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
