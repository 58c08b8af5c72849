/*
 * Sets up the Weex engine for the app and converts sizes between Weex units and device pixels.
 * init first applies the remote debug settings from DebugDataUtil, then builds the config with the
 * image and HTTP adapters, starts the engine, and registers the custom modules and components.
 * reloadDebug reapplies the debug settings later and reloads the engine. The conversions treat the
 * page as PAGE_WIDTH (750) units wide and scale by the device width, so changing that field
 * changes every conversion.
 */
package com.fenmefen.weex.util;

import android.content.Context;
import android.content.Intent;

import com.miriro.util.DimenUtil;
import com.miriro.util.SystemUtil;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.weex.adapter.HttpAdapter;
import com.fenmefen.weex.adapter.image.ImageAdapter;
import com.fenmefen.weex.module.Action;
import com.fenmefen.weex.module.Data;
import com.fenmefen.weex.module.Network;
import com.fenmefen.weex.module.Notify;
import com.fenmefen.weex.module.Page;
import com.fenmefen.weex.ui.compoment.JRVideo;
import com.fenmefen.weex.ui.compoment.JRWXWeb;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

public class WeexUtil {

    public static float PAGE_WIDTH = 750;

    /**
     * reloadConnect runs before WXSDKEngine.initialize, so the debug fields in WXEnvironment are
     * already set when the engine starts.
     */
    public static void init(BaseApplication application) {
        reloadConnect(application);
        InitConfig.Builder builder = new InitConfig.Builder();
        InitConfig config = initAdapter(builder).build();
        WXSDKEngine.initialize(application, config);
        WXEnvironment.SETTING_FORCE_VERTICAL_SCREEN = true;
        initModule();
        initComponent();
    }

    public static void reloadDebug(Context context) {
        reloadConnect(context);
        WXSDKEngine.reload();
        Intent intent = new Intent("DEBUG_INSTANCE_REFRESH");//更新当前weex实例信息
        context.sendBroadcast(intent);
    }

    private static void reloadConnect(Context context) {
        // Release builds skip this whole block and leave the WXEnvironment debug fields untouched.
        if (SystemUtil.isApkInDebug(context)) {
            if (DebugDataUtil.isWeexDebug()) {//目前只支持WEEX的远程调试
                String debugHost = DebugDataUtil.getDebugHost();
                // When debugging is switched on but no valid host is selected, the saved flag is
                // turned off so later starts stop trying, and the connection settings are then
                // cleared below.
                if (debugHost != null) {
                    initDebugEnvironment(true, true, debugHost);
                    return;
                } else DebugDataUtil.setWeexDebug(false);
            }
            initDebugEnvironment(false, false, null);
        }
    }

    private static InitConfig.Builder initAdapter(InitConfig.Builder builder) {//实现适配，比如图片加载、http请求等等
        builder.setImgAdapter(new ImageAdapter());
        builder.setHttpAdapter(new HttpAdapter());
        return builder;
    }

    private static void initModule() {//注册定制的模块
        try {
            // Registration stops at the first module that throws, so the modules after it are not
            // registered.
            WXSDKEngine.registerModule("action", Action.class);
            WXSDKEngine.registerModule("network", Network.class);
            WXSDKEngine.registerModule("page", Page.class);
            WXSDKEngine.registerModule("data", Data.class);
            WXSDKEngine.registerModule("notify", Notify.class);
            WXSDKEngine.registerModule("system", com.fenmefen.weex.module.System.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    private static void initComponent() {
        try {
            WXSDKEngine.registerComponent("jr-video", JRVideo.class);
            WXSDKEngine.registerComponent("jr-rich-web", JRWXWeb.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initDebugEnvironment(boolean connectable, boolean debuggable, String host) {
        WXEnvironment.sDebugServerConnectable = connectable;
        WXEnvironment.sRemoteDebugMode = debuggable;
        if (host == null) WXEnvironment.sRemoteDebugProxyUrl = null;
        else {
            WXEnvironment.sRemoteDebugProxyUrl = "ws://"
                    + (host.contains(":") ? host : host + ":" + 8088) + "/debugProxy/native";
        }
    }

    public static int getRealPX(Context context, int weexPX) {
        int mobileWidth = DimenUtil.getMobileWidth(context);
        // Because PAGE_WIDTH is a float, the math keeps the fraction until the final cast
        // truncates it: 375 Weex units on a 1080 px wide screen give 375 / 750 * 1080 = 540 px.
        return (int) (weexPX / PAGE_WIDTH * mobileWidth);
    }

    public static int getDP(Context context, int weexPX) {
        int realPX = getRealPX(context, weexPX);
        return DimenUtil.pxToDip(context, realPX);
    }

    public static int DP2WeexPX(Context context, int DP) {
        int px = DimenUtil.dipToPx(context, DP);
        int mobileWidth = DimenUtil.getMobileWidth(context);
        // This is the inverse of getRealPX, applied after the dp-to-px step; 540 px on a 1080 px
        // screen gives 540 * 750 / 1080 = 375.
        return (int) (px * PAGE_WIDTH / mobileWidth);
    }

    public static int PX2WeexPX(Context context, int PX) {
        int mobileWidth = DimenUtil.getMobileWidth(context);
        return (int) (PX * PAGE_WIDTH / mobileWidth);
    }

}
