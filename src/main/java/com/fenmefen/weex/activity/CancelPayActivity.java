/*
 * Activity that fills the inherited layout with a full-screen web view and loads the page address
 * read from the JSON in the "options" intent extra, keeping a second address from that JSON in a
 * field.
 */
package com.fenmefen.weex.activity;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmefen.jrmobile.activity.base.BaseWebActivity;
import com.fenmefen.weex.ui.view.JRWebView;

import org.json.JSONObject;

public class CancelPayActivity extends BaseWebActivity{

    private String mResUrl;
    private JRWebView mWebView;

    @Override
    protected void initWebView(){
        mWebView = new JRWebView(this);
        String optStr = getIntent().getStringExtra("options");
        String cancelUrl = null;
        // If the extra is absent, is not valid JSON or lacks "cancelUrl", the exception is only
        // printed and cancelUrl stays null when it is loaded below.
        try{
            JSONObject optJSon = new JSONObject(optStr);
            cancelUrl = optJSon.getString("cancelUrl");
            mResUrl = optJSon.getString("resUrl");
        }catch (Exception e){
            e.printStackTrace();
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        linearLayout.addView(mWebView);
        mWebView.setWebViewClient(mClient);
        mWebView.loadUrl(cancelUrl);
    }

    private WebViewClient mClient = new WebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Returning false keeps every link loading inside this web view.
            return false;
        }
    };
}
