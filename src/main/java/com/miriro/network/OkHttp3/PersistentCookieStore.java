/*
 * Keeps OkHttp cookies in a two-level map, by domain and then by name, and mirrors each cookie in
 * a private preference file under the key "domain|name", holding the cookie's text form. The
 * constructor rebuilds the map from that file. add writes to both places. get returns the cookies
 * that match a URL and prunes expired ones from both.
 */
package com.miriro.network.OkHttp3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept in memory by domain and name, and saved to a preference file so they survive a
 * restart. Expired cookies are dropped when read.
 */
public class PersistentCookieStore {
    private static final String COOKIE_PREFS = "cookie_prefs";
    /**
     * The outer key is the domain and the inner key is the cookie name, so a new cookie with the
     * same domain and name replaces the old one.
     */
    private final HashMap<String, ConcurrentHashMap<String, Cookie>> cookies = new HashMap<>();
    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            // Keys have the form domain|name, as written by add, so the text before the first bar
            // is the domain.
            String domain = entry.getKey().substring(0, entry.getKey().indexOf('|'));
            HttpUrl url = HttpUrl.parse("http://" + domain + "/");
            // Cookie.parse needs a URL, so one is built from the saved domain. Entries that fail
            // to parse are skipped and stay in the file.
            Cookie cookie = url == null ? null : Cookie.parse(url, (String) entry.getValue());
            if (cookie != null) {
                put(cookie);
            }
        }
    }

    /**
     * The url is not needed: each cookie is filed under its own domain. Null entries are skipped.
     */
    public synchronized void add(HttpUrl url, List<Cookie> cookieList) {
        SharedPreferences.Editor editor = cookiePrefs.edit();
        for (Cookie cookie : cookieList) {
            if (cookie != null) {
                put(cookie);
                editor.putString(cookie.domain() + "|" + cookie.name(), cookie.toString());
            }
        }
        // commit writes synchronously, so the cookies are on disk before the method returns.
        editor.commit();
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (ConcurrentHashMap<String, Cookie> domainCookies : cookies.values()) {
            for (Cookie cookie : domainCookies.values()) {
                // Expired cookies are removed from memory and from the file only here, so they
                // stay stored until the next get call.
                if (cookie.expiresAt() < now) {
                    domainCookies.remove(cookie.name());
                    cookiePrefs.edit().remove(cookie.domain() + "|" + cookie.name()).commit();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    public synchronized HashMap<String, ConcurrentHashMap<String, Cookie>> getAll() {
        return cookies;
    }

    /**
     * Empties only the in-memory map. The preference file still holds the cookies, so a new store
     * would load them again.
     */
    public synchronized void clearCurrent() {
        cookies.clear();
    }

    /**
     * Empties only the file and leaves the in-memory map untouched. Returns the result of commit.
     */
    public synchronized boolean clearStore() {
        return cookiePrefs.edit().clear().commit();
    }

    private void put(Cookie cookie) {
        ConcurrentHashMap<String, Cookie> domainCookies = cookies.get(cookie.domain());
        if (domainCookies == null) {
            domainCookies = new ConcurrentHashMap<>();
            cookies.put(cookie.domain(), domainCookies);
        }
        domainCookies.put(cookie.name(), cookie);
    }
}
