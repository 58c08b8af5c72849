/*
 * Keeps developer debug settings in shared preferences: two host lists (web and debug), each
 * stored as one JSON array string, a selected index for each list, and two on/off flags.
 * getWebHost and getDebugHost read a list and its index separately and return the chosen entry. A
 * caller must therefore save both the list and an index before a host can come back; with nothing
 * saved, the index defaults to -1 and the result is null.
 */
package com.fenmefen.weex.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.miriro.util.ListUtil;
import com.fenmefen.jrmobile.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DebugDataUtil {

    /* Web */

    @Nullable
    public static String getWebHost() {
        List<String> webHosts = getWebHosts();
        int index = getWebHostIndex();
        // The index is used only when it lies in 0..size-1: hosts ["a","b"] with index 1 give "b",
        // while index 2 or the default -1 give null.
        if (ListUtil.isNotEmpty(webHosts) && index > -1 && index < webHosts.size()) {
            return webHosts.get(index);
        }
        return null;
    }

    /* Debug */

    @Nullable
    public static String getDebugHost() {
        List<String> debugHosts = getDebugHosts();
        int index = getDebugHostIndex();
        if (ListUtil.isNotEmpty(debugHosts) && index > -1 && index < debugHosts.size()) {
            return debugHosts.get(index);
        }
        return null;
    }

    /* 常用方法 */

    public static boolean saveWebHostIndex(int index) {
        return SharedPreferenceUtil.putInt("webHostIndex", index);
    }

    public static int getWebHostIndex() {
        return SharedPreferenceUtil.getInt("webHostIndex", -1);
    }

    /**
     * Throws NullPointerException on a null list; an empty list saves the text "[]", which
     * getWebHosts later reads back as an empty list rather than null.
     */
    public static boolean saveWebHosts(List<String> webIps) {
        JSONArray array = new JSONArray();
        for (String ip : webIps) {
            array.put(ip);
        }
        return SharedPreferenceUtil.putString("webHosts", array.toString());
    }

    public static List<String> getWebHosts() {
        String strHosts = SharedPreferenceUtil.getString("webHosts", null);
        List<String> webHosts = new ArrayList<>();
        // Returns null, not an empty list, when nothing is saved or the text does not parse as a
        // JSON array; each element is turned into text with toString, so a JSON null entry becomes
        // "null".
        if (!TextUtils.isEmpty(strHosts)) {
            try {
                JSONArray array = new JSONArray(strHosts);
                for (int i = 0; i < array.length(); i++) {
                    webHosts.add(array.get(i).toString());
                }
                return webHosts;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean saveDebugHostIndex(int index) {
        return SharedPreferenceUtil.putInt("debugHostIndex", index);
    }

    public static int getDebugHostIndex() {
        return SharedPreferenceUtil.getInt("debugHostIndex", -1);
    }

    /**
     * Stores under "debugHosts", the key getDebugHosts reads, in the same JSON array format as
     * saveWebHosts.
     */
    public static boolean saveDebugHost(List<String> debugHosts) {
        JSONArray array = new JSONArray();
        for (String host : debugHosts) {
            array.put(host);
        }
        return SharedPreferenceUtil.putString("debugHosts", array.toString());
    }

    public static List<String> getDebugHosts() {
        String strHosts = SharedPreferenceUtil.getString("debugHosts", null);
        List<String> debugHosts = new ArrayList<>();
        if (!TextUtils.isEmpty(strHosts)) {
            try {
                JSONArray array = new JSONArray(strHosts);
                for (int i = 0; i < array.length(); i++) {
                    debugHosts.add(array.get(i).toString());
                }
                return debugHosts;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Both flags default to false when never saved; WeexUtil switches isWeexDebug back off when no
     * debug host is selected.
     */
    public static boolean isWeexDebug() {
        return SharedPreferenceUtil.getBoolean("isWeexDebug", false);
    }

    public static boolean setWeexDebug(boolean isWeexDebug) {
        return SharedPreferenceUtil.putBoolean("isWeexDebug", isWeexDebug);
    }

    public static boolean isWebJS() {
        return SharedPreferenceUtil.getBoolean("isWebJS", false);
    }

    public static boolean setWebJS(boolean isWebJS) {
        return SharedPreferenceUtil.putBoolean("isWebJS", isWebJS);
    }

}
