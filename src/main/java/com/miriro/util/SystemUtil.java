/*
 * Static helpers for screen brightness, music-stream volume, debug and SDK checks, a screen wake
 * lock and the app's version name. Only the wake-lock helper keeps state, in two static fields
 * that are created on its first call and shared by every later call.
 */
package com.miriro.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

public class SystemUtil {
    private static PowerManager mPowerManager = null;
    private static PowerManager.WakeLock mWakeLock = null;

    /**
     * Returns the window's override value. A negative value such as the platform's
     * BRIGHTNESS_OVERRIDE_NONE means the window follows the system brightness.
     */
    public static float getBrightness(Activity activity) {
        WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
        return layout.screenBrightness;
    }

    public static void setBrightness(Activity activity, float pct) {
        WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
        // Clamps to the range 0.01 to 1.0, so 0 becomes 0.01 and 1.5 becomes 1.0. This changes
        // only this window's brightness, not the system setting.
        float brightPct = (pct < 0.01f) ? 0.01f : pct;
        brightPct = (brightPct > 1.0f) ? 1.0f : brightPct;
        layout.screenBrightness = brightPct;
        activity.getWindow().setAttributes(layout);
    }

    public static float getVolume(Context context) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Both values are floats, so this returns a fraction, for example 0.5 when 7.5 of 15 steps
        // are set.
        return curVolume / maxVolume;
    }

    public static void setVolume(Context context, float pct) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volumePtc = pct < 0.0f ? 0.0f : pct;
        volumePtc = volumePtc > 1.0f ? 1.0f : volumePtc;
        // The product is truncated, so pct 0.5 with a maximum of 15 sets step 7. Flags of 0 change
        // the volume without showing any system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(volumePtc * maxVolume), 0);
    }

    public static boolean isApkInDebug(Context context) {
        boolean isInDebug = false;

        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Reads the debuggable flag that the installed package was built with.
            isInDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }

        return isInDebug;
    }

    /**
     * Both comparisons are strict, so for an equal SDK level both this and isSDKLowerThan return
     * false.
     */
    public static boolean isSDKHigherThan(int sdkVersion) {
        return (Build.VERSION.SDK_INT > sdkVersion);
    }

    public static boolean isSDKLowerThan(int sdkVersion) {
        return (Build.VERSION.SDK_INT < sdkVersion);
    }

    /**
     * The lock is built from the first caller's context and is not reference-counted, so one
     * release undoes any number of acquires. It is acquired without a timeout and stays held until
     * stayAwake(false) is called.
     */
    public static void stayAwake(Boolean awake, Context context) {
        if (mWakeLock == null) {
            mPowerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, SystemUtil.class.getName() + "_WAKE_LOCK");
            mWakeLock.setReferenceCounted(false);
        }

        if (awake && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        } else if (!awake && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Returns an empty string when the package lookup throws. Otherwise it returns the versionName
     * as the package reports it.
     */
    public static String appVersion(Context context) {
        String version = "";

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }
}
