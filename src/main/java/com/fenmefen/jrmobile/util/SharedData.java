/*
 * Names the preference file that SharedPreferenceUtil opens, plus one more key.
 */
package com.fenmefen.jrmobile.util;

public class SharedData {
    public static final String HISTORY_FILE_NAME = "history";

    public static final String KEY_HTML_VERSION = "htmlVersion";
}
