/*
 * Decides whether an update check is due, fetches the update JSON and posts one message to the
 * main activity's handler when the app version or the skin version differs from the installed one.
 * init stores the activity that update later uses. A call to update made while that activity is
 * missing or finishing only records its force flag, and the next call that runs picks it up. The
 * last-check time lives in shared preferences. It is written only after the response parses as
 * JSON, so a failed request leaves the next check due.
 */
package com.fenmefen.jrmobile.singleton;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.miriro.network.OkHttp3.OkHttpUtil;
import com.miriro.util.SystemUtil;
import com.fenmefen.jrmobile.activity.base.BaseFragmentMainActivity;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.util.Keys;
import com.fenmefen.jrmobile.util.SharedPreferenceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 版本更新检查. Reads the update JSON from the config's skinUrl and hands the main activity's
 * handler Keys.MSG_UPDATE_APK (a new app version) or Keys.MSG_UPDATE_SKIN (a new skin version).
 */
public class Updater {
    /**
     * One day in milliseconds; days * DAY_MS is the minimum gap between checks, e.g. 3 days gives
     * 259,200,000 ms.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static Updater instance;
    private Activity mActivity;
    // A forced update asked for while no live activity is given forces the next check of the one given next.
    private boolean mPendingForce = false;

    public static synchronized Updater getInstance() {
        if (instance == null) {
            instance = new Updater();
        }
        return instance;
    }

    /**
     * Must run before update can do anything; until then update only remembers the force flag.
     */
    public void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param force 为true时不检查上次检查时间
     * @param days  两次检查的最少间隔天数
     */
    public void update(boolean force, int days) {
        // With no usable activity the request is deferred, and force is OR-ed in so a later
        // unforced call cannot cancel an earlier forced one.
        if (mActivity == null || mActivity.isFinishing()) {
            mPendingForce |= force;
            return;
        }
        // Consume the deferred flag so it forces exactly one check.
        force |= mPendingForce;
        mPendingForce = false;
        // The default 0 means never checked, so the first check always passes the interval test.
        long lastCheckTime = SharedPreferenceUtil.getLong(Keys.LAST_CHECK_TIME, 0);
        // Example: days = 1 and the last check was 10 hours ago, so 36,000,000 < 86,400,000 and
        // the check is skipped.
        if (!force && System.currentTimeMillis() - lastCheckTime < days * DAY_MS) {
            return;
        }
        // Captured now because the callback runs later on another thread; a later init does not
        // change where this response goes.
        final Activity activity = mActivity;
        final BaseApplication app = (BaseApplication) activity.getApplication();
        OkHttpUtil.httpGet(activity, app.getSkinUrl(), null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // Stored before deciding on a message, so a response with nothing new still
                    // counts as a check.
                    SharedPreferenceUtil.putLong(Keys.LAST_CHECK_TIME, System.currentTimeMillis());
                    Handler handler = ((BaseFragmentMainActivity) activity).mHandler;
                    Message message = handler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putInt("force", json.optInt("force"));
                    String version = json.optString("version");
                    String htmlVersion = json.optString("htmlVersion");
                    // The app version wins: when both versions differ only MSG_UPDATE_APK is sent,
                    // and the skin is compared only when version is empty or equal.
                    if (!TextUtils.isEmpty(version) && !version.equals(SystemUtil.appVersion(activity))) {
                        data.putString("apkurl", json.getString("apkurl"));
                        message.what = Keys.MSG_UPDATE_APK;
                    } else if (!TextUtils.isEmpty(htmlVersion) && !htmlVersion.equals(app.getSkin().getVersion())) {
                        data.putString("url", json.getString("url"));
                        message.what = Keys.MSG_UPDATE_SKIN;
                    } else {
                        // Nothing new: the obtained message is never sent.
                        return;
                    }
                    message.setData(data);
                    message.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
