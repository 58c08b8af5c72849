/*
 * Weex module that gives JavaScript access to page parameters, key-value history in shared
 * preferences, login state and user data, cache size and clearing, and the push notification
 * setting. Most results go back as maps through invokeCB, with a "result" of "success" or "fail"
 * and, on failure, a "reason". Login and logout update LoginDataUtil, send a broadcast carrying
 * this app's package name and set the application's login flag, which isLogin reads.
 */
package com.fenmefen.weex.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.miriro.util.DataCleanManager;
import com.miriro.util.DataUtil;
import com.fenmefen.jrmobile.activity.base.BaseWebActivity;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.singleton.UPushUtil;
import com.fenmefen.jrmobile.util.ConfigUtil;
import com.fenmefen.jrmobile.util.LoginDataUtil;
import com.fenmefen.jrmobile.util.SharedPreferenceUtil;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Data extends CommonModule {

    @JSMethod(uiThread = false)
    public void getParams(JSCallback cb) {
        // Only a BaseWebActivity supplies parameters; for any other host the callback is never
        // called. Parameter JSON that cannot be parsed yields an empty map.
        Activity context = (Activity)mWXSDKInstance.getContext();
        if (context instanceof BaseWebActivity){
            try{
                String strParam = ((BaseWebActivity) context).getParam();
                Map<String, Object> map = DataUtil.jsonToMap(new JSONObject(strParam));
                invokeCB(cb, map);
            }catch (Exception e){
                e.printStackTrace();
                invokeCB(cb, new HashMap<String, Object>());
            }
        }
    }

    @JSMethod(uiThread = false)
    public void readHistory(String key, JSCallback cb) {
        // An empty key and a missing value both give "fail", each with its own reason; a stored
        // value gives "success" plus the data.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(key)){
            String data = SharedPreferenceUtil.getString(key, null);
            if (data != null){
                map.put("result", "success");
                map.put("data", data);
            }else{
                map.put("result", "fail");
                map.put("reason", "Can not find data.");
            }
        }else{
            map.put("result", "fail");
            map.put("reason", "Key is null.");
        }
        invokeCB(cb, map);
    }

    @JSMethod(uiThread = false)
    public void addHistory(String key, String value, JSCallback cb) {
        Map<String, String> map = new HashMap<>();
        // Both key and value must be non-empty; the success flag comes from
        // SharedPreferenceUtil.putString.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
            boolean isSucceed = SharedPreferenceUtil.putString(key, value);
            if (isSucceed){
                map.put("result", "success");
            }else{
                map.put("result", "fail");
                map.put("reason", "Save data failed.");
            }
        }else{
            map.put("result", "fail");
            map.put("reason", "Key or value is null.");
        }
        invokeCB(cb, map);
    }

    @JSMethod(uiThread = false)
    public void clearHistory(String key, JSCallback cb) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(key) ){
            // Clearing stores null under the key through the same put call that addHistory uses.
            boolean isSucceed = SharedPreferenceUtil.putString(key, null);
            if (isSucceed){
                map.put("result", "success");
            }else{
                map.put("result", "fail");
                map.put("reason", "Clear data failed.");
            }
        }else{
            map.put("result", "fail");
            map.put("reason", "Key is null.");
        }
        invokeCB(cb, map);
    }

    @JSMethod(uiThread = false)
    public void isLogin(JSCallback jsCallback) {
        Activity context = (Activity)mWXSDKInstance.getContext();
        BaseApplication app = (BaseApplication) WXEnvironment.getApplication();
        // This flag is the one that saveLoginInfo and logout set.
        boolean isLogin = app.isLogin();
        Map<String, Boolean> map = new HashMap<>();
        map.put("isLogin", isLogin);
        invokeCB(jsCallback, map);
    }

    @JSMethod (uiThread =false)
    public void getUserMobile(JSCallback callback){
        //传递手机号
        String mobileno = LoginDataUtil.getMobile();
        // A missing number is sent as an empty string, so JavaScript always gets a string.
        if(mobileno == null){
            mobileno = "";
        }
        callback.invoke(mobileno);
    }

    @JSMethod(uiThread = false)
    public void saveLoginInfo(String params) {
        // The data is saved first so that hasToken reads the new values. The broadcast and the
        // login flag change only when a token is present; otherwise an existing login flag is left
        // as it is.
        LoginDataUtil.saveData(params);
        BaseApplication app = (BaseApplication) WXEnvironment.getApplication();
        if (LoginDataUtil.hasToken()) {
            // 发送无序广播
            Intent loginSuccessIntent = new Intent();
            loginSuccessIntent.putExtra("package",
                    mWXSDKInstance.getContext().getPackageName());
            loginSuccessIntent.setAction("xuelele.weex.LOGIN");
            mWXSDKInstance.getContext().sendBroadcast(loginSuccessIntent);
            app.setLogin(true);
        }
    }

    @JSMethod (uiThread = false)
    public void logout(){
        // Unlike saveLoginInfo, logout always sends its broadcast and always clears the login
        // flag.
        LoginDataUtil.logOut();
        Intent intent = new Intent();
        Activity activity = ((Activity) mWXSDKInstance.getContext());
        intent.putExtra("package", activity.getPackageName());
        intent.setAction("xuelele.weex.LOGOUT");
        activity.sendBroadcast(intent);
        BaseApplication app = (BaseApplication) WXEnvironment.getApplication();
        app.setLogin(false);
    }

    @JSMethod(uiThread = false)
    public void getAllCacheSize(JSCallback jsCallback) {
        Map<String, String> map = new HashMap<>();
        try {
            // On failure the map is sent without a cacheSize key.
            String cacheSize = DataCleanManager.getTotalCacheSize(mWXSDKInstance.getContext());
            map.put("cacheSize", cacheSize);
            invokeCB(jsCallback, map);
        } catch (Exception e) {
            e.printStackTrace();
            invokeCB(jsCallback, map);
        }
    }

    // 清除缓存
    @JSMethod(uiThread = false)
    public void clearAllCache(JSCallback jsCallback) {
        Map<String, Boolean> map = new HashMap<>();
        // The success value comes straight from DataCleanManager.
        map.put("clearSucceed", DataCleanManager.clearAllCache(mWXSDKInstance.getContext()));
        invokeCB(jsCallback, map);
    }

    @JSMethod(uiThread = false)
    public void getToken(JSCallback jscallback) {
        String token = LoginDataUtil.getToken();
        try {
            invokeCB(jscallback, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置是否推送
    @JSMethod(uiThread = false)
    public void setPushNotif(boolean bEnable) {
        // 推送开关配置到 ConfigUtil
        ConfigUtil.setPushNotif(bEnable);

        // 配置设置到UPush的开关
        UPushUtil upush = UPushUtil.getInstance();
        // Applies to the push service the same flag just stored in ConfigUtil, which isNotifPushed
        // reads, so the stored setting and the live state agree.
        upush.setNotifyPush(bEnable);

    }

    //获取推送设置
    @JSMethod(uiThread = false)
    public void isNotifPushed(JSCallback cb){
        boolean bPush = ConfigUtil.isNotifPushed();
        invokeCB(cb, bPush);
    }

}
