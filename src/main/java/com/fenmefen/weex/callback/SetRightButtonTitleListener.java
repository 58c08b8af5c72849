/*
 * Callback that receives a right button title and the URL to redirect to.
 */
package com.fenmefen.weex.callback;

public interface SetRightButtonTitleListener {
    public void setRightButtonTitle(String title, String urlToRedirect);
}
