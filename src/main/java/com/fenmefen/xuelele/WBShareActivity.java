package com.fenmefen.xuelele;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 新浪微博分享需要走这个回调页面
 */

public class WBShareActivity extends WBShareCallBackActivity {

}
