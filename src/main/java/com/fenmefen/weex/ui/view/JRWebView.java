/*
 * Turns on script execution and DOM storage in every instance at construction, so callers get a
 * WebView that needs no further settings calls.
 */
package com.fenmefen.weex.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * WebView with JavaScript and DOM storage on.
 */
public class JRWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public JRWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
