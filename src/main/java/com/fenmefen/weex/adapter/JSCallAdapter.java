package com.fenmefen.weex.adapter;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Operations the app supplies to the script side: user data, login result and logout, tab badge
 * numbers, web init data, sharing, message counts and current location.
 */
public interface JSCallAdapter {

    /**
     * 读取用户信息
     *
     * @return
     */
    JSONObject readUserData();

    /**
     * 通知上个页面登录成功
     *
     * @param data
     */
    void loginSucceedResult(JSONObject data);

    /**
     * 退出登录
     */
    void loginOut();

    /**
     * 设置Tab item number
     *
     * @param index
     * @param num
     */
    void setTabNum(int index, String num);

    /**
     * 获取Web初始化信息
     *
     * @return
     */
    Bundle initWebData();

    /**
     * 分享功能接口
     *
     * @param activity
     * @param options
     */
    void share(final Activity activity, JSONObject options);

    /**
     * 通知消息数量
     *
     * @param message
     */
    void messageNum(JSONObject message);


    /**
     * 获取当前定位信息
     * @return
     */
    Bundle onLocationSucceed();



}
