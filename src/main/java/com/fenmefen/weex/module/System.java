/*
 * Bridges screen brightness, media volume and keep-screen-on between Weex JavaScript and
 * SystemUtil. JS works in whole percentages while SystemUtil uses fractions, so setters divide by
 * 100f and getters multiply by 100 and cast to int before handing a one-key map to invokeCB.
 */
package com.fenmefen.weex.module;

import android.app.Activity;

import com.miriro.util.SystemUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统
 */
public class System extends CommonModule {
    //设置亮度
    @JSMethod(uiThread = false)
    public void setBright(int percent){
        // 50 percent becomes a brightness of 0.5f.
        Activity activity = (Activity)mWXSDKInstance.getContext();
        SystemUtil.setBrightness(activity, percent / 100f);
    }


    //得到亮度
    @JSMethod(uiThread = false)
    public void getBright(JSCallback callback){
        // With no callback nothing is read, since the value would have no receiver.
        if (null != callback) {
            Activity activity = (Activity)mWXSDKInstance.getContext();
            // The int cast truncates, e.g. a brightness of 0.456 reports 45 rather than 46.
            int percent = (int) (SystemUtil.getBrightness(activity) * 100);
            Map<String, Object> mapVals = new HashMap<String, Object>();
            mapVals.put("bright", percent);
            invokeCB(callback, mapVals);
        }
    }



    //设置音量
    @JSMethod(uiThread = false)
    public void setVolume(int percent){
        Activity activity = (Activity)mWXSDKInstance.getContext();
        SystemUtil.setVolume(activity, percent / 100f);
    }



    //得到音量
    @JSMethod(uiThread = false)
    public void getVolume(JSCallback callback){
        Activity activity = (Activity)mWXSDKInstance.getContext();
        if (null != callback) {
            int percent = (int) (SystemUtil.getVolume(activity) * 100);
            Map<String, Object> mapVals = new HashMap<String, Object>();
            mapVals.put("volume", percent);
            invokeCB(callback, mapVals);
        }

    }

    //系统硬件参数
    @JSMethod(uiThread = false)
    public void systemOptions(JSCallback callback){
        Map<String, Object> params = new HashMap<String, Object>();


        invokeCB(callback, params);
    }


    @JSMethod(uiThread = false)
    public void stayAwake(Boolean awake){//常亮
        // The boxed awake flag and the instance context are handed to SystemUtil unchanged.
        SystemUtil.stayAwake(awake, mWXSDKInstance.getContext());
    }


}
