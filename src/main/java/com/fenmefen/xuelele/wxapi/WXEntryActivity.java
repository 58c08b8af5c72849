/*
 * Opens the page "wxLoginTip.js" under the selected web host, then finishes at once and hands
 * itself to the WeiXin singleton.
 */
package com.fenmefen.xuelele.wxapi;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.miriro.util.ViewUtil;
import com.fenmefen.jrmobile.activity.base.BaseWebActivity;
import com.fenmefen.jrmobile.singleton.WeiXin;
import com.fenmefen.weex.util.DebugDataUtil;

public class WXEntryActivity extends BaseWebActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // When no web host is selected, String.format writes null as "null", so the address begins
        // with "null".
        mUri = String.format("%s%s", DebugDataUtil.getWebHost(), "wxLoginTip.js");
        super.onCreate(savedInstanceState);
        hideTitle(true);
        ViewUtil.setScreenOptions(this, 2, false);
        finish();
        WeiXin.getInstance().addIntent(this);
    }

}
