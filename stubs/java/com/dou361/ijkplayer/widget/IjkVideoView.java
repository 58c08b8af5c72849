// Stand-in for the ijkplayer library (no native player here): a plain VideoView with the extra setters
// the app calls; info events from the platform player are bridged to the ijk listener.
package com.dou361.ijkplayer.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends VideoView {
    private int mAspectRatio;
    private IMediaPlayer.OnInfoListener mIjkInfoListener;
    private float mSpeed = 1f;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public void setOnInfoListener(final IMediaPlayer.OnInfoListener listener) {
        mIjkInfoListener = listener;
        if (listener == null) {
            super.setOnInfoListener((MediaPlayer.OnInfoListener) null);
            return;
        }
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The ijk listener gets null where the library's view passes its IMediaPlayer.
                return listener.onInfo(null, what, extra);
            }
        });
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
    }
}
