/*
 * Tab fragment that loads all.js from the debug web host and hides the title layout. It shows the
 * inherited search bar and reports the AllScreen page to Umeng analytics while resumed.
 */
package com.fenmefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmefen.jrmobile.fragment.BaseTabFragment;
import com.fenmefen.weex.util.DebugDataUtil;
import com.fenmefen.xuelele.XueleleApplication;
import com.umeng.analytics.MobclickAgent;

public class TabTwoFragment extends BaseTabFragment {

    private XueleleApplication xueleleApplication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        mUri= String.format("%s%s", DebugDataUtil.getWebHost(),"all.js");

        initView();

        // The search bar and the title changes are applied only after initView has built the view.
        showSearch();
        hideTitleLayout(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("AllScreen");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AllScreen");
    }


}
