/*
 * Tab fragment that builds its view through the base class, with the page address set to mine.js
 * on the debug web host.
 */
package com.fenmefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmefen.jrmobile.fragment.BaseTabFragment;
import com.fenmefen.weex.util.DebugDataUtil;
import com.fenmefen.xuelele.XueleleApplication;

public class TabFourFragment extends BaseTabFragment {

    private XueleleApplication xueleleApplication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // The host and the script name are joined directly, with no separator added between them.
        mUri= String.format("%s%s", DebugDataUtil.getWebHost(),"mine.js");
        initView();
        return view;
    }


}
