/*
 * Drives WeChat login for the JS side. register creates and registers the SDK API, loginReq sends
 * an auth request and keeps its JSCallback, and the answer reaches onResp through addIntent, which
 * is given the entry activity's intent. onLoginResult turns a code or a reason into the native
 * result map and clears the callback, so each request is answered at most once. register must run
 * before loginReq, or the request fails at once.
 */
package com.fenmefen.jrmobile.singleton;

import android.app.Activity;

import com.fenmefen.jrmobile.util.Keys;
import com.fenmefen.jrmobile.util.Values;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信登录. The login callback is kept until WXEntryActivity hands over the auth answer.
 */
public class WeiXin implements IWXAPIEventHandler {
    private static WeiXin instance;
    private IWXAPI mApi;
    /**
     * Held from loginReq until the auth answer; null means nobody is waiting, so stray responses
     * are dropped.
     */
    private JSCallback mLoginCallback;

    public static synchronized WeiXin getInstance() {
        if (instance == null) {
            instance = new WeiXin();
        }
        return instance;
    }

    public void register(Activity activity, String appId) {
        mApi = WXAPIFactory.createWXAPI(activity, appId, true);
        mApi.registerApp(appId);
    }

    public void loginReq(JSCallback callback) {
        // A second loginReq before the first answer replaces this callback, and the first caller
        // is never answered.
        mLoginCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "xuelele_login";
        // With no API or a refused send, the callback is answered immediately with a failure.
        if (mApi == null || !mApi.sendReq(req)) {
            onLoginResult(null, "微信登录请求发送失败");
        }
    }

    /**
     * Hands the intent to the SDK, which calls onReq or onResp on this object; before register
     * nothing is handled.
     */
    public void addIntent(Activity activity) {
        if (mApi != null) {
            mApi.handleIntent(activity.getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                onLoginResult(((SendAuth.Resp) baseResp).code, null);
            } else {
                // errStr can be null, so the code is reported instead, e.g. "errCode -2".
                onLoginResult(null, baseResp.errStr != null ? baseResp.errStr : "errCode " + baseResp.errCode);
            }
        }
    }

    /**
     * Success gives {result: success, data: {code}}; failure gives {result: fail, reason}.
     */
    private void onLoginResult(String code, String reason) {
        if (mLoginCallback == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        if (code != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("code", code);
            map.put(Keys.NATIVE_RESULT, Values.NATIVE_DATA_SUCCESS);
            map.put(Keys.NATIVE_DATA, data);
        } else {
            map.put(Keys.NATIVE_RESULT, Values.NATIVE_DATA_FAIL);
            map.put(Keys.NATIVE_REASON, reason);
        }
        mLoginCallback.invoke(map);
        mLoginCallback = null;
    }
}
