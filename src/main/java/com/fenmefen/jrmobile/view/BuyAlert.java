/*
 * Shows a purchase dialog with a message and an amount, offering a WeChat payment and a
 * phone-credit payment. onCreate inflates alert_buy_course, sets the width to 80% of the screen
 * and reads the "isLogin" preference. If the user is logged in, the phone and code row is hidden;
 * if not, that row and a login action are shown. Each click is checked against the same login flag
 * and the phone and code fields before it is passed to the ClickListenerInterface set by the
 * caller.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.util.PhoneUtil;
import com.fenmefen.jrmobile.util.SharedPreferenceUtil;

public class BuyAlert extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Receives every accepted action. It must be set before the dialog can be clicked, because
     * onClick calls it without a null check.
     */
    private ClickListenerInterface clickListenerInterface;

    private EditText etLoginPhone;
    private EditText etCaptcha;
    private String message;
    private String money;

    /**
     * These are the caller's handlers. The dialog only checks input and chooses which handler to
     * call.
     */
    public interface ClickListenerInterface {

        void buyWeixin();

        void buyTelFare();

        void buyToLogin();

        void buyGetCode();

    }

    /**
     * The message and amount are only stored here. They are written into their TextViews when
     * onCreate runs init().
     */
    public BuyAlert(Context context, int themeResId, String message, String money) {
        super(context, themeResId);
        this.context = context;
        this.message = message;
        this.money = money;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void setClickListenerInterface(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Builds the views. The login flag is read only here, so the visible rows do not change while
     * the dialog stays open.
     */
    private void init() {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.alert_buy_course, null);
        setContentView(view);

        etLoginPhone = (EditText) view.findViewById(R.id.buy_phone_et);
        etCaptcha = (EditText) view.findViewById(R.id.buy_captcha_et);
        TextView tvMessage = (TextView) view.findViewById(R.id.buy_message_tv);
        TextView tvMoney = (TextView) view.findViewById(R.id.buy_money_tv);
        TextView tvBuyWeixin = (TextView) view.findViewById(R.id.buy_weixin_tv);
        TextView tvBuyTelFare = (TextView) view.findViewById(R.id.buy_tel_fare_tv);
        TextView tvGetCaptcha = (TextView) view.findViewById(R.id.buy_get_captcha_tv);
        TextView tvBuyLogin = (TextView) view.findViewById(R.id.buy_to_login_tv);
        TextView tvFareRemark = (TextView) view.findViewById(R.id.fare_remark_tv);
        LinearLayout notLoginLl = (LinearLayout) view.findViewById(R.id.not_login_ll);

        tvMessage.setText(message);
        tvMoney.setText(money);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Width is 80% of the screen width in pixels, cut down to an int; for example 1080 px
        // gives 864 px.
        lp.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);

        tvBuyLogin.setOnClickListener(this);
        tvBuyWeixin.setOnClickListener(this);
        tvBuyTelFare.setOnClickListener(this);
        tvGetCaptcha.setOnClickListener(this);

        // Logged-in users see the phone-credit remark. Logged-out users see the phone and code row
        // and the login button instead.
        if (SharedPreferenceUtil.getBoolean("isLogin", false)) {
            notLoginLl.setVisibility(View.GONE);
            tvFareRemark.setVisibility(View.VISIBLE);
            tvBuyLogin.setVisibility(View.GONE);
        } else {
            notLoginLl.setVisibility(View.VISIBLE);
            tvFareRemark.setVisibility(View.GONE);
            tvBuyLogin.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_to_login_tv:
                clickListenerInterface.buyToLogin();
                break;
            case R.id.buy_get_captcha_tv:
                // A code is requested only after PhoneUtil.isMobileNO accepts the typed phone
                // number. Otherwise a toast asks for a valid number.
                if (PhoneUtil.isMobileNO(etLoginPhone.getText().toString())) {
                    clickListenerInterface.buyGetCode();
                } else {
                    CustomToast.showToast(context, "请输入正确的手机号");
                }
                break;
            case R.id.buy_weixin_tv:
                // Logged-in users pay at once. Logged-out users first need a valid phone number
                // and a non-empty code, and the phone is checked before the code.
                if (SharedPreferenceUtil.getBoolean("isLogin", false)) {
                    clickListenerInterface.buyWeixin();
                } else {
                    if (PhoneUtil.isMobileNO(etLoginPhone.getText().toString())) {
                        if (TextUtils.isEmpty(etCaptcha.getText())) {
                            CustomToast.showToast(context, "请输入验证码");
                        } else {
                            clickListenerInterface.buyWeixin();
                        }
                    } else {
                        CustomToast.showToast(context, "请输入正确的手机号");
                    }
                }
                break;
            case R.id.buy_tel_fare_tv:
                // Applies the same login, phone and code checks as the WeChat case, then calls
                // buyTelFare.
                if (SharedPreferenceUtil.getBoolean("isLogin", false)) {
                    clickListenerInterface.buyTelFare();
                } else {
                    if (PhoneUtil.isMobileNO(etLoginPhone.getText().toString())) {
                        if (TextUtils.isEmpty(etCaptcha.getText())) {
                            CustomToast.showToast(context, "请输入验证码");
                        } else {
                            clickListenerInterface.buyTelFare();
                        }
                    } else {
                        CustomToast.showToast(context, "请输入正确的手机号");
                    }
                }

                break;
        }
    }

}
