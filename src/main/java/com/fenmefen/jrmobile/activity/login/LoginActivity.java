/*
 * Phone-and-verification-code login screen. The get-code button checks the number, starts a
 * 60-step countdown on a JRAsyncTask that updates the button through mTimerTaskViewHandler, and
 * sends an HTTP GET. The login button sends the number and code the same way. Both network
 * callbacks only build Messages, so all toasts, focus changes, saving of user data and closing
 * happen in mLoginHandler on the main thread. The result code given to setResult tells the caller
 * whether a token was obtained. Each exit path in this class calls close(), which cancels any
 * countdown before finishing.
 */
package com.fenmefen.jrmobile.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miriro.network.OkHttp3.CookieManager;
import com.miriro.network.OkHttp3.OkHttpUtil;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.kit.JRAsyncTask;
import com.fenmefen.jrmobile.util.LoginDataUtil;
import com.fenmefen.xuelele.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends Activity {

    /**
     * Result codes passed to setResult; LoginSelectorActivity closes itself when it gets
     * RET_CODE_LOGIN back from this screen.
     */
    public static final int RET_CODE_LOGIN = 0;
    public static final int RET_CODE_UNLOGIN = 1;

    @BindView(R.id.login_et_phone)
    EditText mEtPhone;
    @BindView(R.id.login_et_verifyCode)
    EditText mEtVerifyCode;
    @BindView(R.id.login_btn_getVerifyCode)
    Button mBtnGetVerifyCode;
    @BindView(R.id.login_btn_login)
    Button mBtnLogin;
    private boolean mCanSendCode = true;
    /**
     * Countdown start value: the background loop counts from 60 down to 1, one second per step, so
     * the countdown lasts about a minute.
     */
    private static final int mWaitTime = 60;
    private final String PHONE_LOGIN_URL = "/App/Login/codeLoginHandle";
    private final String SEND_CODE_URL = "/App/Login/sendCode";

    /**
     * Message what codes for mLoginHandler. The countdown handler reads its own literal codes, and
     * each Message goes to only one Handler, so the overlapping numbers do not clash.
     */
    private final int MSG_GET_CODE_SUCCESS = 0;
    private final int MSG_GET_CODE_FAIL = 1;
    private final int MSG_LOGIN_SUCCESS = 2;
    private final int MSG_LOGIN_FAIL = 3;
    /**
     * Set from the "hasRetCode" intent extra; it only decides whether the back key reports
     * RET_CODE_UNLOGIN.
     */
    private boolean hasRetCode = false;


    private JRAsyncTask mTimerTask;
    // Status updates from the countdown task
    private Handler mTimerTaskViewHandler = new Handler() {
        // Runs on the main thread, so it may change the button. Code 0 makes it unclickable, 2
        // restores its label and clickability, and 3 shows the "progress" int from the message
        // bundle as seconds, e.g. 42 becomes "42秒".
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    mBtnGetVerifyCode.setClickable(false);
                    break;

                case 2:
                    mBtnGetVerifyCode.setText("获取验证码");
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
    private View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        mRootView = layoutInflater.inflate(com.fenmefen.jrmobile.R.layout.activity_login, null);
        // Needed later by showCodeTimer and login, which build their request URLs from getApi().
        mApplication = (BaseApplication) getApplication();
        setContentView(mRootView);
        // Must follow setContentView, because the binding looks up the @BindView fields in the
        // activity's content, and initView's delayed task reads those fields.
        ButterKnife.bind(this);
        initView();

        hasRetCode = getIntent().getBooleanExtra("hasRetCode", false);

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


    private TextView leftText;
    private BaseApplication mApplication;


    /**
     * Sets up the title bar. The back image button always reports RET_CODE_UNLOGIN before closing,
     * whatever hasRetCode says, unlike the hardware back key.
     */
    void initView() {
        RelativeLayout rlTitle = (RelativeLayout) findViewById(com.fenmefen.jrmobile.R.id.title_rl);

        TextView leftText = (TextView) findViewById(com.fenmefen.jrmobile.R.id.title_left_text);
        // 标题栏文字
        TextView title = (TextView) findViewById(com.fenmefen.jrmobile.R.id.title_text);

        ImageButton leftImg = (ImageButton) findViewById(com.fenmefen.jrmobile.R.id.title_left);

        leftText.setText("手机号登录");

        leftImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RET_CODE_UNLOGIN);
                close();
            }
        });

        // Delayed by 100 ms so the window is attached before the keyboard is forced open. A
        // remembered mobile number is filled in and focus moves to the code field; without one,
        // focus goes to the phone field.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
               String mobile = LoginDataUtil.getMobile();

                if (mobile != null) {
                    mEtPhone.setText(mobile);
                    mEtVerifyCode.requestFocus();
                } else {
                    mEtPhone.requestFocus();
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtPhone, InputMethodManager.SHOW_FORCED);
            }
        }, 100);

    }

    /**
     * Both buttons reach this method through the binding's debounced listeners; the view id
     * chooses between requesting a code and logging in.
     */
    @OnClick({R.id.login_btn_getVerifyCode, R.id.login_btn_login})
    public void onClick(View v) {

        int id = v.getId();

        if (id == com.fenmefen.jrmobile.R.id.login_btn_getVerifyCode) {
            showCodeTimer();
        } else if (id == com.fenmefen.jrmobile.R.id.login_btn_login) {
            login();
        }

    }


    /**
     * Checks only the length: any input that is not exactly 11 characters, e.g. "138", shows the
     * format toast and returns before any countdown or request starts.
     */
    private void showCodeTimer() {

        String phone = mEtPhone.getText().toString();

        if (phone.length() != 11) {
            Toast.makeText(this, "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs off the main thread. It passes mWaitTime, then each lower value down to 1, to
        // sendProgress and sleeps a second between steps. An exception, such as an interrupt
        // during sleep, ends the loop through the catch.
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

        // The field must be set before execute, because start() reaches the task through
        // mTimerTask to send progress.
        mTimerTask = new JRAsyncTask(mTimerTaskViewHandler, backGroundTask);

        // The countdown starts before the request and keeps running even if sending the code
        // fails.
        mTimerTask.execute();


        // The phone number becomes accountID and a fixed type value is appended; both are inserted
        // into the query exactly as given.
        String strUrl = mApplication.getApi() + SEND_CODE_URL;
        strUrl = String.format("%s?accountID=%s&type=%s", strUrl, phone, "验证登录");

        // Each outcome only becomes a Message for mLoginHandler, which does the UI work on the
        // main thread.
        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                android.os.Message handlerMsg = new android.os.Message();
                handlerMsg.what = MSG_GET_CODE_FAIL;
                mLoginHandler.sendMessage(handlerMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // An HTTP error status counts as a failure. The body is not read, only closed.
                response.close();
                android.os.Message handlerMsg = new android.os.Message();
                handlerMsg.what = response.isSuccessful() ? MSG_GET_CODE_SUCCESS : MSG_GET_CODE_FAIL;
                mLoginHandler.sendMessage(handlerMsg);// 将这个消息对象发送出去
            }
        };

        OkHttpUtil.httpGet(this, strUrl, null, callback);

    }

    /**
     * Main-thread side of both requests. On login success, LoginDataUtil.saveData stores the body,
     * and only if hasToken() then holds is the login broadcast sent, RET_CODE_LOGIN set and the
     * screen closed. Without a token, nothing visible happens and the user stays on this screen.
     */
    private Handler mLoginHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            Bundle data = msg.getData();

            switch (msg.what) {
                case MSG_GET_CODE_SUCCESS:

                    Toast.makeText(LoginActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();

                    mEtVerifyCode.requestFocus();

                    break;
                case MSG_GET_CODE_FAIL:

                    Toast.makeText(LoginActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();

                    break;

                case MSG_LOGIN_SUCCESS:

                    try {

                        String strData = data.getString("saveUserInfo");

                        LoginDataUtil.saveData(strData);

                        if (LoginDataUtil.hasToken()) {

                            // Broadcasts action "xuelele.weex.LOGIN" with this app's package name
                            // as the "package" extra.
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

                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };

    /**
     * Needs an 11-character phone and a 6-character code, checked by length only; e.g. a
     * 5-character code stops here with a toast and no request.
     */
    private void login() {

        String phone = mEtPhone.getText().toString();
        String code = mEtVerifyCode.getText().toString();

        if (phone.length() != 11) {
            Toast.makeText(this, "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (code.length() != 6) {
            Toast.makeText(this, "请输入正确格式的验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        String strUrl = mApplication.getApi() + PHONE_LOGIN_URL;
        strUrl = String.format("%s?accountID=%s&verifyCode=%s", strUrl, phone, code);

        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                android.os.Message handlerMsg = new android.os.Message();
                handlerMsg.what = MSG_LOGIN_FAIL;
                mLoginHandler.sendMessage(handlerMsg);
            }

            // Every response, whatever its HTTP status, is reported as MSG_LOGIN_SUCCESS; whether
            // login worked is decided later by hasToken on the saved body. Set-Cookie headers are
            // stored under the request URL before the body is read.
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                List<String> cookies = response.headers("Set-Cookie");

                String url = call.request().url().toString();

                CookieManager.getInstance().saveCookies(url, cookies);


                android.os.Message handlerMsg = new android.os.Message();
                Bundle bundle = new Bundle();
                // string() reads the whole body into memory and consumes it, so the body can be
                // read only once.
                bundle.putString("saveUserInfo", response.body().string());
                handlerMsg.setData(bundle);
                handlerMsg.what = MSG_LOGIN_SUCCESS;
                mLoginHandler.sendMessage(handlerMsg);// 将这个消息对象发送出去
            }
        };

        OkHttpUtil.httpGet(this, strUrl, null, callback);


    }


    /**
     * Back is consumed here. The countdown is cancelled, RET_CODE_UNLOGIN is reported only when
     * the caller set hasRetCode, and close() finishes the screen. Other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                if (mTimerTask != null) {
                    mTimerTask.cancel(true);
                    mTimerTask = null;
                }

                if (hasRetCode) {
                    setResult(RET_CODE_UNLOGIN);
                }

                close();

                ret = true;

                break;

            default:

                ret = super.onKeyDown(keyCode, event);

                break;
        }

        return ret;
    }


    /**
     * Shared exit path: cancels the countdown, hides the keyboard using whichever input has focus,
     * then finishes with the zoom animation.
     */
    private void close() {

        // A countdown still running would keep posting to this screen's button.
        if (mTimerTask != null) {
            mTimerTask.cancel(true);
            mTimerTask = null;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        boolean isInputActive = inputMethodManager.isActive();

        // One window token is enough to hide the keyboard; the focused phone field is used,
        // otherwise the code field.
        if (isInputActive) {
            if (mEtPhone.isFocused()) {
                inputMethodManager.hideSoftInputFromWindow(mEtPhone.getWindowToken(), 0);
            } else {
                inputMethodManager.hideSoftInputFromWindow(mEtVerifyCode.getWindowToken(), 0);
            }
        }

        finish();

        // Must come right after finish() to replace the default exit animation.
        overridePendingTransition(com.fenmefen.jrmobile.R.anim.zoomin, com.fenmefen.jrmobile.R.anim.zoomout);

    }


}
