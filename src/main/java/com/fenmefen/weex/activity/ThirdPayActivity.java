/*
 * Hosts a payment page in a JRWebView inside the base activity's linearLayout. initWebView reads
 * payUrl and resUrl from the options extra and loads payUrl, and the client watches every page
 * start. The first start whose URL begins with resUrl sets the result and closes the screen.
 */
package com.fenmefen.weex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmefen.jrmobile.activity.base.BaseWebActivity;
import com.fenmefen.weex.ui.view.JRWebView;

import org.json.JSONObject;

/**
 * 第三方支付页: the options extra is a JSON string with payUrl and resUrl. When the page reaches
 * resUrl, the screen closes with RESULT_OK and "result" = {"url": <the reached url>}.
 */
public class ThirdPayActivity extends BaseWebActivity {

    private String mResUrl;
    private JRWebView mWebView;

    @Override
    protected void initWebView() {
        mWebView = new JRWebView(this);
        // On a parse error payUrl and mResUrl stay null; with mResUrl null the check below never
        // matches, so only the user can leave the screen.
        String optStr = getIntent().getStringExtra("options");
        String payUrl = null;
        try {
            JSONObject optJSon = new JSONObject(optStr);
            payUrl = optJSon.getString("payUrl");
            mResUrl = optJSon.getString("resUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        linearLayout.addView(mWebView);
        // The client is set before loadUrl so the first page start is seen too.
        mWebView.setWebViewClient(mClient);
        mWebView.loadUrl(payUrl);
    }

    /**
     * A field initializer, so it exists before initWebView uses it.
     */
    private WebViewClient mClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mResUrl != null && url.startsWith(mResUrl)) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("result", new JSONObject().put("url", url).toString());
                    setResult(Activity.RESULT_OK, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when building the result fails; the result then stays as it was, which
                // by default is RESULT_CANCELED.
                finish();
            }
        }
    };
}
