/*
 * Fetches a URL with a blocking call on the app's shared OkHttp client and streams the body to
 * dir/name, reporting to the handler given at construction. Progress is sent only when the whole
 * percent changes, then one completion message after the file is closed. Any exception, including
 * a non-2xx status, sends the failure message and returns false. TransferModule runs it on its own
 * thread and maps these codes to listener results.
 */
package com.fenmefen.jrmobile.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.miriro.network.OkHttp3.OkHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file synchronously, so call it off the main thread. The handler gets what 2 with
 * the Float progress 0..1 in obj, 3 when the file is written, 1 on failure.
 */
public class PTTJDownLoadUtil {
    private Context mContext;
    private Handler mHandler;

    public PTTJDownLoadUtil(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public Boolean downFiletoSDCard(String url, String dir, String name) {
        // try-with-resources closes the response on success, on the status error and on any
        // exception.
        try (Response response = OkHttpUtil.getClient(mContext)
                .newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            // contentLength is -1 when the server sends no length; then total > 0 fails, no
            // progress is sent, and only completion arrives.
            long total = body.contentLength();
            File file = new File(dir, name);
            file.getParentFile().mkdirs();
            try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    done += len;
                    // 只在百分比变化时通知
                    if (total > 0 && (int) (done * 100 / total) != lastPercent) {
                        lastPercent = (int) (done * 100 / total);
                        send(2, (float) done / total);
                    }
                }
            }
            // Sent after both streams are closed, so the file is complete when what 3 arrives.
            send(3, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            send(1, null);
            return false;
        }
    }

    /**
     * obtainMessage binds the message to mHandler, so it is handled on that handler's looper
     * thread, not the download thread.
     */
    private void send(int what, Object obj) {
        Message message = mHandler.obtainMessage(what, obj);
        message.sendToTarget();
    }
}
