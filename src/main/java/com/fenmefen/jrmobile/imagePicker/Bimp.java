/*
 * Static selection state shared by the image picker screens, plus a decoder that downsamples a
 * file for preview. Every screen that reads drr or bmp sees the same lists.
 */
package com.fenmefen.jrmobile.imagePicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片: drr holds the chosen paths, bmp their decoded previews.
 */
public class Bimp {
    public static int max = 0;
    public static boolean act_bool = true;
    public static List<Bitmap> bmp = new ArrayList<>();
    public static List<String> drr = new ArrayList<>();

    /**
     * Decodes the file scaled down by powers of two until both sides fit in 1000 px.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before the real decode.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("cannot decode " + path);
        }
        int sampleSize = 1;
        // Example: a 4000x3000 image tries 2 (2000x1500) and then 4 (1000x750). It stops at 4,
        // because 1000 is not above the limit.
        while (options.outWidth / sampleSize > 1000 || options.outHeight / sampleSize > 1000) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        return bitmap;
    }
}
