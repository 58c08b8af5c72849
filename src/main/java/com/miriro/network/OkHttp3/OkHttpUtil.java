/*
 * Builds one lazily created OkHttp client that reads and stores cookies through CookieManager, and
 * sends asynchronous GET requests with optional headers through it.
 */
package com.miriro.network.OkHttp3;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * One OkHttp client for the app, with CookieManager as its cookie jar. CookieManager.init must run
 * first.
 */
public class OkHttpUtil {
    /**
     * Null until the first getClient call, then reused for every request.
     */
    private static OkHttpClient mClient;

    /**
     * Synchronized so that two threads calling at once cannot each build a client. The context
     * argument plays no part in building it.
     */
    public static synchronized OkHttpClient getClient(Context context) {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .cookieJar(CookieManager.getInstance())
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return mClient;
    }

    /**
     * Asynchronous GET; the callback runs on OkHttp's thread. A malformed url is reported to
     * onFailure (with a null call) instead of throwing.
     */
    public static void httpGet(Context context, String url, Map<String, String> headers, Callback callback) {
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (IllegalArgumentException e) {
            // Wrapping the error keeps bad URLs on the IOException failure path of Callback, so
            // callers handle them the same way as network errors.
            callback.onFailure(null, new IOException(e));
            return;
        }
        // A null map means no extra headers. addHeader adds a value rather than replacing one
        // already set for that name.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        getClient(context).newCall(builder.build()).enqueue(callback);
    }
}
