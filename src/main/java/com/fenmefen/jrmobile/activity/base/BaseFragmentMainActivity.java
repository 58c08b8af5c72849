/*
 * Runs the main tabbed screen: it builds one fragment per tab from the application's skin, pages
 * them in a ViewPager kept in step with a custom tab bar, and routes app-wide signals to them. On
 * create it registers a broadcast receiver and EventBus, requests missing runtime permissions, and
 * starts a background token login whose outcome returns through mHandler. The permission result
 * starts the updater, whose messages also arrive through mHandler and can open a download screen;
 * a successful download result finishes the activity. Activity results go first to every fragment,
 * then to barcode scanning and sharing. curFragIndex is shared state written by paging, tab clicks
 * and events, and read by the back-key handling.
 */
package com.fenmefen.jrmobile.activity.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.miriro.network.OkHttp3.CookieManager;
import com.miriro.network.OkHttp3.OkHttpUtil;
import com.miriro.util.StatusBarUtil;
import com.miriro.util.ViewUtil;
import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.activity.DownLoadProgressActivity;
import com.fenmefen.jrmobile.adapter.BaseFragmentPagerAdapter;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.event.MessageEvent;
import com.fenmefen.jrmobile.fragment.BaseTabFragment;
import com.fenmefen.jrmobile.imagesPreview.ImagesPreviewDialog;
import com.fenmefen.jrmobile.model.Skin;
import com.fenmefen.jrmobile.model.Tab;
import com.fenmefen.jrmobile.model.TabBar;
import com.fenmefen.jrmobile.singleton.UPushUtil;
import com.fenmefen.jrmobile.singleton.Updater;
import com.fenmefen.jrmobile.util.Keys;
import com.fenmefen.jrmobile.util.LoginDataUtil;
import com.fenmefen.jrmobile.view.AlertDialog;
import com.fenmefen.jrmobile.view.MyTabBar;
import com.fenmefen.weex.activity.WebViewActivity;
import com.fenmefen.weex.ui.view.WXDialogView;
import com.taobao.weex.bridge.JSCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragmentMainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Request code used by showDownLoadProgress; onActivityResult matches it and finishes the
     * activity on either download success code.
     */
    public static final int REQ_DOWNLOAD = 0;
    public static final String MAIN_FRAG_TAG_PREF = "main_fragment_";
    //  Fragment切换时的tag，值为 MAIN_FRAG_TAG_PREF + Tab的url
    protected String skinPath;
    protected Skin skin;
    protected TabBar tabBar;
    protected MyTabBar myTabBar;
    protected FragmentManager mFragmentManager;
    protected FragmentTransaction mFragmentTransaction;
    protected Fragment mContent;
    private ProgressDialog dialog;
    protected WXDialogView mWXDialogView;
    BaseApplication mApplication;
    /**
     * Must stay a valid index into fragmentList, because getCurFragment indexes the list directly.
     */
    private int curFragIndex = 0; // 记录当前fragment的index
    /**
     * Filled only by getTabHeight and read by resizeTab; it stays 0 until getTabHeight has run.
     */
    private int tabHeight;
    private ViewPager mViewPager;
    private BaseFragmentPagerAdapter mBaseFragmentPagerAdapter;
    private final String TOKEN_LOGIN_URL = "/Login/tokenLoginHandle";
    /**
     * Message codes posted to mHandler from the login network callback, so the result is handled
     * through the handler rather than on the network thread.
     */
    private final int MSG_TOKEN_LOGIN_SUCCESS = 4;
    private final int MSG_TOKEN_LOGIN_FAIL = 5;
    /**
     * While set, scan results go to this callback instead of the result dialog; nothing in this
     * class clears it, so every later scan also goes to it.
     */
    private JSCallback scanCodeCallback;
    /**
     * Invoked only when a share succeeds; errors and cancels only show a toast.
     */
    private JSCallback shareCallback;

    public final static int RESULT_CODE = 20;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not check it before starting
     * the updater.
     */
    public final static int PERMISSION_REQUEST = 123;
    /**
     * Order matches the skin's tab list, so one index addresses the tab, the pager page and the
     * fragment at once.
     */
    protected List<Fragment> fragmentList = new ArrayList<>();
    protected MainReceiver mainReceiver = new MainReceiver();
    /**
     * Starts at 0, so the first back press always shows the exit toast because the elapsed time
     * exceeds 2000 ms.
     */
    private long exitTime;
    private MyTabBar.ClickTabListener clickTabListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTab can find the tab bar and pager by id.
        setContentView(R.layout.activity_base_fragment_main);
        registerUpdateReceiver();
        // Enables onMoonEvent; it is balanced by unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Created before any share can start, because shareListener shows and closes this dialog.
        dialog = new ProgressDialog(this);
        // curFragIndex is still 0 here, so the screen opens with the light-yellow status bar.
        setStatusBar(curFragIndex);
        // The updater is started only from onRequestPermissionsResult, so it runs only when a
        // request was actually made, that is, when at least one permission was missing.
        checkPermission();
        // Starts a login thread only when a token is stored and the application is not already
        // logged in.
        tokenLogin();
        UPushUtil.getInstance().handleLastUpdateNotif();
    }

    private void checkPermission() {
        String permissions[] = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_LOGS,
                Manifest.permission.SET_DEBUG_APP,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_APN_SETTINGS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        List<String> mPermissionList = new ArrayList<>();
        // Collects just the permissions not yet granted, so the system dialog asks only for those.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        // An empty list means everything is granted; no request is made and no result callback
        // follows.
        if (mPermissionList.size() != 0) {//未授予的权限为mPermissionList中存在的
            String[] permission = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(this, permission, PERMISSION_REQUEST);
        }
    }

    private void setStatusBar(int index) {
        // Index 0 and 2 get a light-yellow bar and index 1 a transparent one; any other index
        // leaves the status bar unchanged.
        if (index == 0 || index == 2) { // 设置状态栏颜色
            StatusBarUtil.setStatusBarColor(BaseFragmentMainActivity.this, R.color.light_yellow);
            StatusBarUtil.StatusBarLightMode(this, StatusBarUtil.StatusBarLightMode(this));
        } else if (index == 1) {
            StatusBarUtil.transparencyBar(BaseFragmentMainActivity.this);
            StatusBarUtil.StatusBarLightMode(this, StatusBarUtil.StatusBarLightMode(this));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // init must come before update; both run whatever the user granted or denied.
        Updater.getInstance().init(this);
        Updater.getInstance().update(false, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library can measure time on screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 注册广播
     */
    public void registerUpdateReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // 添加更新成功的Action
        myIntentFilter.addAction("com.fenmefen.jrmobile.UPDATE_SUCCESS_ACTIION");
        // These actions, together with the one above, form the filter the receiver is registered
        // with; MainReceiver acts only on the update-success and JS broadcast actions.
        myIntentFilter.addAction("xuelele.weex.SET_TAB_NUM");
        myIntentFilter.addAction("xuelele.weex.JS_BROADCAST"); // 设置JS传过来的参数
        // 注册广播
        registerReceiver(mainReceiver, myIntentFilter);
    }

    /**
     * Builds fragmentList from the skin, attaches it to the pager and links pager and tab bar. Any
     * exception, such as a bad class name, is only printed: tabs already instantiated remain in
     * the list, and the adapter and listeners are set only if the loop completed.
     */
    protected void initTab() {
        try {
            mApplication = (BaseApplication) getApplication();
            skin = mApplication.getSkin();
            tabBar = skin.getTabBar();
            myTabBar = findViewById(R.id.main_tabbar);
            mViewPager = findViewById(R.id.main_viewpager);
            List<Tab> tablist = tabBar.getTabList();
            for (int i = 0; i < tablist.size(); i++) {
                Tab tab = tablist.get(i);
                // The tab's page path is the application's html path plus the tab url; for
                // example, html path "/h" and url "home" give "/h/home.html".
                String tabUrl = mApplication.getHtmlPath() + "/" + tab.getUrl() + ".html";
                Bundle data = new Bundle();
                data.putString("tabUrl", tabUrl);

                // 加载Fragment到MainActivity
                Class fragmentClass = Class.forName(tab.getFile());
                Fragment fragment = (Fragment) fragmentClass.newInstance();
                fragment.setArguments(data);
                fragmentList.add(fragment);
            }
            // Called only after every fragment has been added, so the adapter sees the full list.
            loadFirstIndex();
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    curFragIndex = position;
                    setStatusBar(position);
                    setTabIndex(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            myTabBar.setClickTabListener(new MyTabBar.ClickTabListener() {
                @Override
                public void onClickTabListener(int item) {
                    // The index is set before paging; onPageSelected then applies the status bar
                    // and tab highlight for that page.
                    curFragIndex = item;
                    mViewPager.setCurrentItem(curFragIndex);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取tab的高度
     */
    protected void getTabHeight() {
        // Saved so resizeTab can restore the tab bar after hideTab has set it to zero height.
        tabHeight = (int) ViewUtil.getViewRect(myTabBar).height();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances registerUpdateReceiver and the EventBus registration from onCreate.
        unregisterReceiver(mainReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMoonEvent(MessageEvent messageEvent) {
        // The message text must be a number, otherwise parseInt throws; 10 to 13 select tabs 0 to
        // 3, and any other number is ignored.
        switch (Integer.parseInt(messageEvent.getMessage())) {
            case 10:
                loadIndex(0);
                break;
            case 11:
                loadIndex(1);
                break;
            case 12:
                loadIndex(2);
                break;
            case 13:
                loadIndex(3);
                break;
        }
    }

    private void loadFirstIndex() {
        // Also sets the manager that getFragmentByTag uses, so tag lookups need initTab to have
        // run first.
        mFragmentManager = getSupportFragmentManager();
        mBaseFragmentPagerAdapter = new BaseFragmentPagerAdapter(mFragmentManager, fragmentList);
        mViewPager.setAdapter(mBaseFragmentPagerAdapter);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Reads the token and login flag on the calling thread, then on a new thread sends a GET to
     * the API base plus TOKEN_LOGIN_URL with the stored mobile as accountID and the token as query
     * parameters; the outcome goes to mHandler.
     */
    public void tokenLogin() {
        final String token = LoginDataUtil.getToken();
        BaseApplication app = (BaseApplication) getApplication();
        final boolean isLogin = app.isLogin();
        // 判断是否已登录，没有登录才去登录
        Runnable runnable = new Runnable() {
            public void run() {
                String loginUrl = app.getApi() + TOKEN_LOGIN_URL;
                String phone = LoginDataUtil.getMobile();
                loginUrl = loginUrl + "?accountID=" + phone + "&token=" + token;
                Callback loginCallback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 网络错误不是登录失败, 保留本地登录信息
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // Cookies are saved before the body is parsed, so they are kept even
                            // if the JSON handling below fails.
                            List<String> cookies = response.headers("Set-Cookie");
                            String url = call.request().url().toString();
                            CookieManager.getInstance().saveCookies(url, cookies);
                            String respBody = response.body().string();
                            JSONObject jsonRespBody = new JSONObject(respBody);
                            // Only code "0" counts as success; any other code sends the fail
                            // message, which clears local login data. A missing key or non-JSON
                            // body throws, is printed, and sends no message, so login state stays
                            // as it was.
                            if (jsonRespBody.getString("code").equals("0")) {
                                String resData = jsonRespBody.getString("data");
                                Bundle data = new Bundle();
                                data.putString("resData", resData);
                                // The response data travels in the message bundle so mHandler can
                                // save it on its own thread.
                                Message message = new Message();
                                message.setData(data);
                                message.what = MSG_TOKEN_LOGIN_SUCCESS;
                                mHandler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = MSG_TOKEN_LOGIN_FAIL;
                                mHandler.sendMessage(message);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                OkHttpUtil.httpGet(BaseFragmentMainActivity.this, loginUrl, null, loginCallback);
            }
        };
        // Without a token, or when already logged in, the runnable is built but never run.
        if (token != null && !isLogin) {
            Thread loginThread = new Thread(runnable);
            loginThread.start();
        }
    }

    /**
     * 加载Fragment
     *
     * @param index 载入FragmentTab的标签索引
     */
    private void loadIndex(int index) {
        // Fragment列表
        List<Tab> tablist = tabBar.getTabList();
        // The index must be valid for both the tab list and fragmentList, which share the same
        // order.
        Tab tab = tablist.get(index);
        curFragIndex = index;
        String tag = MAIN_FRAG_TAG_PREF + tab.getUrl();
        Fragment fragment = fragmentList.get(index);
        setTabIndex(index);

        // The tag is MAIN_FRAG_TAG_PREF plus the tab url, such as "main_fragment_home" for url
        // "home".
        switchContent(fragment, tag); // 切换fragment
    }


    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final int type = msg.what;
            Bundle data = msg.getData();
            // Read for every message; when the key is absent the value is 0, so only the update
            // cases use it.
            int force = data.getInt("force");
            switch (type) {
                case Keys.MSG_UPDATE_APK:
                    final String downLoadAPKURL = data.getString("apkurl");
                    // force 1 downloads at once without asking; any other value shows a confirm
                    // dialog first.
                    if (force == 1) {
                        showDownLoadProgress(downLoadAPKURL, DownLoadProgressActivity.APK_UPDATE);
                    } else {
                        final AlertDialog updateApkDialog = new AlertDialog(BaseFragmentMainActivity.this);
                        View.OnClickListener confirmApkListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDownLoadProgress(downLoadAPKURL, DownLoadProgressActivity.APK_UPDATE);
                            }
                        };
                        View.OnClickListener cancelApkListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateApkDialog.dismiss();
                            }
                        };
                        updateApkDialog.show()
                                .setTitle("提示")
                                .setMessage("确认更新到最新版本吗")
                                .setConfirmButton("确认", confirmApkListener)
                                .setCancelButton("取消", cancelApkListener);
                    }
                    break;
                case Keys.MSG_UPDATE_SKIN:
                    final String downLoadURL = data.getString("url");
                    // Same rule as the APK case: force 1 skips the dialog, any other value asks
                    // first.
                    if (force == 1) {
                        showDownLoadProgress(downLoadURL, DownLoadProgressActivity.SKIN_UPDATE);
                    } else {
                        final AlertDialog updateSkinDialog = new AlertDialog(BaseFragmentMainActivity.this);
                        View.OnClickListener confirmSkinListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDownLoadProgress(downLoadURL, DownLoadProgressActivity.SKIN_UPDATE);
                            }
                        };
                        View.OnClickListener cancelSkinListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateSkinDialog.dismiss();
                            }
                        };
                        updateSkinDialog.show()
                                .setTitle("提示")
                                .setMessage("确认更新到最新版本吗")
                                .setConfirmButton("确认", confirmSkinListener)
                                .setCancelButton("取消", cancelSkinListener);
                    }
                    break;
                case MSG_TOKEN_LOGIN_SUCCESS: // 自动登录成功
                    try {
                        String resData = data.getString("resData");
                        // The response is saved first; the login broadcast and the logged-in flag
                        // follow only if the save left a token in place.
                        LoginDataUtil.saveData(resData);
                        if (LoginDataUtil.hasToken()) {
                            Intent intent = new Intent();
                            // The package name is sent along so receivers can tell which app
                            // logged in.
                            intent.putExtra("package", getPackageName());
                            intent.setAction("xuelele.weex.LOGIN");
                            sendBroadcast(intent);
                            BaseApplication app = (BaseApplication) getApplication();
                            app.setLogin(true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case MSG_TOKEN_LOGIN_FAIL: // 自动登录失败
                    // A rejected token clears both the stored login data and the domain cookies,
                    // then marks the application as logged out.
                    BaseApplication app = (BaseApplication) getApplication();
                    // 清除本地信息
                    LoginDataUtil.clearInfo();
                    // 清域名cookies
                    LoginDataUtil.clearLoginCookie();
                    app.setLogin(false);
                    break;

                case Keys.MSG_TOKEN_LOGIN: // 自动登录
                    // Re-runs the login, which still starts a thread only when a token exists and
                    // the application is logged out.
                    tokenLogin();
                    break;
            }
        }
    };

    // 打开下载进度页面
    private void showDownLoadProgress(String downLoadURL, int type) {
        Intent intent = new Intent(this, DownLoadProgressActivity.class);
        intent.putExtra("url", downLoadURL);
        intent.putExtra("type", type);
        // Started for a result so onActivityResult can close the app after a successful APK or
        // skin update.
        startActivityForResult(intent, REQ_DOWNLOAD);
    }

    private void showScanCodeResult(final String scanedText) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("扫描结果")
                .setMessage(scanedText);

        if ((scanedText.indexOf("http://") < 0) && (scanedText.indexOf("https://") < 0)) {
            android.support.v7.app.AlertDialog resultDialog = builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(BaseFragmentMainActivity.this, "<已复制>扫码结果: " + scanedText, Toast.LENGTH_LONG).show();
                    ClipboardManager cmb = (ClipboardManager) BaseFragmentMainActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(scanedText);
                }
            }).create();
            resultDialog.show();
        } else {
            android.support.v7.app.AlertDialog resultDialog = builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(BaseFragmentMainActivity.this, "<已复制>扫码结果: " + scanedText, Toast.LENGTH_LONG).show();
                    ClipboardManager cmb = (ClipboardManager) BaseFragmentMainActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(scanedText);
                }
            }).setNegativeButton("用weex打开", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(BaseFragmentMainActivity.this, BaseWebActivity.class);
                        intent.putExtra("html", scanedText);
                        // Request code 1 has no case of its own in onActivityResult; the result
                        // still reaches every fragment.
                        BaseFragmentMainActivity.this.startActivityForResult(intent, 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).setNeutralButton("用web打开", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(BaseFragmentMainActivity.this, WebViewActivity.class);
                    intent.putExtra("url", scanedText);
                    startActivity(intent);
                }
            }).create();
            resultDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every fragment gets every result first, whatever the request code, before the scan and
        // download handling below.
        for (Fragment fragment : fragmentList) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // parseActivityResult returns null for results that are not from a scan; a cancelled scan
        // has null contents, and both fall to the else branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            String scanedText = result.getContents();
            // A JS callback, when set, takes the result instead of the dialog.
            if (scanCodeCallback != null) {
                scanCodeCallback.invoke(scanedText);
            } else {
                showScanCodeResult(scanedText);
            }
        } else {
            switch (requestCode) {
                case REQ_DOWNLOAD:
                    switch (resultCode) {
                        // Either successful download outcome closes the activity; any other result
                        // code leaves it open.
                        case DownLoadProgressActivity.UNZIP_SUCCESS:
                            finish();
                            break;
                        case DownLoadProgressActivity.APK_SUCCESS:
                            finish();
                            break;
                    }
                    break;
            }
            // super and the share API only see results that were not scan results with contents.
            super.onActivityResult(requestCode, resultCode, data);
            /** attention to this below ,must add this**/
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 切换Fragment
     *
     * @param to  切换Fragment
     * @param tag Fragment对应 tag
     */
    public void switchContent(Fragment to, String tag) {
    }


    @Override
    public void onBackPressed() {
        /* 先交给当前Fragment处理返回事件 */
        BaseTabFragment fragment = (BaseTabFragment) getCurFragment();
        // The current fragment gets the back event first; only when it returns false does the
        // default behaviour run. The current fragment must be a BaseTabFragment, or the cast
        // throws.
        if (!fragment.onBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * 先交给当前Fragment处理返回键, 未处理时连按两次返回键退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A fragment that handles back ends processing here, before the double-press exit
            // logic.
            if (((BaseTabFragment) getCurFragment()).onBackPress()) {
                return true;
            }
            // For example, with exitTime 10000, a press at 11500 (1500 ms later) finishes the
            // activity, while a press at 12500 shows the toast again and restarts the 2000 ms
            // window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {

                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions with no case here are ignored.
            switch (intent.getAction()) {
                case "com.fenmefen.jrmobile.UPDATE_SUCCESS_ACTIION": // 更新成功, 关闭当前app
                    finish();
                    break;
                case "xuelele.weex.JS_BROADCAST": // Js端设置参数
                    String data = intent.getStringExtra("data");
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // The "data" extra must be a JSON object with a boolean "hasNoRead"; a
                        // missing key or bad JSON throws JSONException, which is only printed.
                        boolean hasNoRead = (boolean) jsonObject.get("hasNoRead");
                        myTabBar.setHasNoRead(hasNoRead);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    public Fragment getCurFragment() {
        // The list is empty until initTab has run, so callers need the tabs built first.
        return fragmentList.get(curFragIndex);
    }

    public int getCurFragIndex() {
        return curFragIndex;
    }

    public Fragment getFragmentByTag(String tag) {
        return mFragmentManager.findFragmentByTag(tag);
    }

    /**
     * 设置tab的索引
     */
    public void setTabIndex(final int index) {
        // Posted to the UI thread so it can be called from any thread; the null check covers calls
        // before initTab has found the tab bar.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myTabBar != null) {
                    myTabBar.setTabIndex(index);
                }
            }
        });
    }

    /**
     * 重置tab的大小
     */
    public void resizeTab() {
        RelativeLayout.LayoutParams tabLayout = (RelativeLayout.LayoutParams) myTabBar.getLayoutParams();
        // Restores the height saved by getTabHeight; if that never ran the height is 0 and the bar
        // stays hidden.
        tabLayout.height = tabHeight;
        myTabBar.setLayoutParams(tabLayout);
    }

    /**
     * 隐藏tab
     */
    public void hideTab() {
        RelativeLayout.LayoutParams tabLayout = (RelativeLayout.LayoutParams) myTabBar.getLayoutParams();
        // Zero height hides the bar while keeping it in the layout, so resizeTab can bring it
        // back.
        tabLayout.height = 0;
        myTabBar.setLayoutParams(tabLayout);
    }

    /**
     * 设置扫码返回函数
     */
    public void setScanCodeCallback(JSCallback callback) {
        this.scanCodeCallback = callback;
    }

    /**
     * 扫描二维码
     */
    public void scanCode() {
        // 二维码扫描
        IntentIntegrator integrator = new IntentIntegrator(this);
        // ScanActivity is the capture screen; its result comes back through onActivityResult,
        // where scanCodeCallback or the result dialog takes it.
        integrator.setCaptureActivity(ScanActivity.class);
        // 不锁定屏幕方向
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    /**
     * 图片预览
     */
    public void imagesPreview(List<String> imgUrls) {
        // The preview dialog is sized to the full display and opens on the first image.
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        new ImagesPreviewDialog(this, imgUrls, display.widthPixels,
                display.heightPixels, 0).show();
    }


    /**
     * Same as the one-argument version but opens on the given image index.
     */
    public void imagesPreview(List<String> imgUrls, int index) {
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        new ImagesPreviewDialog(this, imgUrls, display.widthPixels,
                display.heightPixels, index).show();
    }

    public void setShareCallback(JSCallback callback) {
        this.shareCallback = callback;
    }

    /**
     * 友盟分享
     */
    public void share(SHARE_MEDIA sharePlaform, UMWeb web) {
        // Every outcome of the share is reported to shareListener.
        new ShareAction(BaseFragmentMainActivity.this)
                .withMedia(web)
                .setCallback(shareListener)
                .setPlatform(sharePlaform)
                .share();
    }

    private UMShareListener shareListener = new UMShareListener() {
        /**
         * 分享开始的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // The progress dialog opens here and is closed on success, error and cancel alike.
            SocializeUtils.safeShowDialog(dialog);
        }

        /**
         * 分享成功的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(BaseFragmentMainActivity.this, "成功了", Toast.LENGTH_LONG).show();
            SocializeUtils.safeCloseDialog(dialog);
            // Only a successful share notifies JS, and only when a callback has been set.
            if (shareCallback != null) {
                shareCallback.invoke("分享成功");
            }
        }

        /**
         * 分享失败的回调
         *
         * @param platform 平台类型
         * @param t        错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(BaseFragmentMainActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * 分享取消的回调
         *
         * @param platform 平台名称
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(BaseFragmentMainActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };
}
