/*
 * Dialog that shows a phone number and a count and offers a consult action. The constructor keeps
 * the values, onCreate inflates the layout, fills the two text views and sizes the window, and a
 * click on the consult view calls the listener set through setClickListenerInterface.
 */
package com.fenmefen.jrmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenmefen.jrmobile.R;

/**
 * 报名信息: shows the phone and the count; the consult button calls the listener.
 */
public class RegistInfo extends Dialog implements View.OnClickListener {

    private Context context;
    private ClickListenerInterface clickListenerInterface;
    private String phone;
    private String count;

    /**
     * Gets the consult click; the dialog does not dismiss itself.
     */
    public interface ClickListenerInterface {

        void doConsult();
    }

    /**
     * themeResId picks the dialog style; phone and count are shown as given.
     */
    public RegistInfo(Context context, int themeResId, String phone, String count) {
        super(context, themeResId);
        this.context = context;
        this.phone = phone;
        this.count = count;
    }

    /**
     * Set before the dialog is shown, since onClick calls it directly.
     */
    public void setClickListenerInterface(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the layout's root size is not applied; the width is set on
        // the window below.
        View view = LayoutInflater.from(context).inflate(R.layout.alert_regist_info, null);
        setContentView(view);

        ((TextView) view.findViewById(R.id.regist_phone_tv)).setText(phone);
        ((TextView) view.findViewById(R.id.regist_count_tv)).setText(count);
        view.findViewById(R.id.regist_consult_tv).setOnClickListener(this);

        // The window is sized after setContentView; e.g. a 1080 px wide screen gives a 864 px
        // dialog.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Only the consult view has this listener; the id check keeps other views out.
        if (v.getId() == R.id.regist_consult_tv) {
            clickListenerInterface.doConsult();
        }
    }
}
