/*
 * Manages the login session through SharedPreferenceUtil, so init must have run first. saveData
 * parses a login response and stores a one-element JSON array of user fields. It also stores the
 * token and phone number on their own, then registers push tags and analytics. logOut reverses
 * this by clearing the stored token and user info, WebView and OkHttp cookies, the push tag and
 * the analytics profile. hasToken counts a missing token as logged out.
 */
package com.fenmefen.jrmobile.util;

import android.os.Build;

import com.miriro.network.OkHttp3.CookieManager;
import com.miriro.util.SystemUtil;
import com.fenmefen.jrmobile.singleton.UPushUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDataUtil {
    public static void saveData(String data){
        try {
            // Every field is read before anything is written, and getString throws on an absent
            // field. A response missing even one field therefore stores nothing and skips push and
            // analytics registration; the catch only prints the trace.
            JSONObject jsonRespBody = new JSONObject(data);
            JSONObject userInfo = jsonRespBody.getJSONObject("userInfo");
            String token = jsonRespBody.getString("token");
            String id = userInfo.getString("u_id");
            String name = userInfo.getString("u_name");
            String mobile = userInfo.getString("u_phone");
            String email = userInfo.getString("u_email");
            String create_time = userInfo.getString("u_create_time");
            String realname = userInfo.getString("u_realname");
            String logintime = userInfo.getString("u_logintime");
            String loginip = userInfo.getString("u_loginip");

            JSONObject loginInfo = new JSONObject();
            JSONArray loginInfos = new JSONArray();
            loginInfo.put("id", id);
            loginInfo.put("name", name);
            loginInfo.put("mobile", mobile);
            loginInfo.put("email", email);
            loginInfo.put("create_time", create_time);
            loginInfo.put("realname", realname);
            loginInfo.put("logintime", logintime);
            loginInfo.put("loginip", loginip);
            loginInfo.put("token", token);
            loginInfos.put(loginInfo);
            SharedPreferenceUtil.putString(Keys.USER_INFO, loginInfos.toString());

            // Token and mobile are also stored on their own, so getToken and getMobile need not
            // parse the array.
            SharedPreferenceUtil.putString(Keys.TOKEN, token);
            SharedPreferenceUtil.putString(Keys.MOBILE, mobile);
            //注册推送标签
            UPushUtil.getInstance().setPushTagByPhone();
            //注册统计
            MobclickAgent.onProfileSignIn(id);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void logOut(){
        clearInfo();
        clearLoginCookie();
        //删除旧推送标签
        UPushUtil.getInstance().removeTag();
        //注销统计
        MobclickAgent.onProfileSignOff();
    }

    public static void clearInfo(){
        // Storing null removes the key, so getToken falls back to its null default and hasToken
        // returns false; the stored mobile is left in place.
        SharedPreferenceUtil.putString(Keys.TOKEN, null);
        SharedPreferenceUtil.putString(Keys.USER_INFO, null);
    }

    public static boolean hasToken(){
        return getToken() != null;
    }

    public static void saveLoginCookie(String url, List<String> cookie){
        CookieManager.getInstance().saveCookies(url, cookie);
    }

    public static void clearLoginCookie(){
        // Before Lollipop, the older removeAllCookie is used; from Lollipop on, removeAllCookies
        // is called with a null callback.
        if(SystemUtil.isSDKLowerThan(Build.VERSION_CODES.LOLLIPOP)){
            android.webkit.CookieManager.getInstance().removeAllCookie();
        }else{
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
        }
        // This then clears the separate store that saveLoginCookie fills.
        CookieManager.getInstance().clearCookies();
    }

    public static String getMobile(){
        return SharedPreferenceUtil.getString(Keys.MOBILE, null);
    }

    public static String getToken(){
        return SharedPreferenceUtil.getString(Keys.TOKEN, null);
    }

    public static String getUserInfo(){
        return SharedPreferenceUtil.getString(Keys.USER_INFO, null);
    }
}
