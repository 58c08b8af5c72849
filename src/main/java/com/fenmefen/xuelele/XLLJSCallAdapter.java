/*
 * Answers callbacks from the Weex side for this app; most of them do nothing or return null, and
 * only initWebData supplies data. The stored context is used only to reach the application object.
 */
package com.fenmefen.xuelele;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.fenmefen.weex.adapter.JSCallAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class XLLJSCallAdapter implements JSCallAdapter {

    private static final String TAG = "JPush";
    Context context;

    public XLLJSCallAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void share(Activity activity, JSONObject jsonObject) {

    }

    @Override
    public void loginSucceedResult(JSONObject jsonObject) {
        try {
            // getString throws when "mobile" is missing (a JSON null comes back as the text "null").
            // The exception is caught and only printed.
            String mobile = jsonObject.getString("mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject readUserData() {
        return null;
    }

    @Override
    public void loginOut() {
    }

    @Override
    public void messageNum(JSONObject jsonObject) {

    }

    @Override
    public void setTabNum(int tab, String count) {
    }

    @Override
    public Bundle initWebData() {
        Bundle bundle = new Bundle();
        // When the application context is a XueleleApplication, its getApi value goes under the
        // "domain" key; otherwise an empty Bundle is returned, never null.
        if (context.getApplicationContext() instanceof XueleleApplication) {
            bundle.putCharSequence("domain", ((XueleleApplication) context.getApplicationContext()).getApi());
        }
        return bundle;
    }

    @Override
    public Bundle onLocationSucceed() {
        // Returns null rather than an empty Bundle, unlike initWebData.
        return null;
    }
}
