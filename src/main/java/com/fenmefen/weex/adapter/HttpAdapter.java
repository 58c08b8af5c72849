/*
 * Weex calls sendRequest for each fetch. It derives a client from the app's shared OkHttp client
 * with the request's timeout, builds method, headers and body from the WXRequest and enqueues the
 * call. The listener gets onHttpStart, then onHeadersReceived and one progress report with the
 * full length, then onHttpFinish. Build errors and network errors both go through onFailure, which
 * finishes with status "-1". Callbacks after the enqueue run on OkHttp's threads.
 */
package com.fenmefen.weex.adapter;

import com.miriro.network.OkHttp3.OkHttpUtil;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * Weex 网络请求适配器: runs WXRequests through the app's OkHttp client, so the app's cookies go
 * with them. Status, headers and body go back to the listener; a failure gives status "-1".
 */
public class HttpAdapter implements IWXHttpAdapter {

    @Override
    public void sendRequest(WXRequest request, final OnHttpListener listener) {
        listener.onHttpStart();
        // newBuilder shares the shared client's pool, dispatcher and cookie jar; only the timeouts
        // differ per request.
        OkHttpClient client = OkHttpUtil.getClient(WXEnvironment.getApplication()).newBuilder()
                .connectTimeout(request.timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(request.timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        final WXResponse wxResponse = new WXResponse();
        Request.Builder builder = new Request.Builder();
        // Used when no header sets Content-Type.
        String contentType = "application/x-www-form-urlencoded";
        try {
            builder.url(request.url);
            if (request.paramMap != null) {
                // paramMap carries the request headers.
                for (Map.Entry<String, String> header : request.paramMap.entrySet()) {
                    builder.addHeader(header.getKey(), header.getValue());
                    // Case-insensitive, and the last Content-Type header wins; it is still sent as
                    // a header too.
                    if (header.getKey().equalsIgnoreCase("Content-Type")) {
                        contentType = header.getValue();
                    }
                }
            }
            // A null method means GET; "post" becomes "POST".
            String method = request.method == null ? "GET" : request.method.toUpperCase();
            RequestBody body = null;
            // A body only where the method allows one; POST, PUT and PATCH with no body get ""
            // because OkHttp requires one. Example: DELETE with null body sends none.
            if (HttpMethod.permitsRequestBody(method) && (request.body != null || HttpMethod.requiresRequestBody(method))) {
                body = RequestBody.create(MediaType.parse(contentType), request.body == null ? "" : request.body);
            }
            builder.method(method, body);
        } catch (IllegalArgumentException e) {
            onFailure(wxResponse, e.getMessage(), listener);
            return;
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpAdapter.this.onFailure(wxResponse, e.getMessage(), listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                listener.onHeadersReceived(response.code(), response.headers().toMultimap());
                // The whole body is read into memory, so progress is reported once with the total
                // length.
                byte[] bytes = response.body().bytes();
                listener.onHttpResponseProgress(bytes.length);
                wxResponse.statusCode = String.valueOf(response.code());
                wxResponse.originalData = bytes;
                // A non-2xx answer still carries its data, with errorCode set to the status, e.g.
                // "404".
                if (!response.isSuccessful()) {
                    wxResponse.errorCode = wxResponse.statusCode;
                    wxResponse.errorMsg = response.message();
                }
                listener.onHttpFinish(wxResponse);
            }
        });
    }

    /**
     * Used for both build and network failures.
     */
    private void onFailure(WXResponse wxResponse, String message, OnHttpListener listener) {
        wxResponse.statusCode = "-1";
        wxResponse.errorCode = "-1";
        wxResponse.errorMsg = message;
        listener.onHttpFinish(wxResponse);
    }
}
