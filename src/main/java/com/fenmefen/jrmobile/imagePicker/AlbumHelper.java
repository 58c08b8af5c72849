/*
 * Groups the external MediaStore images into albums by bucket id. getHelper returns the one shared
 * instance. init must be called with a Context first to obtain the ContentResolver. getTmpList
 * then reads every image row and builds one ImageBucket per bucket.
 */
package com.fenmefen.jrmobile.imagePicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册帮助类: the MediaStore images grouped into buckets (albums), in the order they are found.
 */
public class AlbumHelper {
    private static AlbumHelper instance;
    /**
     * Null until init runs; calling getTmpList before init throws NullPointerException.
     */
    private ContentResolver cr;

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        cr = context.getContentResolver();
    }

    public List<ImageBucket> getTmpList() {
        // Maps each bucket id to its ImageBucket so later rows join the existing bucket.
        // LinkedHashMap keeps the buckets in first-seen order.
        Map<String, ImageBucket> buckets = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        // No selection or sort order is given, so every external image comes back in the
        // provider's default order. A null cursor yields an empty list.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                ImageBucket bucket = buckets.get(bucketId);
                // The first row of a bucket fixes its display name. For example, rows with bucket
                // ids A, B, A give two buckets, with A counting 2.
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    bucket.imageList = new ArrayList<>();
                    buckets.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                item.imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                // The full image path doubles as the thumbnail path; no separate thumbnail is
                // looked up.
                item.thumbnailPath = item.imagePath;
                bucket.imageList.add(item);
                bucket.count++;
            }
            cursor.close();
        }
        // Returns a new list of the buckets, so the caller can change it without touching the map.
        return new ArrayList<>(buckets.values());
    }
}
