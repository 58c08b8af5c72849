/*
 * Defines the operations and callbacks a web view wrapper offers. getView builds the view, the
 * load and navigation calls act on it, and the listeners report page start, finish, title, error
 * and content height back to the owner.
 */
package com.fenmefen.weex.ui.view;

import android.view.View;

public interface IJRWebView {
    View getView();

    void destroy();

    void loadUrl(String url);

    void loadData(String data);

    void reload();

    void goBack();

    void goForward();

    void setShowLoading(boolean show);

    void setOnErrorListener(OnErrorListener listener);

    void setOnPageListener(OnPageListener listener);

    interface OnErrorListener {
        void onError(String errCode, Object msg);
    }

    interface OnPageListener {
        void onPageStart(String url);
        void onResizeHeight(int height);

        void onPageFinish(String url, boolean canBack, boolean canForward);
        void onReceivedTitle(String title);
    }
}
