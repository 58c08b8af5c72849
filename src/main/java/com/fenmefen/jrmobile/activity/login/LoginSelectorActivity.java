/*
 * Entry screen for signing in. The phone-login button opens LoginActivity for a result with
 * hasRetCode set, and onActivityResult closes this screen as well when that result is
 * RET_CODE_LOGIN; the glance button and the back key just close it. The screen also has its own
 * code request, using the same countdown and message flow as LoginActivity: a JRAsyncTask feeds
 * mTimerTaskViewHandler, and the network callback posts to mLoginHandler. close() cancels any
 * running countdown before finishing.
 */
package com.fenmefen.jrmobile.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miriro.network.OkHttp3.OkHttpUtil;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.kit.JRAsyncTask;
import com.fenmefen.jrmobile.util.LoginDataUtil;
import com.fenmefen.weex.ui.view.WeexView;
import com.fenmefen.weex.util.DebugDataUtil;
import com.fenmefen.xuelele.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Login entry screen. With the "weex_login" extra, the native form is hidden and a WeexView loads
 * loginRegister.js from the debug web host. The WeChat button is bound, but onClick does not act on
 * it.
 */
public class LoginSelectorActivity extends Activity {

    /**
     * Message what codes for mLoginHandler, separate from the literal codes the countdown handler
     * reads.
     */
    private final int MSG_GET_CODE_SUCCESS = 0;
    private final int MSG_GET_CODE_FAIL = 1;
    private final int MSG_LOGIN_SUCCESS = 2;
    private final int MSG_LOGIN_FAIL = 3;

    public static final int RET_CODE_LOGIN = 0;
    public static final int RET_CODE_UNLOGIN = 1;

    /**
     * Request codes for startActivityForResult; only REQ_CODE_PHONE_LOGIN is started in this file.
     */
    public static final int REQ_CODE_PHONE_LOGIN = 0;
    public static final int REQ_CODE_WECHAT_LOGIN = 1;
    private final String PHONE_LOGIN_URL = "/App/Login/codeLoginHandle";
    private final String SEND_CODE_URL = "/App/Login/sendCode";

    @BindView(R.id.login_et_phone)
    EditText mEtPhone;
    @BindView(R.id.login_et_verifyCode)
    EditText mEtVerifyCode;
    @BindView(R.id.login_btn_getVerifyCode)
    TextView mBtnGetVerifyCode;
    @BindView(R.id.loginSelector_btn_phone_login)
    Button mBtnPhoneLogin;
    @BindView(R.id.loginSelector_btn_wechat_login)
    TextView mBtnWechatLogin;
    @BindView(R.id.loginSelector_btn_glance)
    TextView mBtnGlance;
    @BindView(R.id.origin_login_ll)
    LinearLayout originLl;
    /**
     * Countdown start value: the loop in showCodeTimer goes from 60 down to 1, one step per
     * second.
     */
    private static final int mWaitTime = 60;
    private long exitTime;


    @BindView(R.id.activity_main)
    LinearLayout linearLayout;
    private LinearLayout ll;
    private WeexView mWeexView;
    private BaseApplication mApplication;

    private JRAsyncTask mTimerTask;
    // Status updates from the countdown task
    private Handler mTimerTaskViewHandler = new Handler() {
        // Main-thread countdown display: 0 makes the button unclickable, 2 restores the SMS-code
        // label and clickability, and 3 shows the bundle's "progress" int as seconds, e.g. 7
        // becomes "7秒".
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    mBtnGetVerifyCode.setClickable(false);
                    break;

                case 2:
                    mBtnGetVerifyCode.setText("获取短信验证码");
                    mBtnGetVerifyCode.setClickable(true);
                    break;

                case 3:

                    int progress = msg.getData().getInt("progress");

                    mBtnGetVerifyCode.setText(String.format("%d秒", progress));

                    break;

                default:
                    break;
            }
        }
    };

    private Handler mLoginHandler = new Handler() {
        // Gets the code-send outcome from the network callback. The login cases match
        // LoginActivity: the body is saved, and only if a token results is the login broadcast
        // sent, RET_CODE_LOGIN set and the screen closed.
        public void handleMessage(android.os.Message msg) {

            Bundle data = msg.getData();

            switch (msg.what) {
                case MSG_GET_CODE_SUCCESS:

                    Toast.makeText(LoginSelectorActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();

                    mEtVerifyCode.requestFocus();

                    break;
                case MSG_GET_CODE_FAIL:

                    Toast.makeText(LoginSelectorActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();

                    break;

                case MSG_LOGIN_SUCCESS:

                    try {

                        String strData = data.getString("saveUserInfo");

                        LoginDataUtil.saveData(strData);

                        if (LoginDataUtil.hasToken()) {

                            Intent weexIntent = new Intent();
                            weexIntent.putExtra("package", getPackageName());
                            weexIntent.setAction("xuelele.weex.LOGIN");
                            sendBroadcast(weexIntent);

                            setResult(RET_CODE_LOGIN);
                            close();
                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                    break;

                case MSG_LOGIN_FAIL:

                    Toast.makeText(LoginSelectorActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };
    private boolean mWeexLogin;
    private String mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.fenmefen.jrmobile.R.layout.activity_login_selector);

        mApplication = (BaseApplication) getApplication();

        ButterKnife.bind(this);


        // Without this extra, the native form stays visible and no Weex view is created.
        mWeexLogin = getIntent().getBooleanExtra("weex_login", false);

        String host = DebugDataUtil.getWebHost();
        String path = "loginRegister.js";
        // Host and file name are joined with no separator, so a host "H/" gives
        // "H/loginRegister.js". The URI is built even when Weex login is off, but only initWebView
        // uses it.
        mUri = String.format("%s%s", host, path);

        if (mWeexLogin) {

            // Hiding the native block leaves the Weex view as the only login UI.
            originLl.setVisibility(View.GONE);

            initWebView();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    void initView() {

    }

    /**
     * The WeChat id is listed, but no branch below handles it.
     */
    @OnClick({R.id.loginSelector_btn_glance, R.id.loginSelector_btn_phone_login, R.id.loginSelector_btn_wechat_login,R.id.login_btn_getVerifyCode}
    )
    public void onClick(View view) {

        // The glance button leaves without setting a result, the code button starts the inline
        // countdown and request, and phone login hands over to LoginActivity.
        int id = view.getId();

        if (id == R.id.loginSelector_btn_glance) {

            close();

        } else if (id == R.id.login_btn_getVerifyCode) {

            showCodeTimer();
        } else if (id == R.id.loginSelector_btn_phone_login) {

            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("hasRetCode", true);
            // With hasRetCode set, LoginActivity reports RET_CODE_UNLOGIN on back; the result is
            // handled in onActivityResult.
            startActivityForResult(intent, REQ_CODE_PHONE_LOGIN);
        }

    }

    @SuppressLint("NewApi")
    private void initWebView(){

        // The WeexView gets the activity_main container and is then added to it.
        mWeexView = new WeexView(linearLayout,this,mUri);

        linearLayout.addView(mWeexView);
        // Reports app start to the Umeng push agent; this happens only on the Weex path.
        PushAgent.getInstance(this).onAppStart();

    }

    /**
     * Same flow as LoginActivity.showCodeTimer: rejects phone input whose length is not 11, starts
     * the countdown, then sends the code request.
     */
    private void showCodeTimer() {

        String phone = mEtPhone.getText().toString();

        if (phone.length() != 11) {
            Toast.makeText(this, "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        JRAsyncTask.BackGroundTask backGroundTask = new JRAsyncTask.BackGroundTask() {
            @Override
            public void start() {
                try {

                    for (int i = mWaitTime; i > 0; i--) {
                        Object[] obj = {i};
                        mTimerTask.sendProgress(obj);
                        Thread.sleep(1000);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // Assigned before execute, because the background loop calls sendProgress through this
        // field.
        mTimerTask = new JRAsyncTask(mTimerTaskViewHandler, backGroundTask);

        mTimerTask.execute();


        String strUrl = mApplication.getApi() + SEND_CODE_URL;
        strUrl = String.format("%s?accountID=%s&type=%s", strUrl, phone, "验证登录");

        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                android.os.Message handlerMsg = new android.os.Message();
                handlerMsg.what = MSG_GET_CODE_FAIL;
                mLoginHandler.sendMessage(handlerMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is not used, so the response is closed first; isSuccessful only reads
                // the status code, which is still available after close.
                response.close();
                android.os.Message handlerMsg = new android.os.Message();
                handlerMsg.what = response.isSuccessful() ? MSG_GET_CODE_SUCCESS : MSG_GET_CODE_FAIL;
                mLoginHandler.sendMessage(handlerMsg);// 将这个消息对象发送出去
            }
        };

        OkHttpUtil.httpGet(this, strUrl, null, callback);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a phone-login result of RET_CODE_LOGIN closes this screen; a WeChat result or any
        // other code is ignored.
        switch (requestCode) {
            case REQ_CODE_WECHAT_LOGIN:

                break;
            case REQ_CODE_PHONE_LOGIN:

                if (resultCode == LoginActivity.RET_CODE_LOGIN) {
                    close();
                }

                break;

            default:
                break;
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                // Closes on the down event and consumes it; other actions fall back to the default
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    close();

                    ret = true;
                } else {

                    ret = super.onKeyDown(keyCode, event);
                }

                break;

            default:

                ret = super.onKeyDown(keyCode, event);

                break;
        }

        return ret;
    }


    /**
     * Stops the countdown so it posts no more button updates, then finishes with the zoom
     * transition; unlike LoginActivity.close, it does not hide the keyboard.
     */
    private void close() {

        if (mTimerTask != null) {
            mTimerTask.cancel(true);
            mTimerTask = null;
        }

        finish();

        overridePendingTransition(com.fenmefen.jrmobile.R.anim.zoomin, com.fenmefen.jrmobile.R.anim.zoomout);

    }


}
