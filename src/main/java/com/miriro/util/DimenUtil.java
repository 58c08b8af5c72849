/*
 * Reads the screen size and density from the context's display metrics, and converts between dp
 * and pixels.
 */
package com.miriro.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DimenUtil {

    public static int getMobileWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getMobileHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dipToPx(Context context, int dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.5 is 15.0,
        // and 3 dp at 1.5 is 4.5, which gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 底部虚拟按键栏的高度: the real display height less the usable height.
     */
    public static int getBottomStatusHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // The real metrics include system decorations and the usable metrics leave them out, so
        // the difference is the key bar height, and 0 when both heights are the same.
        return real.heightPixels - usable.heightPixels;
    }
}
