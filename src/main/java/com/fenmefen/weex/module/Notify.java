/*
 * Sends the JS-supplied JSON string, unparsed, as the "data" extra of a broadcast with a fixed
 * action, sent from the hosting activity.
 */
package com.fenmefen.weex.module;

import android.app.Activity;
import android.content.Intent;

import com.taobao.weex.annotation.JSMethod;

/**
 * 通知
 */
public class Notify extends CommonModule {
    @JSMethod(uiThread = false)
    public void sendBroadcast(String jsonParams){
        Intent intent = new Intent();
        Activity activity = (Activity)mWXSDKInstance.getContext();
        intent.putExtra("data", jsonParams);
        intent.setAction("xuelele.weex.JS_BROADCAST");
        activity.sendBroadcast(intent);
    }
}
