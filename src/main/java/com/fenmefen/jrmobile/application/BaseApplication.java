/*
 * Application subclass that sets up where the app's HTML and skin resources come from at startup,
 * preferring a downloaded package under the external files directory and otherwise using bundled
 * assets. It reads the config JSON to set the API address, the skin update URL, the web JS flag
 * and the saved web host list, and it parses the skin XML. It also starts a once-per-second
 * network poll. Other components read these values through the getters. downLoadHTML replaces the
 * package and re-runs init on the main thread before relaunching the app, and downLoadAPK hands a
 * downloaded APK to the system installer. DOWNLOAD_PATH must be set in onCreate before init builds
 * any path.
 */
package com.fenmefen.jrmobile.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miriro.network.OkHttp3.CookieManager;
import com.miriro.util.NetworkUtil;
import com.miriro.util.SystemUtil;
import com.fenmefen.jrmobile.model.Skin;
import com.fenmefen.jrmobile.singleton.Announcement;
import com.fenmefen.jrmobile.singleton.UPushUtil;
import com.fenmefen.jrmobile.util.ConfigUtil;
import com.fenmefen.jrmobile.util.FileUtiles;
import com.fenmefen.jrmobile.util.PTTJDownLoadUtil;
import com.fenmefen.jrmobile.util.SharedPreferenceUtil;
import com.fenmefen.jrmobile.util.SkinUtil;
import com.fenmefen.jrmobile.util.ZipUtils;
import com.fenmefen.weex.util.DebugDataUtil;
import com.fenmefen.weex.util.WeexUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseApplication extends Application {

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isLogin; //是否已经登录
    private UPushUtil mPushUtil; //推送
    private String mWXAppID;

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setWXAppID(String wxAppID) {
        mWXAppID = wxAppID;
    }

    public String getWXAppID() {
        return mWXAppID;
    }

    /**
     * Stays true if the config is missing or unreadable, because it is only overwritten by a
     * successful read of the webJS key.
     */
    protected boolean webJS = true;
    /**
     * Holds the first entry when webUrl is an array, or the plain string value otherwise.
     */
    protected String mWebUrl = ""; // 远程网页地址
    protected String mApi = ""; // Api接口
    protected String mSkinUrl = ""; // 更新皮肤地址
    protected Skin mSkin; // 皮肤
    protected String mHtmlPath = ""; // html地址
    protected String mSkinPath = ""; //外置包 皮肤路径

    public final static String UPDATE_SUCCESS_ACTIION = "com.fenmefen.jrmobile.UPDATE_SUCCESS_ACTIION"; //更新成功
    public final static int UNZIP_ERROR = 4;    //解压错误
    public final static int UNZIP_SUCCESS = 5;  //解压成功
    public final static int APK_SUCCESS = 6;   //apk下载安装完成

    /**
     * Stays "" if getExternalFilesDir returns null. The HTML path then formats to "/skin/html",
     * which won't exist, so init falls back to assets.
     */
    private static String DOWNLOAD_PATH = ""; //外部存储目录
    /**
     * The download folder and the skin folder share the same name, so skins are looked up at
     * DOWNLOAD_PATH/skin/skin and HTML at DOWNLOAD_PATH/skin/html.
     */
    private static String DOWNLOAD_FLODER_NAME = "skin";//下载目录名称
    private static String SKIN_FLODER_NAME = "skin";//皮肤目录名称
    private static String HTML_FLODER_NAME = "html";//html目录名称
    private static String SKIN_XML_FILE_NAME = "skin.xml";//皮肤文件名称
    private static String CHECK_UPDATE_FILE_PATH = "update";// 版本更新查寻文件路径
    private static String SAVE_UPDATE_FILE_NAME = "skin.zip";// 更新保存文件名
    private static String SAVE_UPDATE_APK_NAME = "xuelele.apk"; //apk保存名称
    private static String CONFIG_FILE = "config.js"; // 配置文件
    private static String CONFIG_DEBUG_FILE = "config_debug.js"; // 调试配置文件
    private static String API_KEY = "api";
    private static String SKIN_URL_KEY = "skinUrl";
    private static String WEB_JS_KEY = "webJS";
    private static String WEB_URL_KEY = "webUrl";
    /**
     * Null until init runs; the network handler and the update toast both use it.
     */
    public Context context;  //上下文
    private Timer mNetTimer; // 网络检测定时器
    /**
     * The no-argument Handler binds to the looper of the thread creating the Application, which is
     * the main thread. handleMessage therefore refreshes the shared static NetworkUtil.bNetWorkOK
     * there, not on the timer thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                NetworkUtil.bNetWorkOK = NetworkUtil.isConnected(context);
            }
            super.handleMessage(msg);
        }
    }; // 网络检测播报

    @Override
    public void onCreate() {
        super.onCreate();

        // getExternalFilesDir can return null when external storage is unavailable, so the path is
        // only replaced when a directory is returned.
        File f = getExternalFilesDir(null);
        if (f != null) {
            DOWNLOAD_PATH = f.getAbsolutePath();
        }

        // Cookie管理
        CookieManager.init(this);

        SharedPreferenceUtil.init(this);
        // 初始化皮肤(初始化Env参数)
        init(this);

        // Weex初始化
        WeexUtil.init(this);

        // 系统公告
        Announcement.getInstance().init(this).start();

        // 启用缓存
        new Thread() {

            // Installing the cache involves reflection and cache-directory I/O, so it runs on its
            // own thread to keep startup off that cost.
            @Override
            public void run() {
                enableHttpResponseCache();
            }
        }.start();

        // push
        UPushUtil.getInstance().register(getApplicationContext());
        UPushUtil.getInstance().handleUpdateMsg();
        UPushUtil.getInstance().setNotifyPush(ConfigUtil.isNotifPushed());

    }

    /**
     * Called at startup and again after an HTML update, so every field it sets is replaced on each
     * call. It must run on the main thread because it reassigns fields the UI reads.
     */
    private void init(Context context) {

        this.context = context;
        //网络状态检测, 再次init时先停掉上一个定时器
        if (mNetTimer != null) {
            // Without this, each re-init would add another poller posting to the same handler.
            mNetTimer.cancel();
        }
        Timer timer = new Timer();
        mNetTimer = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // Starts immediately and then fires every 1000 ms; the timer thread only posts, and the
        // actual connectivity check happens in the handler.
        timer.schedule(task, 0, 1000); // 每秒运行一次

        FileUtiles fileUtiles = new FileUtiles(context);
        // html文件路径
        mHtmlPath = String.format("%s/%s/%s", DOWNLOAD_PATH, DOWNLOAD_FLODER_NAME, HTML_FLODER_NAME);
        File htmlPathFile = new File(mHtmlPath);
        String configJsonStr = ""; //文件内容
        // No downloaded html folder means the bundled assets are used for both the page base and
        // the config.
        if (!htmlPathFile.exists()) {
            mHtmlPath = "file:///android_asset/" + HTML_FLODER_NAME;
            String file = String.format("%s/%s", HTML_FLODER_NAME, CONFIG_FILE);
            String fileDebug = String.format("%s/%s", HTML_FLODER_NAME, CONFIG_DEBUG_FILE);
            // Debug builds prefer config_debug.js and fall back to config.js when the debug file
            // reads empty.
            if (SystemUtil.isApkInDebug(this)) {
                configJsonStr = fileUtiles.getFromAssets(fileDebug);
                if (TextUtils.isEmpty(configJsonStr)) {
                    configJsonStr = fileUtiles.getFromAssets(file);
                }
            } else {
                configJsonStr = fileUtiles.getFromAssets(file);
            }

        } else {
            mHtmlPath = "file://" + mHtmlPath;
            String file = String.format("%s/%s/%s/%s", DOWNLOAD_PATH, DOWNLOAD_FLODER_NAME, HTML_FLODER_NAME, CONFIG_FILE);
            String fileDebug = String.format("%s/%s/%s/%s", DOWNLOAD_PATH, DOWNLOAD_FLODER_NAME, HTML_FLODER_NAME, CONFIG_DEBUG_FILE);
            if (SystemUtil.isApkInDebug(this)) {
                configJsonStr = fileUtiles.getStorageDirectoryFile(fileDebug, this);
                if (TextUtils.isEmpty(configJsonStr)) {
                    configJsonStr = fileUtiles.getStorageDirectoryFile(file, this);
                }
            } else {
                configJsonStr = fileUtiles.getStorageDirectoryFile(file, this);
            }
        }

        if (!TextUtils.isEmpty(configJsonStr)) {
            try {
                // getBoolean and getString throw when a key is missing. That skips the rest of the
                // block, keeping whatever fields were already set. For example, if skinUrl is
                // absent, webJS and mApi are updated, mSkinUrl keeps its old value, and the host
                // list is not saved.
                JSONObject configJsonObj = new JSONObject(configJsonStr.trim());
                webJS = configJsonObj.getBoolean(WEB_JS_KEY);
                mApi = configJsonObj.getString(API_KEY);
                mSkinUrl = configJsonObj.getString(SKIN_URL_KEY);

                // web config
                DebugDataUtil.setWebJS(webJS);

                // optJSONArray returns null when webUrl is a string, which routes that case to
                // getString in the else branch.
                JSONArray webUrlArr = configJsonObj.optJSONArray(WEB_URL_KEY);
                // Previously saved hosts come first, so config hosts are appended rather than
                // replacing them.
                List<String> webUrlList = DebugDataUtil.getWebHosts();
                if (webUrlList == null) {
                    webUrlList = new ArrayList<>();
                }
                if (webUrlArr != null) { // webUrl 兼容数组/字符串
                    // An empty array makes getString(0) throw, which is caught and leaves the host
                    // list unsaved.
                    mWebUrl = webUrlArr.getString(0);
                    for (int i = 0; i < webUrlArr.length(); i++) {
                        webUrlList.add(webUrlArr.getString(i));
                    }
                } else {
                    mWebUrl = configJsonObj.getString(WEB_URL_KEY);
                    webUrlList.add(mWebUrl);
                }

                // The LinkedHashSet drops duplicates while keeping first-seen order; saved [a, b]
                // plus config [b, c] becomes [a, b, c].
                DebugDataUtil.saveWebHosts(new ArrayList<>(new LinkedHashSet(webUrlList)));
                int index = DebugDataUtil.getWebHostIndex();
                // -1 is treated as "no host chosen yet" and becomes the first host; any other
                // saved index is kept as is.
                if (index == -1) {
                    index = 0;
                }
                DebugDataUtil.saveWebHostIndex(index);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //初始化Skin配置文件(默认assets,外置包有的情况下，优先)
        InputStream is = null;
        try {
            // If the external skin folder exists but skin.xml can't be opened, the exception
            // leaves is null while mSkinPath still points to the external folder, and that null is
            // what SkinUtil.parse receives.
            mSkinPath = DOWNLOAD_PATH + "/" + DOWNLOAD_FLODER_NAME + "/" + SKIN_FLODER_NAME;
            if (new File(mSkinPath).exists()) {
                is = new FileInputStream(mSkinPath + "/" + SKIN_XML_FILE_NAME);
            } else {
                mSkinPath = "file:///android_asset/" + SKIN_FLODER_NAME;
                is = getAssets().open(SKIN_FLODER_NAME + "/" + SKIN_XML_FILE_NAME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSkin = SkinUtil.parse(is);//Skin文件解析
    }

    /***
     * 设置100M缓存
     */
    private void enableHttpResponseCache() {
        // 100 * 1024 * 1024 = 104,857,600, which fits in an int before being widened to long.
        long httpCacheSize = 100 * 1024 * 1024; // 100 MiB
        try {
            File httpCacheDir = new File(getCacheDir(), "http");
            // install is a static method, so invoke gets a null target; any failure is only
            // logged, and responses are then simply not cached.
            Class.forName("android.net.http.HttpResponseCache").getMethod("install", File.class, long.class).invoke(null, httpCacheDir, httpCacheSize);
            Log.d("EnableHttpResponseCache", "success");
        } catch (Exception e) {
            Log.e("EnableHttpResponseCache", "fail: " + e.getMessage(), e);
        }
    }


    /***
     * 接口地址
     *
     * @param api
     */
    public void setApi(String api) {
        mApi = api;
    }

    /***
     * 获取接口地址
     */
    public String getApi() {
        return mApi;
    }

    /***
     * 更新检查地址
     */
    public String getSkinUrl() {
        return mSkinUrl;
    }

    /***
     * 取得本地html的路径
     * @return
     */
    public String getHtmlPath() {
        return mHtmlPath;
    }

    /***
     * 皮肤
     * @return
     */
    public Skin getSkin() {
        return mSkin;
    }

    /***
     * 获取皮肤路径
     * @return
     */
    public String getSkinPath() {
        return mSkinPath;
    }

    /***
     * 进行读取最新html文件的下载,成功后更新缓存
     *
     * @param url
     * @param handler
     */
    public void downLoadHTML(final String url, final Handler handler) {
        // Runs the download and unzip off the main thread. The caller's handler gets UNZIP_SUCCESS
        // or, on any exception, UNZIP_ERROR.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    PTTJDownLoadUtil pttjDownLoadUtil = new PTTJDownLoadUtil(BaseApplication.this, handler);
                    Boolean bDown = pttjDownLoadUtil.downFiletoSDCard(url, DOWNLOAD_PATH, SAVE_UPDATE_FILE_NAME);
                    // A false result ends the thread without sending any message to the caller.
                    if (bDown) {
                        // 更新文件成功,解压保存
                        File file = new File(DOWNLOAD_PATH + "/" + SAVE_UPDATE_FILE_NAME);
                        // The archive is unpacked straight into DOWNLOAD_PATH, the same root init
                        // searches for the skin and html folders.
                        ZipUtils.upZipFile(file, DOWNLOAD_PATH);

                        // 重新初始化application与Toast都需在主线程, 界面同时在读这些字段
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The post only queues this work, so the success message,
                                // broadcast and relaunch timer below are sent without waiting for
                                // init to finish.
                                init(BaseApplication.this);
                                Toast.makeText(context, "更新结束,重新启动中...", Toast.LENGTH_LONG).show();
                            }
                        });
                        Message message = handler.obtainMessage();
                        message.what = UNZIP_SUCCESS;
                        message.sendToTarget();
                        //发送广播
                        Intent receiveIntent = new Intent();
                        receiveIntent.setAction(UPDATE_SUCCESS_ACTIION);
                        sendBroadcast(receiveIntent);
                        // 重启启动
                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                Intent in = getPackageManager().getLaunchIntentForPackage(getPackageName());
                                // CLEAR_TOP relaunches the launcher activity so it re-reads the
                                // refreshed paths and skin.
                                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(in);
                            }
                        };
                        // One-shot delay of 3000 ms, giving the toast and the broadcast receivers
                        // time to run before the relaunch.
                        timer.schedule(task, 3000);// 3秒后重新启动
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = UNZIP_ERROR;
                    message.sendToTarget();
                }
            }
        });
        thread.start();
    }


    /**
     * Unlike downLoadHTML, there is no exception handling here. A failed download or a missing
     * file sends no message to the caller.
     */
    public void downLoadAPK(final String url, final Handler handler) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                PTTJDownLoadUtil pttjDownLoadUtil = new PTTJDownLoadUtil(BaseApplication.this, handler);
                Boolean bDown = pttjDownLoadUtil.downFiletoSDCard(url, DOWNLOAD_PATH, SAVE_UPDATE_APK_NAME);
                if (bDown) {
                    // 更新文件成功,打开安装界面
                    File file = new File(DOWNLOAD_PATH + "/" + SAVE_UPDATE_APK_NAME);

                    if (file.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //设置标志
                        // 判断是否是AndroidN以及更高的版本
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                            String appID = BaseApplication.this.getPackageName();
                            Uri contentUri = FileProvider.getUriForFile(BaseApplication.this, appID + ".provider", file);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
                        }
                        startActivity(intent);
                        // Sent right after the installer screen is launched, not after the install
                        // completes.
                        Message message = handler.obtainMessage();
                        message.what = APK_SUCCESS;
                        message.sendToTarget();
                    }
                }
            }
        });
        thread.start();
    }
}
