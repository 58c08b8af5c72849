// Stand-in for the Weex engine (not served by any registry): global settings and the initialized Application.
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {
    /**
     * Plain fields that nothing here reads; the Weex engine acts on them.
     */
    public static boolean SETTING_FORCE_VERTICAL_SCREEN;
    public static boolean sDebugServerConnectable;
    public static boolean sRemoteDebugMode;
    public static String sRemoteDebugProxyUrl;

    private static volatile Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }

    static void setApplication(Application application) {
        sApplication = application;
    }
}
