/*
 * Opens the camera app to write a photo into one fixed file; the result comes back to the
 * activity's onActivityResult with requestCode, and each shot overwrites the last.
 */
package com.fenmefen.jrmobile.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class PhotoUtils {

    /**
     * 拍照, saved to <external storage>/xuelele.jpg, where BaseWebActivity reads it back.
     */
    public static void startCamera(Activity activity, int requestCode) {
        File file = new File(Environment.getExternalStorageDirectory(), "xuelele.jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write through the content Uri it was given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
