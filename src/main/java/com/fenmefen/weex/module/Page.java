/*
 * Exposes page actions to Weex JavaScript: opening web, payment and cancel-payment screens,
 * closing a page with a result, converting screen sizes to design-width units, and changing the
 * title, status bar, tabs and home navigation. Each method casts the instance context to Activity,
 * and most act only when that activity has an expected type, doing nothing otherwise. Screens
 * started for a result use Codes.Web_REQUEST_CODE, and backHtml answers with
 * Codes.Web_RESPONSE_CODE.
 */
package com.fenmefen.weex.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miriro.util.DimenUtil;
import com.miriro.util.ViewUtil;
import com.fenmefen.jrmobile.activity.GuidanceActivity;
import com.fenmefen.jrmobile.activity.MainActivity;
import com.fenmefen.jrmobile.activity.base.BaseFragmentMainActivity;
import com.fenmefen.jrmobile.activity.base.BaseWebActivity;
import com.fenmefen.jrmobile.event.MessageEvent;
import com.fenmefen.jrmobile.util.Codes;
import com.fenmefen.jrmobile.util.ConfigUtil;
import com.fenmefen.weex.activity.CancelPayActivity;
import com.fenmefen.weex.activity.ThirdPayActivity;
import com.fenmefen.weex.activity.WebViewActivity;
import com.fenmefen.weex.util.WeexUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Page extends CommonModule {
    @JSMethod(uiThread = false)
    public void showHtml(String url, String params){
        // TextUtils.isEmpty is true for both null and "", so no web activity is started without a
        // URL.
        if(TextUtils.isEmpty(url))
            return;

        try {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            Intent intent = new Intent(activity, BaseWebActivity.class);
            intent.putExtra("html", url);
            intent.putExtra("param", params);
            // Started for a result, so whatever the opened activity passes to setResult reaches
            // this activity's onActivityResult under Web_REQUEST_CODE.
            activity.startActivityForResult(intent, Codes.Web_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @JSMethod(uiThread = false)
    public void backHtml(String params){
        // The whole body sits in the try, so invalid JSON in params throws before setResult and
        // finish, and the page then stays open with no result sent.
        try {
            Intent intent = new Intent();
            Activity activity = (Activity)mWXSDKInstance.getContext();
            // Null or empty params still closes the page, with an intent that carries no "result"
            // extra.
            if(!TextUtils.isEmpty(params)){
                JSONObject jsonObject = new JSONObject(params);
                if(jsonObject.has("target")){
                    String jsonParams = jsonObject.getString("target");
                    intent.putExtra("result", jsonParams);
                    // Only targets "10" to "13" are also posted on the default EventBus; e.g.
                    // {"target":"11"} sets result "11" and posts it, while {"target":"5"} only
                    // sets the result.
                    if(jsonParams.equals("10") || jsonParams.equals("11") || jsonParams.equals("12") || jsonParams.equals("13")){
                        EventBus.getDefault().post(new MessageEvent(jsonParams));
                    }
                }else{
                    // Without a target key, the raw params string is returned, not a parsed field.
                    intent.putExtra("result", params);
                }
            }
            // The result must be set before finish so the opener receives it with
            // Web_RESPONSE_CODE.
            activity.setResult(Codes.Web_RESPONSE_CODE, intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @JSMethod(uiThread = false)
    public void showWeb(String url){
        Activity activity = (Activity) mWXSDKInstance.getContext();
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);//跳转，调起
    }


    @JSMethod(uiThread = false)
    public void thirdPay(String options){
        Activity activity = (Activity) mWXSDKInstance.getContext();
        Intent intent = new Intent(activity, ThirdPayActivity.class);
        intent.putExtra("options", options);
        // Shares Web_REQUEST_CODE with showHtml and cancelBuy, so the opener sees all three
        // results under one request code.
        activity.startActivityForResult(intent, Codes.Web_REQUEST_CODE);
    }


    /**
     * uiThread = true makes Weex run this on the main thread, so the activity's title is set
     * there.
     */
    @JSMethod(uiThread = true)
    public void setTitle(String title){
        try {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            //如果是FragmentMainActivity就要在JS中处理了
            if (!(activity instanceof BaseFragmentMainActivity) && activity instanceof BaseWebActivity) {
                ((BaseWebActivity) activity).setTitle(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void getHeight(final JSCallback callback){
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // For any other host the callback is never invoked, so JS waiting on it gets no answer.
        if (activity instanceof BaseWebActivity){
            int weexHeight = mWXSDKInstance.getWeexHeight();
            int weexWidth = mWXSDKInstance.getWeexWidth();
            //按设计稿宽度换算高度
            int pageH = (int) (weexHeight * WeexUtil.PAGE_WIDTH / weexWidth);
            try {
                Map<String, Integer> paramsMap = new HashMap<String, Integer>();
                paramsMap.put("height", pageH);
                invokeCB(callback, paramsMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JSMethod(uiThread = false)
    public void getScreenH(final JSCallback callback){
        Activity activity = (Activity) mWXSDKInstance.getContext();
        if (activity instanceof BaseWebActivity){
            int screenHeight = DimenUtil.getMobileHeight(activity);
            int screenWidth = DimenUtil.getMobileWidth(activity);
            //按设计稿宽度换算高度
            int pageH = (int) (screenHeight * WeexUtil.PAGE_WIDTH / screenWidth);
            try {
                Map<String, Integer> paramsMap = new HashMap<String, Integer>();
                paramsMap.put("screenHeight", pageH);
                invokeCB(callback, paramsMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JSMethod(uiThread = false)
    public void getPageH(final JSCallback callback){
        Activity activity = (Activity) mWXSDKInstance.getContext();
        if (activity instanceof BaseWebActivity){
            int screenHeight = DimenUtil.getMobileHeight(activity);
            int screenWidth = DimenUtil.getMobileWidth(activity);
            int bottomStatusHeight = DimenUtil.getBottomStatusHeight(activity);
            //按设计稿宽度换算高度
            int pageH = (int) ((screenHeight - bottomStatusHeight) * WeexUtil.PAGE_WIDTH / screenWidth);
            try {
                Map<String, Integer> paramsMap = new HashMap<String, Integer>();
                paramsMap.put("fullPageHeight", pageH);
                invokeCB(callback, paramsMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @JSMethod(uiThread = false)
    public void guideToHome(){
        Activity activity = (Activity)mWXSDKInstance.getContext();
        if(activity instanceof GuidanceActivity){
            // The flag is stored before MainActivity starts; finish drops the guidance activity so
            // Back does not return to it.
            ConfigUtil.setSkipGuidance(true);
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }

    }


    @JSMethod(uiThread = false)
    public void goHome(){
        Activity activity = (Activity)mWXSDKInstance.getContext();
        if(activity instanceof BaseWebActivity){
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }


    @JSMethod(uiThread = false)
    public void hideTitle(boolean hide){
        Activity activity = (Activity)mWXSDKInstance.getContext();
        if(activity instanceof BaseWebActivity){
            BaseWebActivity baseWebActivity = (BaseWebActivity)activity;
            baseWebActivity.hideTitle(hide);
        }
    }


    @JSMethod(uiThread = true)
    public void hideStatusBar(int modType, boolean flag){
        Activity activity = (Activity)mWXSDKInstance.getContext();

        // No type check here: modType and flag go straight to ViewUtil.setScreenOptions for any
        // host activity.
        ViewUtil.setScreenOptions(activity, modType, flag);
    }


    @JSMethod(uiThread = false)
    public void clickTab(int index){
        Activity activity = (Activity)mWXSDKInstance.getContext();
        // Only the fragment-based main activity switches tabs; other hosts ignore the index.
        if(activity instanceof BaseFragmentMainActivity){
            BaseFragmentMainActivity baseFragmentMainActivity = (BaseFragmentMainActivity) activity;
            baseFragmentMainActivity.setTabIndex(index);
        }
    }


    @JSMethod(uiThread = false)
    public void log(String info){
        // Logs at info level under one fixed tag, so all JS logs can be filtered together in
        // logcat.
        Log.i("xuelele_weex", info);
    }


    @JSMethod(uiThread = false)
    public void cancelBuy(String options, JSCallback callback){//取消支付
        Activity activity = (Activity) mWXSDKInstance.getContext();
        Intent intent = new Intent(activity, CancelPayActivity.class);
        intent.putExtra("options", options);
        // As in thirdPay, options is passed on unparsed.
        activity.startActivityForResult(intent, Codes.Web_REQUEST_CODE);
    }


}
