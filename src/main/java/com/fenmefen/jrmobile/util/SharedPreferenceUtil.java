/*
 * Wraps a single process-wide SharedPreferences file, named through SharedData, behind static
 * getters and setters. init must be called first; until then every method throws
 * NullPointerException on the null fields. Each put goes through one shared Editor and commits
 * synchronously, returning whether the write reached storage.
 */
package com.fenmefen.jrmobile.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    public static final String HISTORY_SP_NAME = SharedData.HISTORY_FILE_NAME;
    static SharedPreferences mSharedPerferences;
    static SharedPreferences.Editor mEditor;

    public static void init(Context context) {
        // Only the first call opens the file; later calls keep the existing instance, even when
        // they pass another Context.
        if (mSharedPerferences == null) {
            mSharedPerferences = context.getSharedPreferences(HISTORY_SP_NAME, Context.MODE_PRIVATE);
            mEditor = mSharedPerferences.edit();
        }
    }

    public static boolean putString(String key, String value) {
        // A null value removes the key, which LoginDataUtil.clearInfo relies on.
        mEditor.putString(key, value);
        return mEditor.commit();
    }

    public static boolean putInt(String key, int value) {
        mEditor.putInt(key, value);
        return mEditor.commit();
    }

    public static boolean putLong(String key, long value) {
        mEditor.putLong(key, value);
        return mEditor.commit();
    }

    public static boolean putFloat(String key, float value) {
        mEditor.putFloat(key, value);
        return mEditor.commit();
    }

    public static boolean putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        return mEditor.commit();
    }

    public static String getString(String key, String defValue) {
        // Returns defValue when the key is absent; if the key holds a value of another type, the
        // getter throws ClassCastException.
        return mSharedPerferences.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return mSharedPerferences.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return mSharedPerferences.getLong(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return mSharedPerferences.getFloat(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return mSharedPerferences.getBoolean(key, defValue);
    }
}
