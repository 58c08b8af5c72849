/*
 * Wraps the platform AlertDialog with the custom dialog_alert layout and chainable setters. show()
 * must be called first, because it creates the dialog, puts in the layout, finds every view and
 * hides the message, input row and both buttons. Each setter after that fills one part and makes
 * it visible. dismiss() hides the soft keyboard when the input field has it and then closes the
 * dialog.
 */
package com.fenmefen.jrmobile.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmefen.jrmobile.R;

public class AlertDialog {

    /**
     * These views come from R.layout.dialog_alert and stay null until show() looks them up.
     */
    protected TextView mTitleText;
    protected TextView mMsgText;
    protected EditText mInputText;
    protected Button mBtnConfirm;
    protected Button mBtnCancel;
    protected Activity mActivity;

    /**
     * Kept in a field so that show() can apply it to each newly created dialog. By default the
     * Back key does not close the dialog.
     */
    protected boolean mCancelable = false;
    protected android.app.AlertDialog mDialog;
    protected LinearLayout mInputTextLayout;

    /**
     * Only stores the activity. No dialog or view exists until show() runs.
     */
    public AlertDialog(Activity context) {
        mActivity = context;
    }

    /**
     * 设置标题
     *
     * @param strTitle
     */
    public AlertDialog setTitle(String strTitle) {
        if (mTitleText != null) {
            mTitleText.setText(strTitle);
        }
        mTitleText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 设置正文
     *
     * @param strMsg
     */
    public AlertDialog setMessage(String strMsg) {
        if (mMsgText != null) {
            mMsgText.setText(strMsg);
        }
        mMsgText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 设置输入框
     *
     * @param strHint
     */
    public AlertDialog showInputText(String strHint) {
        // The input row becomes visible, and focus is requested now and again later.
        if (mInputText != null) {
            mInputText.setHint(strHint);
        }
        mInputTextLayout.setVisibility(View.VISIBLE);
        mInputText.requestFocus();
        // Posted on the activity's decor view with a 100 ms delay. The posted code asks for focus
        // once more and then asks the input method to show the keyboard. SHOW_FORCED requests the
        // keyboard without the user touching the field.
        mActivity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputText.requestFocus();
                InputMethodManager imm = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mInputText,
                        InputMethodManager.SHOW_FORCED);
            }
        }, 100);

        return this;
    }

    /**
     * 获取输入框内容
     *
     * @return
     */
    public String getInputString() {
        // Returns the text currently in the single-line input field. If the field is empty, the
        // result is an empty string.
        return mInputText.getText().toString();
    }

    /**
     * 设置确定按钮
     *
     * @param strConfirm
     * @param listenerOnClick
     */
    public AlertDialog setConfirmButton(String strConfirm,
                                                 View.OnClickListener listenerOnClick) {
        // The listener is set on the bare Button, so a click does not close the dialog unless the
        // listener calls dismiss(). A null listener leaves any earlier listener in place, and the
        // button still becomes visible.
        if (mBtnConfirm != null) {
            mBtnConfirm.setText(strConfirm);
            if (listenerOnClick != null) {
                mBtnConfirm.setOnClickListener(listenerOnClick);
            }
            mBtnConfirm.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 设置取消按钮
     *
     * @param strCancel
     * @param listenerOnClick
     */
    public AlertDialog setCancelButton(String strCancel,
                                                View.OnClickListener listenerOnClick) {
        if (mBtnCancel != null) {
            mBtnCancel.setText(strCancel);
            if (listenerOnClick != null) {
                mBtnCancel.setOnClickListener(listenerOnClick);
            }
            mBtnCancel.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 设置是否可以按"Back"取消
     *
     * @param isCancelable
     */
    public AlertDialog setCancelable(boolean isCancelable) {
        // Stores the flag and applies it to the live dialog, which exists only after show().
        mCancelable = isCancelable;
        mDialog.setCancelable(mCancelable);
        return this;
    }

    public AlertDialog show() {
        // Each call builds a new dialog and finds its views again, so text set before this call
        // does not carry over.
        mDialog = new android.app.AlertDialog.Builder(mActivity).create();
        mDialog.show();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside the dialog bring up the soft
        // keyboard.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        Window dialogWindow = mDialog.getWindow();
        // The custom layout replaces the window content after show(), so the views below are
        // looked up in the window that is on screen.
        dialogWindow.setContentView(R.layout.dialog_alert);
        mTitleText = (TextView) dialogWindow.findViewById(R.id.alert_dialog_title);
        mMsgText = (TextView) dialogWindow.findViewById(R.id.alert_dialog_message);
        mInputText = (EditText) dialogWindow.findViewById(R.id.alert_dialog_text);
        mBtnConfirm = (Button) dialogWindow.findViewById(R.id.alert_dialog_btn_confirm);
        mBtnCancel = (Button) dialogWindow.findViewById(R.id.alert_dialog_btn_cancel);
        mInputTextLayout = (LinearLayout) dialogWindow.findViewById(R.id.alert_dialog_text_ll);

        // Starting state: only the title is visible. Each optional part appears when its setter is
        // called.
        mDialog.setCancelable(mCancelable);
        mInputText.setSingleLine();
        mTitleText.setVisibility(View.VISIBLE);
        mMsgText.setVisibility(View.GONE);
        mInputTextLayout.setVisibility(View.GONE);
        mBtnConfirm.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);
        return this;
    }

    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        // The keyboard is hidden only while the input method is active and the input field has
        // focus.
        if (isOpen && mInputText.isFocused()) {
            imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);
        }
        mDialog.dismiss();
    }
}
