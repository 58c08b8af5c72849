/*
 * Reads and writes three boolean settings through SharedPreferenceUtil, so it works only after
 * SharedPreferenceUtil.init has run.
 */
package com.fenmefen.jrmobile.util;

public class ConfigUtil {
    public static void setFirstOpened(boolean bFirstOpen) {
        SharedPreferenceUtil.putBoolean(Keys.FIRST_OPEN, bFirstOpen);
    }

    public static boolean isFirstOpened() {
        return SharedPreferenceUtil.getBoolean(Keys.FIRST_OPEN,false);
    }

    public static void setSkipGuidance(boolean bSkip) {
        SharedPreferenceUtil.putBoolean(Keys.SKIP_GUIDANCE, bSkip);
    }

    public static boolean isSkipGuidance() {
        return SharedPreferenceUtil.getBoolean(Keys.SKIP_GUIDANCE,false);
    }

    public static void setPushNotif(boolean bEnable) {
        SharedPreferenceUtil.putBoolean(Keys.PUSH_NOTIFICATION, bEnable);
    }

    /**
     * Defaults to true, unlike the other two flags, so this flag reads as enabled until false is
     * stored.
     */
    public static boolean isNotifPushed() {
        return SharedPreferenceUtil.getBoolean(Keys.PUSH_NOTIFICATION, true);
    }
}
