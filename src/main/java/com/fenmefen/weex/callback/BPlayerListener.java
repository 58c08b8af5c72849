/*
 * Callbacks for player state changes and alerts, each carrying a message string.
 */
package com.fenmefen.weex.callback;

public interface BPlayerListener {

    public void onPlay(String msg);

    public void onPause(String msg);

    public void onReplay(String msg);

    public void onStop(String msg);

    public void onPlaying(String msg);

    public void onEnd(String msg);

    public void onFail(String msg);

    public void showAlert(String msg);
}
