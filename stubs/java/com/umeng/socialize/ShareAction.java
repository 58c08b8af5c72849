// Stand-in for the Umeng share SDK (not served by any registry): no share client exists, so share() always
// reports onStart then onError on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity mActivity;
    private UMWeb mMedia;
    private UMShareListener mCallback;
    private SHARE_MEDIA mPlatform;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    /**
     * The media is stored but never read in this stub.
     */
    public ShareAction withMedia(UMWeb media) {
        mMedia = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public void share() {
        final UMShareListener callback = mCallback;
        final SHARE_MEDIA platform = mPlatform;
        // With no callback set, nothing happens here, whereas the real SDK still launches sharing.
        if (callback == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                callback.onStart(platform);
                String name = platform == null ? "no platform" : platform.name();
                callback.onError(platform, new Throwable(name + ": no share client is installed"));
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
