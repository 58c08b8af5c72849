/*
 * Hosts an ijkplayer video view inside a Weex component and lets page scripts drive it. Scripts
 * set the source through the "src" property and call the exposed methods to play, pause, seek,
 * change speed or read progress. Player info codes and volume keys come back to the page as
 * "jrVideoCallback" events with a "changeStatus" value. Activity lifecycle callbacks save the
 * position on pause and restore it on resume. Starting playback keeps the screen awake, and a
 * timer lets it sleep again once playback has stayed stopped.
 */
package com.fenmefen.weex.ui.compoment;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dou361.ijkplayer.widget.IjkVideoView;
import com.miriro.util.SystemUtil;
import com.miriro.util.ViewUtil;
import com.fenmefen.jrmobile.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class JRVideo extends WXComponent<View> {
    private IjkVideoView mPlayerView;
    private Activity mActivity;
    private View mRootView;
    /**
     * Playback position in milliseconds saved when the activity pauses; -1 means there is nothing
     * to restore, and onActivityResume seeks to it and then resets it to -1.
     */
    private int mCurTime = -1;
    /**
     * Pending task that lets the screen sleep; pause and stop replace it, and destroy cancels it.
     */
    private Timer mSleepTimer;
    private static int SLEEP_AFTER_NO_PLAYING_MS = 30000;

    public JRVideo(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // Casts the component's own context to Activity, not the context argument, because the
        // layout inflater and the ViewUtil screen helpers need an Activity.
        mActivity = (Activity) getContext();

        mRootView = mActivity.getLayoutInflater().inflate(R.layout.simple_player_view_player, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRootView.setLayoutParams(params);
        // If loading the native libraries fails, the error is only logged and the view is still
        // built and returned.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);

            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Throwable e) {
            Log.e("jr-video", "loadLibraries error", e);
        }

        mPlayerView = (IjkVideoView) mRootView.findViewById(R.id.video_view);
        mPlayerView.setAspectRatio(0);
        // Every player info code goes through statusChange; returning true marks the info as
        // handled.
        mPlayerView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                statusChange(what);
                return true;
            }
        });

        // Volume keys only report a change to the page, and Back leaves full screen when the
        // activity is full screen and vertical; returning false always lets the key continue to
        // normal handling.
        mPlayerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        Map<String, Object> paramMap = new HashMap<>();
                        paramMap.put(KEY.CHANGE_STATUS, STATUS.CHANGE_VOLUME);
                        getInstance().fireEvent(getRef(), EVENT.VIDEO_STATUS, paramMap);
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        if(ViewUtil.isFullScreen(mActivity) && ViewUtil.isVerticalScreen(mActivity)){
                            ViewUtil.setScreenOptions(mActivity, 1, false);
                        }
                }
                return false;
            }
        });
        return mRootView;
    }

    @Override
    protected void onFinishLayout() {

        super.onFinishLayout();
    }

    /**
     * Constant names for the event payload key, the event name and the status values sent to
     * scripts.
     */
    private interface KEY {
        String CHANGE_STATUS = "changeStatus";
    }

    private interface EVENT {
        String VIDEO_STATUS = "jrVideoCallback";
    }

    private interface STATUS {
        String ERROR = "error";
        String COMPLETED = "completed";
        String PREPARED = "prepared";
        String PAUSED = "paused";
        String BUFFER_START = "bufferStart";
        String BUFFER_END = "bufferEnd";
        String CHANGE_VOLUME = "changVolume";
        String OTHER = "other";
    }

    /**
     * Maps a player code to one status string and always fires the event; an unlisted code is
     * logged and fires an event with an empty map, so scripts must allow for a missing
     * changeStatus.
     */
    private void statusChange(int newStatus) {
        Map<String, Object> paramMap = new HashMap<>();
        switch (newStatus) {
            // player error codes and the player's error state
            case -10000:
            case -1010:
            case -1007:
            case -1004:
            case -110:
            case 1:
            case 100:
            case 331:
                paramMap.put(KEY.CHANGE_STATUS, STATUS.ERROR);
                break;
            case 333:
                paramMap.put(KEY.CHANGE_STATUS, STATUS.PREPARED);
                break;
            case 335:
                paramMap.put(KEY.CHANGE_STATUS, STATUS.PAUSED);
                break;
            case 336:
                paramMap.put(KEY.CHANGE_STATUS, STATUS.COMPLETED);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                paramMap.put(KEY.CHANGE_STATUS, STATUS.BUFFER_START);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                paramMap.put(KEY.CHANGE_STATUS, STATUS.BUFFER_END);
                break;
            default:
                Log.d("ijkplayerLog", "ijkplayer errorCode: " + newStatus);
                break;
        }
        Log.d("ijkplayerLog", "statusChange: " + newStatus);
        getInstance().fireEvent(getRef(), EVENT.VIDEO_STATUS, paramMap);
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        pause();
        mCurTime = mPlayerView.getCurrentPosition();
        // report the paused state
        statusChange(335);
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        mPlayerView.release(true);
        mPlayerView = null;
        SystemUtil.stayAwake(false, getContext());
        if (mSleepTimer != null) {
            mSleepTimer.cancel();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (mCurTime != -1) {
            mPlayerView.seekTo(mCurTime);
            mCurTime = -1;
        }
    }

    /**
     * A null source, or one set after destroy, is ignored.
     */
    @WXComponentProp(name = "src")

    public void src(String src) {
        if (mPlayerView != null && src != null) {
            mPlayerView.setVideoPath(src);
        }
    }

    @JSMethod (uiThread = true)
    public void setFullScreen(boolean isFullScreen){
        if (mPlayerView != null) {
            ViewUtil.setLandScape(mActivity, isFullScreen);
            ViewUtil.setScreenOptions(mActivity, 2, isFullScreen);
        }
    }

    /**
     * Duration and position are turned from milliseconds into whole seconds by integer division,
     * so 65432 ms is reported as 65; buffer is the player's buffered percentage.
     */
    @JSMethod(uiThread = false)
    public void getVideoInfo(JSCallback callback) {
        if (mPlayerView != null && callback != null) {
            Map<String, Object> map = new HashMap<>();
            int duration = mPlayerView.getDuration() / 1000;
            int curTime = mPlayerView.getCurrentPosition() / 1000;
            int buffer = mPlayerView.getBufferPercentage();
            float speed = mPlayerView.getSpeed();
            map.put("duration", duration);
            map.put("curTime", curTime);
            map.put("speed", speed);
            map.put("buffer", buffer);
            callback.invoke(map);
        }
    }

    @JSMethod(uiThread = false)
    public void start() {
        if (mPlayerView != null) {
            mPlayerView.start();
        }
        SystemUtil.stayAwake(true, getContext());
    }

    @JSMethod(uiThread = false)
    public void pause() {
        if (mPlayerView != null) {
            mPlayerView.pause();
        }
        sleepTimer();
    }

    @JSMethod(uiThread = false)
    public void stop() {
        if (mPlayerView != null) {
            mPlayerView.stopPlayback();
        }
        sleepTimer();
    }

    @JSMethod(uiThread = false)
    public int buffer() {
        return mPlayerView.getBufferPercentage();
    }

    @JSMethod(uiThread = false)
    public void replay() {
        if (mPlayerView != null) {
            mPlayerView.start();
            mPlayerView.seekTo(0);
        }
        SystemUtil.stayAwake(true, getContext());
    }

    @JSMethod(uiThread = true)
    public void jump(int time) {
        if (mPlayerView != null) {
            mPlayerView.seekTo(time * 1000);
        }
    }

    @JSMethod(uiThread = false)
    public void setSpeed(float speed) {
        if (mPlayerView != null) {
            mPlayerView.setSpeed(speed);
        }
    }

    /**
     * Cancels any pending timer so only the latest pause or stop counts. After
     * SLEEP_AFTER_NO_PLAYING_MS (30000 ms) the task runs on the Timer's own thread and lets the
     * screen sleep only if the player still exists and is not playing, so playback resumed in the
     * meantime keeps it awake.
     */
    private void sleepTimer() {
        if (mSleepTimer != null) {
            mSleepTimer.cancel();
            mSleepTimer = null;
        }
        mSleepTimer = new Timer();
        mSleepTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mPlayerView != null)
                    if (!mPlayerView.isPlaying())
                        SystemUtil.stayAwake(false, getContext());
            }
        }, SLEEP_AFTER_NO_PLAYING_MS);
    }
}
