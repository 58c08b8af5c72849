/*
 * An OkHttp CookieJar that keeps cookies in a PersistentCookieStore and is shared through one
 * static instance. init creates that instance once, and getInstance returns null until init has
 * run. OkHttp itself calls saveFromResponse and loadForRequest, while the saveCookies, getCookies,
 * getAllCookies and clearCookies methods let other code write raw Set-Cookie strings into the same
 * store, or read and clear it.
 */
package com.miriro.network.OkHttp3;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieManager implements CookieJar {
    private final PersistentCookieStore persistentCookieStore;
    private static CookieManager cookieManager;

    /**
     * Uses a check inside a lock so that concurrent first calls build only one manager, and later
     * calls keep the existing instance.
     */
    public static void init(Application application) {
        if (cookieManager == null) {
            synchronized (CookieManager.class) {
                if (cookieManager == null) {
                    cookieManager = new CookieManager(application);
                }
            }
        }
    }

    public static CookieManager getInstance() {
        return cookieManager;
    }

    private CookieManager(Context context) {
        persistentCookieStore = new PersistentCookieStore(context);
    }

    /**
     * Only the exact, case-sensitive key "Set-Cookie" is used. Each of its values is parsed
     * against url, and the batch goes to the store with a null url.
     */
    public void saveCookies(String url, Map<String, List<String>> headerMap) {
        Set<String> keys = headerMap.keySet();
        for (String key : keys) {
            if (key != null && key.equals("Set-Cookie")) {
                List<String> cookies = headerMap.get(key);
                List<Cookie> listCookie = new ArrayList<>();

                for (String cookie : cookies) {
                    HttpUrl httpUrl = HttpUrl.parse(url);
                    listCookie.add(Cookie.parse(httpUrl, cookie));
                }

                if (!cookies.isEmpty()) {
                    persistentCookieStore.add(null, listCookie);
                }
            }
        }
    }

    /**
     * Parses each raw header value against url and stores the whole list under that same parsed
     * url.
     */
    public void saveCookies(String url, List<String> cookies) {
        List<Cookie> listCookie = new ArrayList<>();

        for (String cookie : cookies) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            listCookie.add(Cookie.parse(httpUrl, cookie));
        }

        persistentCookieStore.add(HttpUrl.parse(url), listCookie);
    }

    /**
     * Joins the stored cookies for url as name=value pairs, each followed by ";". For example,
     * cookies a=1 and b=2 give "a=1;b=2;".
     */
    public String getCookies(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        List<Cookie> listCookie = persistentCookieStore.get(httpUrl);
        String cookies = "";

        for (Cookie cookie : listCookie) {
            cookies = cookies + cookie.name() + "=" + cookie.value() + ";";
        }

        if (!cookies.contains("")) {
            cookies = cookies.substring(0, cookies.length() - 2);
        }

        return cookies;
    }

    public HashMap<String, ConcurrentHashMap<String, Cookie>> getAllCookies() {
        return persistentCookieStore.getAll();
    }

    /**
     * The in-memory cookies are cleared first, and the result reflects only clearing the
     * persistent store.
     */
    public boolean clearCookies() {
        persistentCookieStore.clearCurrent();
        return persistentCookieStore.clearStore();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        persistentCookieStore.add(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return persistentCookieStore.get(url);
    }
}
