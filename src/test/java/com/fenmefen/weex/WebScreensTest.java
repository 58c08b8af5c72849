/*
 * Opens the plain WebView screens with intent extras and checks which URL each loads into its
 * content WebView. CancelPayActivity is also given options that are not JSON and must stay open
 * without loading anything. ThirdPayActivity must finish with a result once its WebView starts a
 * page under the resUrl from its options.
 */
package com.fenmefen.weex;

import static com.fenmefen.weex.WeexScreens.content;
import static com.fenmefen.weex.WeexScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmefen.AppTestBase;
import com.fenmefen.weex.activity.CancelPayActivity;
import com.fenmefen.weex.activity.ThirdPayActivity;
import com.fenmefen.weex.activity.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;

/** The plain web screens. */
public class WebScreensTest extends AppTestBase {

    /**
     * The screen's content view is cast to WebView, which returns the last loaded URL, or null
     * when nothing was loaded.
     */
    private static String loaded(Activity screen) {
        return shadowOf((WebView) content(screen)).getLastLoadedUrl();
    }

    @Test
    public void webViewScreenShowsUrl() {
        assertEquals("http://h/page.html", loaded(open(WebViewActivity.class, "url", "http://h/page.html")));
    }

    @Test
    public void cancelPayLoadsCancelUrlAndBearsBadOptions() {
        assertEquals("http://h/cancel", loaded(open(CancelPayActivity.class,
                "options", "{\"cancelUrl\":\"http://h/cancel\",\"resUrl\":\"http://h/res\"}")));
        // With unparseable options, no URL is loaded and the screen keeps running instead of
        // finishing.
        Activity bad = open(CancelPayActivity.class, "options", "not json");
        assertNull(loaded(bad));
        assertTrue(!bad.isFinishing());
    }

    @Test
    public void thirdPayFinishesWithResultWhenPageReachesResUrl() throws Exception {
        Activity pay = open(ThirdPayActivity.class,
                "options", "{\"payUrl\":\"http://h/pay\",\"resUrl\":\"http://h/done\"}");
        WebView web = (WebView) content(pay);
        assertEquals("http://h/pay", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An unrelated page leaves the screen open. A URL that extends resUrl with a query
        // finishes it with RESULT_OK and a JSON "result" extra holding the full URL.
        client.onPageStarted(web, "http://h/other", null);
        assertTrue(!pay.isFinishing());
        client.onPageStarted(web, "http://h/done?order=7", null);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("http://h/done?order=7",
                new JSONObject(shadowOf(pay).getResultIntent().getStringExtra("result")).getString("url"));
    }
}
