/*
 * Gathers int message codes and string keys, several of which ConfigUtil and LoginDataUtil use as
 * SharedPreferences keys.
 */
package com.fenmefen.jrmobile.util;

public class Keys {
    /**
     * These codes are numbered 1 to 3 and must stay distinct wherever they are compared.
     */
    public static final int MSG_UPDATE_APK = 1;
    public static final int MSG_UPDATE_SKIN = 2;
    public static final int MSG_TOKEN_LOGIN = 3;

    /**
     * LoginDataUtil stores the serialized one-element JSON array of login fields under this key;
     * saveData reads its matching JSON field through a literal, not this constant.
     */
    public static final String USER_INFO = "userInfo";
    public static final String NATIVE_RESULT = "result";
    public static final String NATIVE_DATA = "data";
    public static final String NATIVE_REASON = "reason";

    /**
     * These are the preference keys for the stored phone number and token; renaming either string
     * orphans values saved under the old name.
     */
    public static final String MOBILE = "mobile";
    public static final String TOKEN = "token";

    public static final String LAST_CHECK_TIME = "lastCheckTime";
    /**
     * The string "firstOpen" is what the stored flag is read by.
     */
    public static final String FIRST_OPEN = "firstOpen";
    /**
     * ConfigUtil reads and writes the guidance and push flags under these keys.
     */
    public static final String SKIP_GUIDANCE = "skipGuidance";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String IMG_CACHE_SIZE = "imgCacheSize";

    //event to broadcast
    public static final String ON_LOGIN = "onLogin";
    public static final String ON_LOGOUT = "onLogout";
    public static final String ON_REFRESH = "onRefresh";
    public static final String ON_BACK_PRESS = "onBackPress";
    public static final String ON_REC_BROADCAST = "onRecBroadcast";
    public static final String ON_PAGE_CLOSE = "onPageClose";
    public static final String ON_PAGE_BACK = "onPageBack";

    public static final String PACKAGE = "package";
    public static final String SCREEN_HEIGHT = "screenHeight";
    public static final String FULL_PAGE_HEIGHT = "fullPageHeight";
    public static final String NETWORK_REQUEST = "networkRequest";
}
