/*
 * Shows short toasts through one static Toast, changing its text instead of queuing new toasts.
 */
package com.fenmefen.jrmobile.view;

import android.content.Context;
import android.widget.Toast;

/**
 * One Toast shared by all calls, so a new message replaces the one on screen.
 */
public class CustomToast {
    private static Toast mToast;

    public static void showToast(Context context, String message) {
        if (mToast == null) {
            // The application context keeps the static Toast from holding an activity alive.
            mToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }
}
