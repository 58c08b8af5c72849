/*
 * Fetches the announcement and posts it as a long Toast on the main thread. getInstance gives the
 * one shared object. init must run before start, because start casts the stored context to
 * BaseApplication to build the URL from getApi. A response counts only when its code is "0" and
 * its content differs from the stored one.
 */
package com.fenmefen.jrmobile.singleton;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.miriro.network.OkHttp3.OkHttpUtil;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.util.SharedPreferenceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 系统公告: fetches the announcement and shows it once as a Toast. The last content shown is kept
 * in the preferences, so the same announcement is not shown again.
 */
public class Announcement {
    private static final String ANNOUNCEMENT_URL = "/App/Notice/announcement";
    private static final String LAST_ANNOUNCEMENT = "lastAnnouncement";
    private static Announcement instance;
    private Context mContext;

    public static synchronized Announcement getInstance() {
        if (instance == null) {
            instance = new Announcement();
        }
        return instance;
    }

    public Announcement init(Context context) {
        // Keeps the application context, so the singleton holds no Activity. start's cast to
        // BaseApplication depends on this.
        mContext = context.getApplicationContext();
        return this;
    }

    public void start() {
        String url = ((BaseApplication) mContext).getApi() + ANNOUNCEMENT_URL;
        OkHttpUtil.httpGet(mContext, url, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any parse failure or missing required field throws into the catch below,
                    // where it is only logged and nothing is shown.
                    JSONObject json = new JSONObject(response.body().string());
                    // Android's JSONObject.getString converts a numeric 0 to "0", so it matches as
                    // well as the string does.
                    if (!json.getString("code").equals("0")) {
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    // The title is optional and becomes an empty string when absent, while content
                    // is required.
                    final String title = data.optString("title");
                    final String content = data.getString("content");
                    if (content.equals(SharedPreferenceUtil.getString(LAST_ANNOUNCEMENT, null))) {
                        return;
                    }
                    // Stored before the Toast is posted, so the same content is not shown again
                    // even if this Toast never appears.
                    SharedPreferenceUtil.putString(LAST_ANNOUNCEMENT, content);
                    // OkHttp runs callbacks on a worker thread, and a Toast must be shown from the
                    // main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, title + "：" + content, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
