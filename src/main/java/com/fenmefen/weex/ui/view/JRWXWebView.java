/*
 * Wraps an Android WebView in a Weex frame layout with a centered loading spinner, and reports
 * page events and errors to listeners. getView builds the views and configures the WebView, and
 * the other methods act only after that call has created it. Before then, or after destroy, their
 * null checks make them do nothing. loadData wraps an HTML fragment in a page with a resize
 * script. When that page finishes loading, the script reports the content size through the
 * JsToJava bridge, and the size is turned into a Weex height for onResizeHeight.
 */
package com.fenmefen.weex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.miriro.util.DimenUtil;
import com.miriro.util.ViewUtil;
import com.fenmefen.weex.util.WeexUtil;
import com.taobao.weex.ui.view.WXFrameLayout;
import com.taobao.weex.utils.WXLogUtils;

import org.json.JSONObject;

public class JRWXWebView implements IJRWebView {
    private Context mContext;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private WXFrameLayout mRoot;

    private boolean mShowLoading = true;
    /**
     * Set only by loadData so that the next page finish runs resize(); every finish clears it, so
     * pages loaded with loadUrl never trigger a resize.
     */
    private boolean bResize = false;

    private OnErrorListener mOnErrorListener;
    private OnPageListener mOnPageListener;

    public JRWXWebView(Context context) {
        mContext = context;
    }

    @Override
    public View getView() {
        mRoot = new WXFrameLayout(mContext);
        mRoot.setBackgroundColor(Color.WHITE);

        mWebView = new WebView(mContext);
        FrameLayout.LayoutParams wvLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wvLayoutParams.gravity = Gravity.CENTER;
        mWebView.setLayoutParams(wvLayoutParams);
        mRoot.addView(mWebView);
        initWebView();

        // The spinner is added after the web view so it draws on top, and it starts hidden.
        mProgressBar = new ProgressBar(mContext);
        showProgressBar(false);
        FrameLayout.LayoutParams pLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mProgressBar.setLayoutParams(pLayoutParams);
        pLayoutParams.gravity = Gravity.CENTER;
        mRoot.addView(mProgressBar);

        return mRoot;
    }

    @Override
    public void destroy() {
        // Clears the field after destroying, so later calls see null and skip the WebView.
        if (getWebView() != null) {
            getWebView().removeAllViews();
            getWebView().destroy();
            mWebView = null;
        }
    }

    @Override
    public void loadUrl(String url) {
        if (getWebView() != null) {
            getWebView().loadUrl(url);
        }
    }

    @Override
    public void loadData(String data) {
        if (getWebView() != null) {
            // resize() measures the document element and passes its height and width as a JSON
            // string to jsMethod of the object registered as "JsToJava".
            String script = "<script type=\"text/javascript\">function resize(){var height = document.documentElement.offsetHeight;var width = document.documentElement.offsetWidth;var size = {height:height,width:width};window.JsToJava.jsMethod(JSON.stringify(size));}</script>\n";
            String style = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}body{margin:0}</style>"+ script +"</head>\n";

            // Adds a viewport meta tag, limits images to the page width and removes the body
            // margin, so the measured size matches the view width.
            data = "<html>" + style + "<body>" + data + "</body></html>";
            bResize = true;
            // A null base URL means relative links in the fragment have no page address to resolve
            // against.
            getWebView().loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void reload() {
        if (getWebView() != null) {
            getWebView().reload();
        }
    }

    @Override
    public void goBack() {
        if (getWebView() != null) {
            getWebView().goBack();
        }
    }

    @Override
    public void goForward() {
        if (getWebView() != null) {
            getWebView().goForward();
        }
    }

    @Override
    public void setShowLoading(boolean shown) {
        mShowLoading = shown;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnPageListener(OnPageListener listener) {
        mOnPageListener = listener;
    }

    private void showProgressBar(boolean shown) {
        // The spinner shows only when loading is in progress and setShowLoading has not turned it
        // off.
        mProgressBar.setVisibility(shown && mShowLoading ? View.VISIBLE : View.GONE);
    }

    private void showWebView(boolean shown) {
        // INVISIBLE rather than GONE keeps the web view's layout space while the page loads.
        mWebView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    @Nullable
    private WebView getWebView() {
        return mWebView;
    }

    private void initWebView() {
        // Registers the bridge under the same name that the script from loadData calls.
        mWebView.addJavascriptInterface(new JsToJava(), "JsToJava");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // Uses cached resources whenever they exist, even stale ones, and goes to the network only
        // on a miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setHorizontalScrollBarEnabled(false); //水平不显示
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        mWebView.setWebViewClient(new WebViewClient() {
            // Every link is loaded in this same view, and returning true stops the system from
            // handling the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                WXLogUtils.v("tag", "onPageOverride " + url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WXLogUtils.v("tag", "onPageStarted " + url);
                if (mOnPageListener != null) {
                    mOnPageListener.onPageStart(url);
                }
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WXLogUtils.v("tag", "onPageFinished " + url);
                if (mOnPageListener != null) {
                    mOnPageListener.onPageFinish(url, view.canGoBack(), view.canGoForward());
                }
                // Runs the resize script only for content loaded by loadData, after the page is
                // complete so the measured size is final.
                if(bResize) {
                    mWebView.loadUrl( "javascript:resize()");
                }
                bResize = false;
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the main page are reported; failed subresources such as images
                // are ignored.
                if (mOnErrorListener != null && request.isForMainFrame()) {
                    mOnErrorListener.onError("error", "page error");
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (mOnErrorListener != null && request.isForMainFrame()) {
                    mOnErrorListener.onError("error", "http error");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The super call keeps the default handling of an SSL error, which cancels the
                // load, and the listener is told about it.
                super.onReceivedSslError(view, handler, error);
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError("error", "ssl error");
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The page stays hidden and the spinner shows until progress reaches 100, so
                // partly loaded content is never shown.
                showWebView(newProgress == 100);
                showProgressBar(newProgress != 100);
                WXLogUtils.v("tag", "onPageProgressChanged " + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mOnPageListener != null) {
                    // Passes the view's current title rather than the title argument.
                    mOnPageListener.onReceivedTitle(view.getTitle());
                }
            }
        });
    }

    /**
     * Its method runs on the WebView's JavaScript bridge thread, so the listener call is posted to
     * the UI thread, which needs mContext to be an Activity.
     */
    private class JsToJava{
        @JavascriptInterface
        public void jsMethod(String params){
            System.out.println("js返回结果:"+params);
            try {
                JSONObject json = new JSONObject(params);
                // getString turns the numeric JSON values into text before parsing, so whole
                // numbers such as offsetHeight parse without trouble.
                int contentHeight = Integer.valueOf(json.getString("height"));
                int contentWidth = Integer.valueOf(json.getString("width"));
                float viewWidth = ViewUtil.getViewRect(mWebView).width();
                int screenWidth = DimenUtil.getMobileWidth(mContext);
                // convert the web view width to weex units (750 design width)
                float wxViewWidth = WeexUtil.PAGE_WIDTH * viewWidth / screenWidth;
                // Scales the content's height by its aspect ratio to the view's width in Weex
                // units. When the view is as wide as the screen, wxViewWidth equals PAGE_WIDTH, so
                // content 360 wide and 720 tall gives twice PAGE_WIDTH. A content width of 0 makes
                // the float division infinite or NaN before the int cast.
                final int wxHeight = (int)(contentHeight * wxViewWidth/contentWidth);
                if(mOnPageListener!=null) {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOnPageListener.onResizeHeight(wxHeight);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
