/*
 * Shows a two-item list dialog on request. The first item rebuilds the Weex view passed to the
 * constructor, and the second opens the debug settings screen.
 */
package com.fenmefen.weex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenmefen.weex.activity.DebugSettingActivity;

/**
 * 调试按钮: offers to refresh the page or open the debug settings.
 */
public class WeexDebugButton extends Button {
    private WeexView mWeexView;

    public WeexDebugButton(Context context, WeexView weexView) {
        super(context);
        mWeexView = weexView;
    }

    /**
     * The constructor sets no click listener, so whoever owns the button must call this to show
     * the dialog.
     */
    public void showChoice() {
        new MaterialDialog.Builder(getContext())
                .items("刷新页面", "调试设置")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Position follows the item order above: 0 is the refresh entry and any
                        // other index is the settings entry.
                        if (position == 0) {
                            mWeexView.recreate();
                        } else {
                            getContext().startActivity(new Intent(getContext(), DebugSettingActivity.class));
                        }
                    }
                })
                .show();
    }
}
