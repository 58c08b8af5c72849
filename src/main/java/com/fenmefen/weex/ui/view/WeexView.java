/*
 * Embeds a Weex page in a full-screen RelativeLayout. The constructor creates a WXSDKInstance,
 * registers a broadcast receiver and loads the JS bundle; the instance then calls back through
 * IWXRenderListener to attach the rendered view, close the loading dialog or handle errors. Host
 * activity lifecycle calls are passed on to the instance, and app broadcasts for refresh, login,
 * logout and page-to-page messages become events on the root component or global events. recreate
 * destroys the instance and receiver and builds new ones, so mWXSDKInstance, mReceiver, mRootView
 * and loadingDialog are state that all these paths share. Debug builds also get a draggable debug
 * button over the page.
 */
package com.fenmefen.weex.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.util.DataUtil;
import com.miriro.util.SystemUtil;
import com.miriro.util.ViewUtil;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.singleton.WeiXin;
import com.fenmefen.jrmobile.util.FileUtiles;
import com.fenmefen.weex.util.DebugDataUtil;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.dom.WXEvent;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.utils.WXFileUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeexView extends RelativeLayout implements IWXRenderListener {
    /**
     * Starts as the native view passed to the constructor and is replaced by the Weex root view in
     * onViewCreated, so destroyWeexInstance removes whichever view is held at that moment.
     */
    private View mRootView;        // weex 根 viewGroup
    private Activity mActivity;     // weex运行的 Activity
    private WXSDKInstance mWXSDKInstance;
    /**
     * Reused by recreate, by the retry after an interception error and by the no-network dialog;
     * loadUri rewrites only its own parameter, so this field keeps the value first given.
     */
    private String mUri;    // 当前加载 js 的key
    private MaterialDialog loadingDialog;   // 加载dialog
    private WeexDebugButton mBtnDebug;  // 调试按钮
    private RefreshBroadcastReceiver mReceiver;     // 应用广播监听

    // 用户可配置项
    private Boolean SHOW_NO_NETWORK_JS = false;    //网络出错时是否显示同一个js页面
    private Boolean LOADING_DIALOG = true;    //js加载时后是否显示进度条

    // 记录拖动前后坐标
    private int xOrigin;
    private int yOrigin;
    private int xDelta;
    private int yDelta;

    public WeexView(View root, Activity activity, String uri) {
        super(activity);
        // add WeiXin API
        BaseApplication app = (BaseApplication) activity.getApplication();
        // The cast requires the activity's application to be a BaseApplication, otherwise
        // construction throws ClassCastException.
        WeiXin.getInstance().register(activity, app.getWXAppID());

        mRootView = root;   // Android 原生view
        mActivity = activity;
        mUri = uri;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  // 设置本class的 布局参数
        setLayoutParams(lp);
        createWeexInstance();   // 创建一个weex实例

        // 加入 调试按钮
        if (SystemUtil.isApkInDebug(getContext())) {
            mBtnDebug = new WeexDebugButton(getContext(), this);
            mBtnDebug.setText("调试");
            mBtnDebug.getBackground().setAlpha(60);    //设置按钮透明度
            // 设置按钮位置
            RelativeLayout.LayoutParams btnLayout = new RelativeLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnLayout.leftMargin = 50;
            // The button starts at 62.5% of the screen height, e.g. 1920 px tall gives a top
            // margin of 1200.
            btnLayout.topMargin = (int) (getResources().getDisplayMetrics().heightPixels * 0.625);
            mBtnDebug.setLayoutParams(btnLayout);
            mBtnDebug.setOnTouchListener(mBtnTouchListener);  // 悬浮窗可移动性设置为true
            mBtnDebug.setOnClickListener(mBtnClickListener);     // 设置点击事件
            addView(mBtnDebug);
        }
    }

    // 重新 创建一个weex页面(用来刷新)
    public void recreate() {
        // Only rebuilds while the activity is in the foreground; otherwise the refresh request is
        // dropped.
        if (ViewUtil.isForeground(mActivity)) {
            destroyWeexInstance();    //销毁实例
            createWeexInstance();
        }
    }

    // 用户登录事件
    public void login() {
        // onRefresh is sent first, then onLogin; each reaches the page only if the root component
        // declares that event, and is skipped silently otherwise.
        callCompJS("onRefresh", new HashMap<String, Object>());  // 刷新页面
        callCompJS("onLogin", new HashMap<String, Object>());
    }

    // 用户注销事件
    public void logout() {
        callCompJS("onRefresh", new HashMap<String, Object>());  // 刷新页面
        callCompJS("onLogout", new HashMap<String, Object>());
    }

    // 刷新 当前所在weex页面
    public void refresh() {
        callCompJS("onRefresh", new HashMap<String, Object>());
    }

    // 按返回键事件
    public boolean onBackPressed() {
        // 关闭进度条
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // 所有js根节点都可以接收 onBackPress
        Map<String, Object> param = new HashMap<>();
        // Returns whether the root component handles onBackPress, so the caller can fall back to
        // the default back action when this is false.
        return callCompJS("onBackPress", param);
    }

    // 接收广播信息
    public void receiveBroadcast(String data) {
        try {
            // If the data fails to parse, the exception is caught and neither event is sent;
            // otherwise the same map goes both to the root component and out as a global event.
            Map<String, Object> map = DataUtil.strToMap(data);
            callCompJS("onRecBroadcast", map);
            callJS("onRecBroadcast", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 其他页面返回此页
    public boolean onBackResult(String data) {
        try {
            // Returns false only when parsing or firing throws.
            callJS("onPageBack", DataUtil.strToMap(data));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void onActivityCreate() {
        mWXSDKInstance.onActivityCreate();
    }

    public void onActivityResume() {
        mWXSDKInstance.onActivityResume();
    }

    public void onActivityPause() {
        mWXSDKInstance.onActivityPause();
    }

    public void onActivityStop() {
        mWXSDKInstance.onActivityStop();
    }

    public void onActivityDestroy() {
        // The receiver is unregistered before the instance is destroyed.
        getContext().unregisterReceiver(mReceiver);
        mWXSDKInstance.onActivityDestroy();
    }

    public void onActivityStart() {
        mWXSDKInstance.onActivityStart();
    }

    public void onActivityClose() {
        // 页面关闭事件
        callJS("onPageClose", null);
    }

    public void onConfigurationChanged(boolean isFullscreen) {
        Map<String, Object> param = new HashMap<>();
        param.put("isFullScreen", isFullscreen);
        // 全屏状态改变事件
        callJS("onResize", param);
        Log.d("weex", "onResize");
    }

    public void callJS(String func, Map<String, Object> param) {
        if (func != null) {
            // Null names are ignored; anything else is fired as a global event with param as its
            // payload, which may be null as in onActivityClose.
            mWXSDKInstance.fireGlobalEventCallback(func, param);
        }
    }

    // 带有 js方法名，参数
    public boolean callCompJS(String func, Map<String, Object> param) {
        // The root component is null until rendering has produced one, so calls made before that
        // return false and send nothing.
        WXComponent component = mWXSDKInstance.getRootComponent();
        if (component != null) {
            WXEvent event = component.getDomObject().getEvents();
            // 判断此 component 是否有此 func事件
            if (event.contains(func)) {
                mWXSDKInstance.fireEvent(component.getRef(), func, param, null);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // The rendered view is added after the debug button, so the button is brought to the front
        // again to stay visible.
        mRootView = view;
        addView(view);
        if (SystemUtil.isApkInDebug(getContext())) {
            mBtnDebug.bringToFront();
        }
        Log.d("WEEX_TIP", "onViewCreated");
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        Log.d("WEEX_TIP", "onRenderSuccess");
        stopLoading();  //render成功 关闭进度条
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        Log.d("WEEX_TIP", "onRefreshSuccess");
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Log.d("WEEX_TIP", "onException " + errCode + "  " + msg);
        // Any open loading dialog is closed before the error code decides what to do next.
        stopLoading();
        // 判断异常类型
        switch (errCode) {
            case "wx_user_intercept_error":
                // An interception error reloads the same mUri straight away.
                loadUri(mUri);
                break;
            case "wx_network_error":
                Toast.makeText(mActivity, errCode + "  " + msg, Toast.LENGTH_SHORT).show();
                showNoNetwork();
                break;
            default:    // 如果在调试模式下，出现异常显现异常信息
                // Other error codes are shown in a dialog only in debug builds; release builds
                // only log them.
                if (SystemUtil.isApkInDebug(getContext())) {
                    new MaterialDialog.Builder(mActivity)
                            .title("Exception  " + errCode)
                            .content(msg)
                            .positiveText("关闭")
                            .cancelable(true)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
        }
    }

    // 当断网时显示的 demo页面
    private void showNoNetwork() {
        // The asset text here serves only to decide the branch; rendering reads the file again
        // through WXFileUtils.
        String pageJS = new FileUtiles(getContext()).getFromAssets("html/noNetwork.js");
        // 判断是否有 断网时页面js重新加载
        if (SHOW_NO_NETWORK_JS && !"".equals(pageJS)) {   // 如果有页面就 加载此 js页面
            Log.d("WEEX_TIP", "showNoNetwork with js");
            mWXSDKInstance.render(
                    "noNetwork",
                    WXFileUtils.loadAsset("html/noNetwork.js", getContext()),
                    null,
                    null,
                    WXRenderStrategy.APPEND_ASYNC
            );
        } else {  // 如果没有此页面就 显示 alertDialog，并点击重视此 js页面
            Log.d("WEEX_TIP", "showNoNetwork AlertDialog");
            new MaterialDialog.Builder(mActivity)
                    .title("温馨提示")
                    .content("哎呀，没有网络了......")
                    .positiveText("刷新一下")
                    .cancelable(SystemUtil.isApkInDebug(getContext()))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            loadUri(mUri);  //重读此页面
                        }
                    })
                    .show();
        }
    }

    // 销毁weex 实例 和 广播
    protected void destroyWeexInstance() {
        if (mWXSDKInstance != null) {
            // The view is removed and the render listener detached before destroy, so the old
            // instance no longer calls back into this view; the receiver is dropped too, because
            // createWeexInstance registers a new one.
            removeView(mRootView);
            mWXSDKInstance.registerRenderListener(null);
            mWXSDKInstance.destroy();
            mWXSDKInstance = null;

            getContext().unregisterReceiver(mReceiver);    //销毁广播
            mReceiver = null;
        }
    }

    // 创建一 weex实例,并启动 广播
    protected void createWeexInstance() {
        // registerBroadcast must run before loadUri because it also attaches this view as the
        // render listener that receives onViewCreated and onRenderSuccess.
        mWXSDKInstance = new WXSDKInstance(getContext());
        registerBroadcast();     // 注册 广播
        loadUri(mUri);      // 加载url
    }

    // 注册 广播
    protected void registerBroadcast() {
        mWXSDKInstance.registerRenderListener(this);
        mReceiver = new RefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEBUG_INSTANCE_REFRESH");    // 刷新此页面
        filter.addAction("xuelele.weex.LOGIN");      // 登录广播
        filter.addAction("xuelele.weex.LOGOUT");     // 注销广播
        filter.addAction("xuelele.weex.JS_BROADCAST");   // weex 页面间广播
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {    // 只接收本应用发出的广播
            getContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(mReceiver, filter);
        }
    }

    // 拓展 广播接收器
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "DEBUG_INSTANCE_REFRESH":
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The loading dialog is closed first; recreate then rebuilds the page only if
                    // the activity is in the foreground.
                    WeexView.this.recreate();  // 刷新此页面(调式功能)
                    break;
                case "xuelele.weex.LOGIN":  //对当前页面的状况做出改变 比如加载的页面不一样等等
                    login();
                    break;
                case "xuelele.weex.LOGOUT":
                    logout();
                    break;
                case "xuelele.weex.JS_BROADCAST":
                    // The string extra named data is parsed into a map by receiveBroadcast.
                    String data = intent.getStringExtra("data");
                    receiveBroadcast(data);
                    break;
            }
        }
    }

    public WXSDKInstance getWXSDKInstance() {
        return mWXSDKInstance;
    }

    // 加载js页面
    public void loadUri(String uri) {
        // Does nothing once the instance has been destroyed and not yet recreated.
        if (mWXSDKInstance == null) return;
        // 针对调试模式下的app js服务器动态调试
        if (!DebugDataUtil.isWebJS()) {
            // 根据 web jsbundle 就行加载 正则表达式筛选 JS名字
            Pattern pattern = Pattern.compile("(\\w+\\.js)");
            // Outside web-JS mode the address is reduced to the first word-characters ending in
            // .js, placed under app/view/; e.g. a path ending in dist/home.js?v=2 becomes
            // app/view/home.js, which has no scheme and so loads as a local asset. Without a match
            // the address is used unchanged.
            Matcher matcher = pattern.matcher(uri);
            if (matcher.find()) {
                uri = "app/view/" + matcher.group();
            }
        }
        // 防止连环加载(即在一个weex进程中有多个加载窗口)
        stopLoading();

        String scheme = Uri.parse(uri).getScheme();
        // No scheme means the address is an asset path loaded from the app's assets.
        if (scheme == null) {   // 本地 加载
            showLoading("加载中，请稍候");
            mWXSDKInstance.render(
                    "xuelele",
                    WXFileUtils.loadAsset(uri, getContext()),
                    null,
                    null,
                    WXRenderStrategy.APPEND_ASYNC
            );
        } else {
            switch (scheme) {
                case "http":
                case "https":
                    showLoading("加载中，请稍候");
                    // http and https are rendered from the network; any other scheme renders
                    // nothing and shows no dialog.
                    mWXSDKInstance.renderByUrl("new Page", uri, null, null, WXRenderStrategy.APPEND_ASYNC);
                    break;
                case "qrc":

                    break;
            }
        }
    }

    /*  stop/show 进度条  */
    public void stopLoading() {
        // Clearing the reference makes a second call do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showLoading() {
        // Each overload replaces loadingDialog without closing the one already held, so callers
        // close it first, as loadUri does.
        if (LOADING_DIALOG) {
            loadingDialog = new MaterialDialog.Builder(mActivity)
                    .progress(true, 0)
                    .cancelable(SystemUtil.isApkInDebug(getContext()))
                    .show();
        }
    }

    public void showLoading(String content) {
        if (LOADING_DIALOG) {
            loadingDialog = new MaterialDialog.Builder(mActivity)
                    .content(content)
                    .progress(true, 0)
                    .cancelable(SystemUtil.isApkInDebug(getContext()))
                    .show();
        }
    }

    public void showLoading(String title, String content) {
        if (LOADING_DIALOG) {
            loadingDialog = new MaterialDialog.Builder(mActivity)
                    .title(title)
                    .content(content)
                    .progress(true, 0)
                    .cancelable(SystemUtil.isApkInDebug(getContext()))
                    .show();
        }
    }

    // 悬浮窗 拖动事件
    private OnTouchListener mBtnTouchListener = new OnTouchListener() {   // 按钮拖动事件
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates are used because the view's own coordinates move as its
            // margins change during the drag.
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    // Storing finger minus margin keeps the grab point fixed: with margin 50 and
                    // touch at raw x 120, xDelta is 70, so moving the finger to 300 sets
                    // leftMargin to 230.
                    xDelta = X - lParams.leftMargin;
                    yDelta = Y - lParams.topMargin;

                    xOrigin = lParams.leftMargin;
                    yOrigin = lParams.topMargin;
                    // Returning false lets the button handle the touch itself, so click detection
                    // still starts.
                    return false;
                case MotionEvent.ACTION_UP:
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    // 防止误操作
                    int x = params.leftMargin - xOrigin;
                    int y = params.topMargin - yOrigin;
                    // A move of more than 10 px on either axis consumes the up event and blocks
                    // the click; e.g. moving 8 px and 3 px returns false and the click fires.
                    if (Math.abs(x) > 10 || Math.abs(y) > 10) {
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    int xP = X - xDelta;
                    int yP = Y - yDelta;
                    layoutParams.leftMargin = xP;
                    layoutParams.topMargin = yP;
                    v.setLayoutParams(layoutParams);
                    invalidate();
                    break;
            }
            // Move and pointer events are consumed so the button handles the drag itself.
            return true;
        }
    };

    // 调试按钮 点击事件
    private OnClickListener mBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap that was not a drag opens the debug button's choice menu.
            mBtnDebug.showChoice();
        }
    };


}
