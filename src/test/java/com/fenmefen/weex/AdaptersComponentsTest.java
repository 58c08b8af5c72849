/*
 * Runs the Weex image and HTTP adapters and the jr-video and jr-rich-web components against a real
 * BaseWebActivity opened on the "all.js" bundle. Robolectric shadows expose what the views loaded,
 * and a MockWebServer stands in for the network. Reflection reaches private fields and listeners
 * that the public API does not expose. Background work is awaited either by idling the main looper
 * or with waitFor. Weex events fired by the components are read back in order from weexLog.
 */
package com.fenmefen.weex;

import static com.fenmefen.weex.WeexScreens.open;
import static com.fenmefen.weex.WeexScreens.weex;
import static com.fenmefen.weex.WeexScreens.weexLog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.*;

import com.fenmefen.AppTestBase;
import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.activity.base.BaseWebActivity;
import com.fenmefen.weex.WeexScreens.Calls;
import com.fenmefen.weex.adapter.HttpAdapter;
import com.fenmefen.weex.adapter.image.ImageAdapter;
import com.fenmefen.weex.ui.compoment.*;
import com.fenmefen.weex.ui.view.JRWXWebView;
import com.miriro.network.OkHttp3.CookieManager;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.*;
import com.taobao.weex.dom.WXDomObject;

import java.lang.reflect.*;
import java.util.*;

import okhttp3.mockwebserver.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

/** The Weex image and http adapters and the jr-video and jr-rich-web components. */
public class AdaptersComponentsTest extends AppTestBase {
    /**
     * JUnit builds a new instance for every test method, so each test gets a freshly opened screen
     * whose Weex instance the components below attach to.
     */
    private final BaseWebActivity page = open(BaseWebActivity.class, "html", "all.js");

    /**
     * getDeclaredField only finds fields declared directly on the given class, not inherited ones,
     * so callers must pass the exact declaring class, as the VideoView lookup does.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void imageAdapterLoadsOnUiThreadOnlyIntoSizedViews() throws Exception {
        ImageView loose = new ImageView(page);
        loose.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView sized = new ImageView(page);
        sized.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        WXImageStrategy strategy = new WXImageStrategy();
        strategy.placeHolder = "file:///local/ic_launcher.png";
        new ImageAdapter().setImage("http://h/a.png", loose, null, strategy);
        new ImageAdapter().setImage("", sized, null, strategy);
        // Nothing is attached yet, so the adapter posts the load to the main looper instead of
        // starting it inline; the tag appears only after idle().
        assertNull(sized.getTag());
        shadowOf(Looper.getMainLooper()).idle();
        // The wrap-content view never gets a request even though its url is non-empty, because
        // only views with a fixed size are loaded into.
        assertNull(loose.getTag());
        Object request = sized.getTag(); // Glide keeps its request on the target view
        assertEquals(R.drawable.ic_launcher, field(request.getClass(), "model").get(request));
        waitFor(() -> sized.getDrawable() != null); // decoded off the UI thread from the resource's file descriptor
        assertNotNull(sized.getDrawable());

        // The same name without an extension must resolve to the same resource id.
        strategy.placeHolder = "file:///local/ic_launcher";
        new ImageAdapter().setImage("", sized, null, strategy);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_launcher, field(sized.getTag().getClass(), "model").get(sized.getTag()));
    }

    /**
     * The adapter calls back off the test thread while waitFor polls, so the captured values are
     * volatile to make them visible to the test.
     */
    private static class Answer implements IWXHttpAdapter.OnHttpListener {
        volatile Map<String, List<String>> headers;
        volatile WXResponse response;

        public void onHttpStart() {}
        public void onHeadersReceived(int code, Map<String, List<String>> headers) { this.headers = headers; }
        public void onHttpUploadProgress(int progress) {}
        public void onHttpResponseProgress(int length) {}
        public void onHttpFinish(WXResponse response) { this.response = response; }
    }

    /**
     * This posts "a=1" as the body; the test below shows that paramMap entries travel as request
     * headers. It blocks until onHttpFinish has stored a response.
     */
    private static Answer send(String url) throws InterruptedException {
        WXRequest request = new WXRequest();
        request.url = url;
        request.method = "POST";
        request.body = "a=1";
        request.paramMap = Map.of("X-Page", "all");
        Answer answer = new Answer();
        new HttpAdapter().sendRequest(request, answer);
        waitFor(() -> answer.response != null);
        return answer;
    }

    @Test
    public void httpAdapterSendsRequestWithCookiesAndReportsAnswers() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Responses are served in queue order: the first send gets 200 with an X-Answer
            // header, the second gets 500, and later sends are disconnected right after the
            // request.
            server.enqueue(new MockResponse().setHeader("X-Answer", "yes").setBody("bundle"));
            server.enqueue(new MockResponse().setResponseCode(500));
            for (int i = 0; i < 3; i++) {
                server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
            }
            String url = server.url("/app/view/all.js").toString();
            // The cookie is stored for the server URL in advance, so the adapter's request must
            // carry it as the Cookie header.
            CookieManager.getInstance().saveCookies(url, List.of("sid=abc"));

            Answer ok = send(url);
            RecordedRequest sent = server.takeRequest();
            assertEquals("POST", sent.getMethod());
            assertEquals("all", sent.getHeader("X-Page"));
            assertEquals("sid=abc", sent.getHeader("Cookie"));
            assertEquals("a=1", sent.getBody().readUtf8());
            assertEquals(List.of("yes"), ok.headers.get("X-Answer"));
            assertEquals("200", ok.response.statusCode);
            assertEquals("bundle", new String(ok.response.originalData));

            // An HTTP error comes back through errorCode as the status text, here "500".
            assertEquals("500", send(url).response.errorCode);
            WXResponse dropped = send(url).response;
            // A dropped connection is reported as statusCode "-1" with an error message, not as an
            // exception.
            assertEquals("-1", dropped.statusCode);
            assertNotNull(dropped.errorMsg);
        }
    }

    @Test
    public void jrVideoPlaysReportsAndHoldsWakeLockWhilePlaying() throws Exception {
        Field sleep = field(JRVideo.class, "SLEEP_AFTER_NO_PLAYING_MS");
        int sleepMs = sleep.getInt(null);
        sleep.setInt(null, 10);
        JRVideo video = new JRVideo(weex(page), new WXDomObject(), null);
        VideoView player = video.getHostView().findViewById(R.id.video_view);
        video.src("http://h/v.mp4");
        assertEquals("http://h/v.mp4", shadowOf(player).getVideoPath());
        // start acquires a wake lock. pause only releases it after the delay, which is why the
        // check polls.
        video.start();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        video.pause();
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        sleep.setInt(null, sleepMs);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Speed echoes the value just set, while duration, curTime and buffer stay 0 because the
        // shadow player has loaded nothing.
        video.setSpeed(1.5f);
        Calls info = new Calls();
        video.getVideoInfo(info);
        assertEquals(Map.of("duration", 0, "curTime", 0, "speed", 1.5f, "buffer", 0), info.last());

        ((MediaPlayer.OnInfoListener) field(VideoView.class, "mOnInfoListener").get(player)).onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // The line above calls VideoView's private info listener with BUFFERING_START, which
        // JRVideo reports as bufferStart. Going to the background then reports paused, and both
        // events appear in the order they fired.
        video.onActivityPause();
        assertEquals(List.of("fireEvent null jrVideoCallback {changeStatus=bufferStart}",
                "fireEvent null jrVideoCallback {changeStatus=paused}"), weexLog("fireEvent"));
        video.onActivityDestroy(); // cancels the pause's release timer
    }

    @Test
    public void jrRichWebLoadsAndFiresPageEvents() throws Exception {
        JRWXWeb web = new JRWXWeb(weex(page), new WXDomObject(), null);
        // The component's host view wraps the WebView as its first child.
        WebView view = (WebView) ((ViewGroup) web.getHostView()).getChildAt(0);
        web.setUrl("http://h/p.html");
        assertEquals("http://h/p.html", shadowOf(view).getLastLoadedUrl());
        // setContent wraps the HTML fragment in a body element and loads it with
        // loadDataWithBaseURL.
        web.setContent("<p>hi</p>");
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("<body><p>hi</p></body>"));

        // The component's own WebViewClient is driven directly to simulate a page load; each
        // callback should fire exactly one Weex event.
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "http://h/p.html", null);
        client.onPageFinished(view, "http://h/p.html");
        // The error event carries the message "page error" rather than the WebResourceError
        // description "down".
        client.onReceivedError(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://h/p.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "down"; }
        });
        // The JavaScript bridge is registered as "JsToJava". Its jsMethod takes a JSON string with
        // height and width and fires a resize event.
        Object bridge = shadowOf(view).getJavascriptInterface("JsToJava");
        Method resize = bridge.getClass().getDeclaredMethod("jsMethod", String.class);
        resize.setAccessible(true);
        resize.invoke(bridge, "{\"height\":400,\"width\":300}");

        List<String> events = weexLog("fireEvent");
        // The four events arrive as pagestart, pagefinish, error and resize. The middle two are
        // matched by prefix and substring because their maps hold more keys than the url or
        // message.
        assertEquals(4, events.size());
        assertEquals("fireEvent null pagestart {url=http://h/p.html}", events.get(0));
        assertTrue(events.get(1).startsWith("fireEvent null pagefinish ") && events.get(1).contains("url=http://h/p.html"));
        assertTrue(events.get(2).startsWith("fireEvent null error ") && events.get(2).contains("errorMsg=page error"));
        assertTrue(events.get(3).startsWith("fireEvent null resize {height="));

        // A bare JRWXWebView with loading turned off must hide its second child.
        JRWXWebView quiet = new JRWXWebView(page);
        quiet.setShowLoading(false);
        assertEquals(View.GONE, ((ViewGroup) quiet.getView()).getChildAt(1).getVisibility());
    }
}
