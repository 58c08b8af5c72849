/*
 * Binds LoginSelectorActivity's views. The constructor looks up the two inputs, two layouts and
 * four buttons in source and writes them into the target's fields. Each button gets a debouncing
 * listener that forwards to target.onClick. The four button views are also kept here so unbind can
 * detach their listeners. unbind nulls every field and listener, and may run only once.
 */
package com.fenmefen.jrmobile.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenmefen.jrmobile.R;

/**
 * ButterKnife binding for LoginSelectorActivity, written by hand in the form the annotation
 * processor gives: it looks up the bound views and routes the four button clicks to
 * target.onClick; unbind undoes this.
 */
public class LoginSelectorActivity_ViewBinding<T extends LoginSelectorActivity> implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the binding as already cleared.
   */
  protected T target;

  /**
   * Kept for the same reason as the three fields below: the target's fields are nulled in unbind,
   * so the listener must be removed through this reference.
   */
  private View viewGetVerifyCode;

  private View viewPhoneLogin;

  private View viewWechatLogin;

  private View viewGlance;

  /**
   * Every lookup is required. A missing id makes Utils throw with the quoted field name in the
   * message, so the layout must contain all eight views.
   */
  @UiThread
  public LoginSelectorActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.login_et_phone, "field 'mEtPhone'", EditText.class);
    target.mEtVerifyCode = Utils.findRequiredViewAsType(source, R.id.login_et_verifyCode, "field 'mEtVerifyCode'", EditText.class);
    // One lookup serves both the cast field and the click listener, and the same local view
    // variable is reused for the next three buttons.
    View view = Utils.findRequiredView(source, R.id.login_btn_getVerifyCode, "field 'mBtnGetVerifyCode' and method 'onClick'");
    target.mBtnGetVerifyCode = Utils.castView(view, R.id.login_btn_getVerifyCode, "field 'mBtnGetVerifyCode'", TextView.class);
    viewGetVerifyCode = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap does not reach onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.loginSelector_btn_phone_login, "field 'mBtnPhoneLogin' and method 'onClick'");
    target.mBtnPhoneLogin = Utils.castView(view, R.id.loginSelector_btn_phone_login, "field 'mBtnPhoneLogin'", Button.class);
    viewPhoneLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.loginSelector_btn_wechat_login, "field 'mBtnWechatLogin' and method 'onClick'");
    target.mBtnWechatLogin = Utils.castView(view, R.id.loginSelector_btn_wechat_login, "field 'mBtnWechatLogin'", TextView.class);
    viewWechatLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.loginSelector_btn_glance, "field 'mBtnGlance' and method 'onClick'");
    target.mBtnGlance = Utils.castView(view, R.id.loginSelector_btn_glance, "field 'mBtnGlance'", TextView.class);
    viewGlance = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.originLl = Utils.findRequiredViewAsType(source, R.id.origin_login_ll, "field 'originLl'", LinearLayout.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.activity_main, "field 'linearLayout'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    // Copied to a local so the null check and all the clearing work on the same reference.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtPhone = null;
    target.mEtVerifyCode = null;
    target.mBtnGetVerifyCode = null;
    target.mBtnPhoneLogin = null;
    target.mBtnWechatLogin = null;
    target.mBtnGlance = null;
    target.originLl = null;
    target.linearLayout = null;

    viewGetVerifyCode.setOnClickListener(null);
    viewGetVerifyCode = null;
    viewPhoneLogin.setOnClickListener(null);
    viewPhoneLogin = null;
    viewWechatLogin.setOnClickListener(null);
    viewWechatLogin = null;
    viewGlance.setOnClickListener(null);
    viewGlance = null;

    // Nulled last, so any later call to unbind fails at the check above.
    this.target = null;
  }
}
