// Stand-in for the Umeng push SDK (not served by any registry): no push service can be reached, so every
// request reports failure.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final String NO_PUSH = "no push service";
    private static PushAgent sInstance;

    private final TagManager mTagManager = new TagManager();
    private UmengMessageHandler mMessageHandler;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("", NO_PUSH);
        }
    }

    /**
     * No push message ever arrives in this stub, so the stored handler is never called.
     */
    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public void onAppStart() {
    }

    public void enable(IUmengCallback callback) {
        if (callback != null) {
            callback.onFailure("", NO_PUSH);
        }
    }

    public void disable(IUmengCallback callback) {
        if (callback != null) {
            callback.onFailure("", NO_PUSH);
        }
    }

    public TagManager getTagManager() {
        return mTagManager;
    }
}
