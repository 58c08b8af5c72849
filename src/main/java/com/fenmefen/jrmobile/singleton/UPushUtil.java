/*
 * Wraps the Umeng PushAgent in a shared singleton. register must run first, because every other
 * method uses mPushAgent. handleUpdateMsg installs a handler for custom messages that only sets a
 * flag; handleLastUpdateNotif later consumes that flag by calling Updater. The push tag is the
 * logged-in mobile number from LoginDataUtil, added or removed through one logging callback.
 */
package com.fenmefen.jrmobile.singleton;

import android.content.Context;
import android.util.Log;

import com.fenmefen.jrmobile.util.LoginDataUtil;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.TagManager;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * 友盟推送. A push whose custom JSON carries {"update": true} is remembered, and the next
 * handleLastUpdateNotif runs a forced update check.
 */
public class UPushUtil {
    private static final String TAG = "UPush";
    private static UPushUtil instance;
    private PushAgent mPushAgent;
    /**
     * Set by the custom message handler and cleared by handleLastUpdateNotif, so several update
     * pushes before one consume still lead to a single update call.
     */
    private boolean mHasUpdate = false;

    public static synchronized UPushUtil getInstance() {
        if (instance == null) {
            instance = new UPushUtil();
        }
        return instance;
    }

    public void register(Context context) {
        // Every other method dereferences mPushAgent, so calling one before register throws
        // NullPointerException.
        mPushAgent = PushAgent.getInstance(context);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "device token: " + deviceToken);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                Log.e(TAG, "register failed: " + errCode + " " + errDesc);
            }
        });
    }

    // 处理推送的更新消息
    public void handleUpdateMsg() {
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                try {
                    // msg.custom must parse as a JSON object, or the error is only logged. A
                    // missing or false update key leaves the flag as it was; it never clears it.
                    if (new JSONObject(msg.custom).optBoolean("update")) {
                        mHasUpdate = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 执行推送过来的更新
    public void handleLastUpdateNotif() {
        if (mHasUpdate) {
            // Cleared before Updater is called, so a second call does nothing even if the update
            // throws.
            mHasUpdate = false;
            Updater.getInstance().update(true, 0);
        }
    }

    public void setNotifyPush(boolean enable) {
        // Shared by enable and disable: success is silent and failure is logged.
        IUmengCallback callback = new IUmengCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                Log.e(TAG, "switch failed: " + errCode + " " + errDesc);
            }
        };
        if (enable) {
            mPushAgent.enable(callback);
        } else {
            mPushAgent.disable(callback);
        }
    }

    public void setPushTagByPhone() {
        String mobile = LoginDataUtil.getMobile();
        // No tag is added when no mobile number is stored; removeTag below follows the same rule.
        if (mobile != null) {
            mPushAgent.getTagManager().addTags(mTagCallBack, mobile);
        }
    }

    public void removeTag() {
        String mobile = LoginDataUtil.getMobile();
        if (mobile != null) {
            mPushAgent.getTagManager().deleteTags(mTagCallBack, mobile);
        }
    }

    /**
     * Shared by addTags and deleteTags; it only logs whether the tag operation succeeded.
     */
    private TagManager.TCallBack mTagCallBack = new TagManager.TCallBack() {
        @Override
        public void onMessage(boolean isSuccess, ITagManager.Result result) {
            Log.i(TAG, "tag result: " + isSuccess);
        }
    };
}
