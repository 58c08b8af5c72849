/*
 * Measures and empties the app's internal and external cache folders by walking each tree
 * recursively, and turns the byte total into a short human-readable size.
 */
package com.miriro.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清除: the app's internal and external cache folders.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    /**
     * Returns whether every cached file was deleted.
     */
    public static boolean clearAllCache(Context context) {
        boolean internal = deleteContents(context.getCacheDir());
        // Both folders are always cleared. The internal call runs on its own line, and the
        // external call stands to the left of &&, so neither call is skipped by short-circuiting.
        return deleteContents(context.getExternalCacheDir()) && internal;
    }

    private static long getFolderSize(File file) {
        // A missing folder, such as an absent external cache, counts as zero bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Empties the folder but keeps the folder itself. A null folder or a listing that returns null
     * counts as success.
     */
    private static boolean deleteContents(File dir) {
        boolean deleted = true;
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // A directory must be emptied before delete can remove it.
                if (child.isDirectory()) {
                    deleted &= deleteContents(child);
                }
                deleted &= child.delete();
            }
        }
        return deleted;
    }

    /**
     * 格式化单位, one decimal: 12595 gives "12.3KB", under 1 KB gives "0K".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        // Example: 5,368,709,120 bytes is 5,242,880 KB. Two divisions by 1024 give 5.0 with the
        // unit GB. TB is the last unit, so larger sizes keep counting in TB.
        while (kiloByte >= 1024 && unit < units.length - 1) {
            kiloByte /= 1024;
            unit++;
        }
        return new BigDecimal(kiloByte).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
