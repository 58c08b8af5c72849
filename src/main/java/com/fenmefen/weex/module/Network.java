/*
 * Weex module that reports connectivity and forwards upload and download requests to
 * TransferModule. Their results reach JavaScript through callbacks that are kept alive for
 * repeated calls.
 */
package com.fenmefen.weex.module;

import android.content.Context;

import com.miriro.util.NetworkUtil;
import com.fenmefen.weex.transfer.ModuleResultListener;
import com.fenmefen.weex.transfer.TransferModule;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class Network extends CommonModule {
    /**
     * Codes sent under "state": 0 unreachable, 1 Wi-Fi, 2 mobile.
     */
    private static final int STATUS_WIFI = 1;
    private static final int STATUS_WWLAN = 2;
    private static final int STATUS_UNREACHABLE = 0;

    private static final String kState = "state";

    @JSMethod(uiThread = false)
    public void status(JSCallback cb) {
        int state = STATUS_UNREACHABLE;
        Context context = mWXSDKInstance.getContext();
        // Wi-Fi is checked first, so it wins when both checks are true; when neither is true the
        // state stays 0.
        if (NetworkUtil.isWifi(context)) {
            state = STATUS_WIFI;
        } else if (NetworkUtil.isMobile(context)) {
            state = STATUS_WWLAN;
        }
        Map<String, Integer> map = new HashMap<>();
        map.put(kState, state);
        invokeCB(cb, map);
    }

    @JSMethod(uiThread = false)
    public void upload(String params, final JSCallback jsCallback){
        // invokeCBLive lets the listener deliver more than one result to the same callback.
        TransferModule.getInstance().upload(params, new ModuleResultListener() {
            @Override
            public void onResult(Object data) {
                invokeCBLive(jsCallback, data);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void download(String params, final JSCallback jsCallback){
        // Works the same way as upload, through the download entry point.
        TransferModule.getInstance().download(params, new ModuleResultListener() {
            @Override
            public void onResult(Object data) {
                invokeCBLive(jsCallback, data);
            }
        });
    }

}
