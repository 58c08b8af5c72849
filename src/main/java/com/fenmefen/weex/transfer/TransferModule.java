/*
 * Uploads or downloads one file described by a JSON params string and reports through the
 * listener. upload enqueues a multipart POST on the shared client and counts progress while the
 * body is written. download runs PTTJDownLoadUtil on a new thread and turns its handler codes into
 * reports. Every report, progress or result, is posted to the main looper through post, so the
 * listener always runs on the main thread, whichever thread produced it. Bad params are answered
 * at once with a failure, still through post.
 */
package com.fenmefen.weex.transfer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.miriro.network.OkHttp3.OkHttpUtil;
import com.fenmefen.jrmobile.util.Keys;
import com.fenmefen.jrmobile.util.PTTJDownLoadUtil;
import com.fenmefen.jrmobile.util.Values;
import com.taobao.weex.WXEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

/**
 * 文件上传/下载. params is a JSON string with url and filePath. The listener gets {"progress": 0..100}
 * while the transfer runs, then a map with Keys.NATIVE_RESULT and either Keys.NATIVE_DATA (the
 * server's answer for an upload, the saved path for a download) or Keys.NATIVE_REASON.
 */
public class TransferModule {
    private static TransferModule instance;
    /**
     * Shared by all calls; posts from any thread run on the main thread in order.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized TransferModule getInstance() {
        if (instance == null) {
            instance = new TransferModule();
        }
        return instance;
    }

    public void upload(String params, final ModuleResultListener listener) {
        final File file;
        Request request;
        try {
            JSONObject json = new JSONObject(params);
            file = new File(json.getString("filePath"));
            // Directories and missing paths are rejected before any request is built.
            if (!file.isFile()) {
                throw new IOException("no file " + file);
            }
            // A custom body streams the file instead of loading it, so progress can be counted as
            // bytes are written.
            RequestBody fileBody = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("application/octet-stream");
                }

                @Override
                public long contentLength() {
                    // A known length lets OkHttp send Content-Length instead of chunking.
                    return file.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    try (Source source = Okio.source(file)) {
                        long done = 0;
                        long read;
                        // Reads up to 8192 bytes into the sink's buffer and flushes, so counted
                        // bytes have been handed on. Example: 20,000 bytes report 40, 81, then
                        // 100.
                        while ((read = source.read(sink.buffer(), 8192)) != -1) {
                            sink.flush();
                            done += read;
                            // Math.max keeps the divisor at least 1.
                            progress(listener, (int) (done * 100 / Math.max(1, file.length())));
                        }
                    }
                }
            };
            // The file goes in the form field "file" under its own name.
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), fileBody).build();
            // A missing url throws here and is answered as a failure.
            request = new Request.Builder().url(json.getString("url")).post(body).build();
        } catch (Exception e) {
            result(listener, null, e.getMessage());
            return;
        }
        OkHttpUtil.getClient(WXEnvironment.getApplication()).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result(listener, null, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in both cases; a failure reports only the status, e.g. "HTTP
                // 500".
                String answer = response.body().string();
                if (response.isSuccessful()) {
                    result(listener, answer, null);
                } else {
                    result(listener, null, "HTTP " + response.code());
                }
            }
        });
    }

    public void download(String params, final ModuleResultListener listener) {
        final String url;
        final File file;
        try {
            JSONObject json = new JSONObject(params);
            url = json.getString("url");
            file = new File(json.getString("filePath"));
        } catch (Exception e) {
            result(listener, null, e.getMessage());
            return;
        }
        // PTTJDownLoadUtil: 2 进度, 3 完成, 1 失败
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    // obj is the Float fraction, e.g. 0.5 becomes 50.
                    progress(listener, (int) ((Float) msg.obj * 100));
                } else if (msg.what == 3) {
                    result(listener, file.getAbsolutePath(), null);
                } else if (msg.what == 1) {
                    result(listener, null, "download failed");
                }
            }
        };
        // The download call blocks, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new PTTJDownLoadUtil(WXEnvironment.getApplication(), handler)
                        .downFiletoSDCard(url, file.getParent(), file.getName());
            }
        }).start();
    }

    private void progress(ModuleResultListener listener, int percent) {
        Map<String, Object> map = new HashMap<>();
        map.put("progress", percent);
        post(listener, map);
    }

    /**
     * A null reason means success; data is then the server answer or the saved path.
     */
    private void result(ModuleResultListener listener, Object data, String reason) {
        Map<String, Object> map = new HashMap<>();
        if (reason == null) {
            map.put(Keys.NATIVE_RESULT, Values.NATIVE_DATA_SUCCESS);
            map.put(Keys.NATIVE_DATA, data);
        } else {
            map.put(Keys.NATIVE_RESULT, Values.NATIVE_DATA_FAIL);
            map.put(Keys.NATIVE_REASON, reason);
        }
        post(listener, map);
    }

    /**
     * Every report goes through the same main-thread queue, so upload progress posted from
     * OkHttp's thread stays ahead of the result posted after it.
     */
    private void post(final ModuleResultListener listener, final Map<String, Object> map) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(map);
            }
        });
    }
}
