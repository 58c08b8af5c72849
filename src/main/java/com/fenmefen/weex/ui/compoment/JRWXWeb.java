/*
 * Weex component whose host view is a JRWXWebView. initComponentHostView creates the view and
 * registers listeners that turn its page, resize, title and error callbacks into Weex events
 * carrying maps. The src and content properties forward to the view's load methods, and destroy
 * releases the view after the component.
 */
package com.fenmefen.weex.ui.compoment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.fenmefen.weex.ui.view.IJRWebView;
import com.fenmefen.weex.ui.view.JRWXWebView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * jr-rich-web: "src" loads a URL, "content" loads HTML; page, error and resize events go to the
 * page.
 */
public class JRWXWeb extends WXComponent<View> {
    /**
     * Set in initComponentHostView; the property setters and destroy use it.
     */
    private IJRWebView mWebView;

    public JRWXWeb(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // Listeners are registered before the view is returned, so events from the first load are
        // not missed.
        mWebView = new JRWXWebView(context);
        mWebView.setOnErrorListener(new IJRWebView.OnErrorListener() {
            @Override
            public void onError(String errCode, Object msg) {
                Map<String, Object> params = new HashMap<>();
                params.put("errorCode", errCode);
                params.put("errorMsg", msg);
                fireEvent("error", params);
            }
        });
        mWebView.setOnPageListener(new IJRWebView.OnPageListener() {
            @Override
            public void onPageStart(String url) {
                Map<String, Object> params = new HashMap<>();
                params.put("url", url);
                fireEvent("pagestart", params);
            }

            @Override
            public void onResizeHeight(int height) {
                Map<String, Object> params = new HashMap<>();
                params.put("height", height);
                fireEvent("resize", params);
            }

            // canGoBack and canGoForward let the page show back and forward state.
            @Override
            public void onPageFinish(String url, boolean canBack, boolean canForward) {
                Map<String, Object> params = new HashMap<>();
                params.put("url", url);
                params.put("canGoBack", canBack);
                params.put("canGoForward", canForward);
                fireEvent("pagefinish", params);
            }

            @Override
            public void onReceivedTitle(String title) {
                Map<String, Object> params = new HashMap<>();
                params.put("title", title);
                fireEvent("receivedtitle", params);
            }
        });
        // The host view is the view IJRWebView wraps, not the wrapper.
        return mWebView.getView();
    }

    @WXComponentProp(name = "src")
    public void setUrl(String url) {
        // A null value is ignored, so clearing src does not unload the page.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @WXComponentProp(name = "content")
    public void setContent(String content) {
        if (content != null) {
            mWebView.loadData(content);
        }
    }

    @Override
    public void destroy() {
        // The component is torn down first, then the web view is released.
        super.destroy();
        mWebView.destroy();
    }
}
