/*
 * Base fragment that gives subclasses shared protected fields for skin, title bar settings, paths,
 * the host activity and the application; it adds no behavior beyond the default onCreate and an
 * empty initBaseView.
 */
package com.fenmefen.jrmobile.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.interfaces.IViewInit;
import com.fenmefen.jrmobile.model.Skin;
import com.fenmefen.jrmobile.model.Title;

/**
 * Fragment 基类,所有的Fragment需要继承该类
 */

public class BaseFragment extends Fragment implements IViewInit {
    /**
     * Starts as an empty string rather than null; BaseTabFragment fills it, together with skin,
     * skinPath and title, from the application in initSkin.
     */
    protected String htmlPath = "";
    protected Skin skin;
    protected String skinPath;
    protected Title title;
    protected Activity mActivity;
    protected BaseApplication mBaseApplication;


    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBaseView() {

    }



}
