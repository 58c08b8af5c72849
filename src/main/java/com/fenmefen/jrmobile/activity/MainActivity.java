/*
 * Main screen that sets up its tabs once when created and calls the inherited getTabHeight each
 * time it resumes.
 */
package com.fenmefen.jrmobile.activity;

import android.os.Bundle;

import com.fenmefen.jrmobile.activity.base.BaseFragmentMainActivity;

public class MainActivity extends BaseFragmentMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTabHeight();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
