/*
 * Supplies the barcode capture screen that scanCode hands to IntentIntegrator, adding no behavior
 * beyond CaptureActivity.
 */
package com.fenmefen.jrmobile.activity.base;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Capture activity used by scanCode() in BaseWebActivity and BaseFragmentMainActivity.
 */
public class ScanActivity extends CaptureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
