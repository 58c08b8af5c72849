/*
 * Callback that receives a new title string.
 */
package com.fenmefen.weex.callback;

public interface SetTitleListener {
    public void setTitle(String title);
}
