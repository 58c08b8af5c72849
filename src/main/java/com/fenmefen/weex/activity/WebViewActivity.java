/*
 * Shows the page of the "url" extra in a JRWebView filling the base activity's linearLayout.
 */
package com.fenmefen.weex.activity;

import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.fenmefen.jrmobile.activity.base.BaseWebActivity;
import com.fenmefen.weex.ui.view.JRWebView;

/**
 * 普通网页: shows the page of the "url" extra under the skin's title bar.
 */
public class WebViewActivity extends BaseWebActivity {

    private JRWebView mWebView;

    @Override
    protected void initWebView() {
        mWebView = new JRWebView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        linearLayout.addView(mWebView);
        // 链接在本页面内打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
