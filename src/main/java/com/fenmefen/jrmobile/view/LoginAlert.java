/*
 * Shows a phone-number and verification-code login dialog built from alert_buy_login at 80% of the
 * screen width. Its two click targets check the typed phone number, and the login target also
 * checks for a code. Each click that passes is forwarded to the ClickListenerInterface set by the
 * caller, and each one that fails shows a toast.
 */
package com.fenmefen.jrmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.util.PhoneUtil;

public class LoginAlert extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Must be set before the user clicks, because onClick calls it without a null check.
     */
    private ClickListenerInterface clickListenerInterface;

    private EditText etLoginPhone;
    private EditText etCaptcha;
    private TextView tvGetCaptcha;
    private TextView tvWatchLogin;

    public interface ClickListenerInterface {

        void login();

        void loginGetCode();
    }


    /**
     * Stores the context. The layout is inflated later, in onCreate.
     */
    public LoginAlert(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setClickListenerInterface(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.alert_buy_login, null);
        setContentView(view);

        etLoginPhone = (EditText) view.findViewById(R.id.login_phone_et);
        etCaptcha = (EditText) view.findViewById(R.id.login_captcha_et);
        tvGetCaptcha = (TextView) view.findViewById(R.id.login_get_captcha_tv);
        tvWatchLogin = (TextView) view.findViewById(R.id.watch_login_tv);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Width is 80% of the screen width in pixels, cut down; for example 720 px gives 576 px.
        lp.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);

        tvGetCaptcha.setOnClickListener(this);
        tvWatchLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_get_captcha_tv:
                // loginGetCode is called only when PhoneUtil.isMobileNO accepts the typed number.
                if (PhoneUtil.isMobileNO(etLoginPhone.getText().toString())) {
                    clickListenerInterface.loginGetCode();
                } else {
                    CustomToast.showToast(context, "请输入正确的手机号");
                }
                break;
            case R.id.watch_login_tv:
                // The phone number is checked first, then a non-empty code. login() runs only when
                // both pass, and each failure shows its own toast.
                if (PhoneUtil.isMobileNO(etLoginPhone.getText().toString())) {
                    if (TextUtils.isEmpty(etCaptcha.getText())) {
                        CustomToast.showToast(context, "请输入验证码");
                    } else {
                        clickListenerInterface.login();
                    }
                } else {
                    CustomToast.showToast(context, "请输入正确的手机号");
                }
                break;
        }
    }

}
