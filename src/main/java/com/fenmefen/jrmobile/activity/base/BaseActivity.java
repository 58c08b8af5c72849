/*
 * Base class for activities. It keeps the skin, skin path, title and application reference as
 * protected fields for subclasses to fill, and implements IViewInit with a no-op initBaseView.
 */
package com.fenmefen.jrmobile.activity.base;

import android.support.v7.app.AppCompatActivity;

import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.interfaces.IViewInit;
import com.fenmefen.jrmobile.model.Skin;
import com.fenmefen.jrmobile.model.Title;

/**
 * Activity 基类, 保存皮肤相关数据
 */
public class BaseActivity extends AppCompatActivity implements IViewInit {
    protected Skin skin;
    protected String skinPath;
    protected Title title;
    protected BaseApplication mBaseApplication;

    /**
     * Empty hook for subclasses to override.
     */
    @Override
    public void initBaseView() {

    }
}
