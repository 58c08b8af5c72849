/*
 * Hands the app ID from the wx_app_id string resource to the shared base application before the
 * base class's own startup runs.
 */
package com.fenmefen.xuelele;

import com.fenmefen.jrmobile.application.BaseApplication;

public class XueleleApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // 微信 AppID, read by every WeexView
        setWXAppID(getString(R.string.wx_app_id));
        super.onCreate();
    }
}
