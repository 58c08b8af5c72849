/*
 * Launch screen. While ConfigUtil's skip flag is unset, it points mUri at guidance.js on the debug
 * web host before the base class is created, and lets initWebView load the page. Once the flag is
 * set, it loads nothing and forwards to MainActivity.
 */
package com.fenmefen.jrmobile.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenmefen.jrmobile.activity.base.BaseWebActivity;
import com.fenmefen.jrmobile.util.ConfigUtil;
import com.fenmefen.weex.util.DebugDataUtil;

/**
 * 引导页(启动页). Once the page has called page.guideToHome the skip flag is set, and later starts
 * go straight to MainActivity without loading the page.
 */
public class GuidanceActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!ConfigUtil.isSkipGuidance()) {
            mUri = String.format("%s%s", DebugDataUtil.getWebHost(), "guidance.js");
        }
        super.onCreate(savedInstanceState);
        if (ConfigUtil.isSkipGuidance()) {
            startActivity(new Intent(this, MainActivity.class));
            // finish removes this screen from the back stack, so Back from MainActivity does not
            // return here.
            finish();
        }
    }

    @Override
    protected void initWebView() {
        // 跳过引导页时不加载页面
        if (!ConfigUtil.isSkipGuidance()) {
            super.initWebView();
        }
    }
}
