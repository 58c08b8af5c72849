/*
 * Tab fragment that loads mine.js from the debug web host, gives the page a fixed title and hides
 * the home logo. It reports the page to Umeng analytics as MineScreen while it is resumed.
 */
package com.fenmefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmefen.jrmobile.fragment.BaseTabFragment;
import com.fenmefen.weex.util.DebugDataUtil;
import com.fenmefen.xuelele.R;
import com.fenmefen.xuelele.XueleleApplication;
import com.umeng.analytics.MobclickAgent;

public class TabThreeFragment extends BaseTabFragment {

    private XueleleApplication xueleleApplication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        mUri= String.format("%s%s", DebugDataUtil.getWebHost(),"mine.js");

        initView();
        setTitle("我的");
        // This comes after initView, so the logo lookup acts on the view this method returns.
        view.findViewById(R.id.home_logo_iv).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPause so that Umeng can pair the start with its
        // end.
        MobclickAgent.onPageStart("MineScreen");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MineScreen");
    }


}
