/*
 * Calls the JS-facing methods of the Page, Data, Action, Network, Notify and System Weex modules
 * as plain Java methods, on modules bound by module(...) to a real opened screen. Each test checks
 * a visible effect: started intents, window flags, dialogs, requests seen by a MockWebServer, or
 * values handed to a Calls collector, whose got list records every callback in order. Asynchronous
 * work is awaited with waitFor or by idling the main looper. Several tests open more than one
 * screen, and those screens all take part in broadcasts.
 */
package com.fenmefen.weex;

import static com.fenmefen.weex.WeexScreens.module;
import static com.fenmefen.weex.WeexScreens.next;
import static com.fenmefen.weex.WeexScreens.open;
import static com.fenmefen.weex.WeexScreens.weexLog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.net.*;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.*;

import com.fenmefen.AppTestBase;
import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.activity.MainActivity;
import com.fenmefen.jrmobile.activity.base.BaseWebActivity;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.imagesPreview.ImagesPreviewDialog;
import com.fenmefen.jrmobile.util.SharedPreferenceUtil;
import com.fenmefen.jrmobile.view.MyTabBar;
import com.fenmefen.jrmobile.view.RegistInfo;
import com.fenmefen.weex.WeexScreens.Calls;
import com.fenmefen.weex.activity.*;
import com.fenmefen.weex.module.*;
import com.fenmefen.weex.module.Network;
import com.fenmefen.weex.module.System;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import okhttp3.mockwebserver.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Every JS method of the six Weex modules, called on a screen's own Weex instance. */
public class WeexModulesTest extends AppTestBase {
    /**
     * This is the success map the Data history methods answer with. fail builds the matching
     * failure map with a reason.
     */
    private static final Map<String, String> OK = Map.of("result", "success");

    /**
     * Opens BaseWebActivity on "all.js". When given, the first argument becomes the "param" extra
     * that Data.getParams parses, and any further arguments are ignored.
     */
    private static BaseWebActivity page(String... param) {
        return open(BaseWebActivity.class, param.length == 0 ? new String[]{"html", "all.js"}
                : new String[]{"html", "all.js", "param", param[0]});
    }

    private static Map<String, String> fail(String reason) {
        return Map.of("result", "fail", "reason", reason);
    }

    /**
     * Activity.startActivity goes through startActivityForResult with request code -1, so -1 means
     * the screen was opened without expecting a result. A null type skips the component check for
     * implicit intents such as camera capture.
     */
    private static Intent started(Activity from, Class<?> type, int requestCode) {
        IntentForResult next = next(from);
        assertEquals(requestCode, next.requestCode);
        assertTrue(type == null || type.getName().equals(next.intent.getComponent().getClassName()));
        return next.intent;
    }

    /**
     * Each click may open a nested alert dialog, so the items are clicked in turn on whichever
     * dialog is latest. The intent the last click started is then returned.
     */
    private static Intent pick(Activity from, int... items) {
        for (int item : items) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        }
        return next(from).intent;
    }

    @Test
    public void pageOpensScreensAndChangesTheWindow() {
        BaseWebActivity a = page();
        Page page = module(new Page(), a);
        // showWeb starts its screen plainly (request code -1), while thirdPay and cancelBuy both
        // expect a result under request code 1.
        page.showWeb("http://h/w.html");
        assertEquals("http://h/w.html", started(a, WebViewActivity.class, -1).getStringExtra("url"));
        page.thirdPay("{\"payUrl\":\"p\"}");
        assertEquals("{\"payUrl\":\"p\"}", started(a, ThirdPayActivity.class, 1).getStringExtra("options"));
        page.cancelBuy("{\"cancelUrl\":\"c\"}", new Calls());
        assertEquals("{\"cancelUrl\":\"c\"}", started(a, CancelPayActivity.class, 1).getStringExtra("options"));
        page.hideTitle(true);
        assertEquals(View.GONE, a.findViewById(R.id.title_rl).getVisibility());
        page.hideStatusBar(1, true);
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        page.log("hello");
        // goHome starts MainActivity and also finishes the current screen.
        page.goHome();
        started(a, MainActivity.class, -1);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageHeightsOnlyOnPageScreensAndTabClickOnMain() {
        BaseWebActivity a = page();
        MainActivity main = open(MainActivity.class);
        Calls calls = new Calls();
        for (Activity screen : new Activity[]{a, main}) {
            Page page = module(new Page(), screen);
            page.getHeight(calls);
            page.getScreenH(calls);
            page.getPageH(calls);
        }
        // Heights are given in a 750-unit-wide design scale. For example, 480x800 pixels gives 800
        // * 750 / 480 = 1250. MainActivity answers none of the three calls, so got holds only the
        // page screen's three results.
        DisplayMetrics m = a.getResources().getDisplayMetrics();
        int designHeight = (int) (m.heightPixels * 750f / m.widthPixels);
        assertEquals(List.of(Map.of("height", designHeight), Map.of("screenHeight", designHeight),
                Map.of("fullPageHeight", designHeight)), calls.got);

        // clickTab(1) selects the second tab and deselects the first.
        module(new Page(), main).clickTab(1);
        MyTabBar tabBar = main.findViewById(R.id.main_tabbar);
        assertTrue(tabBar.getTabTextviews().get(1).isSelected());
        assertFalse(tabBar.getTabTextviews().get(0).isSelected());
    }

    @Test
    public void dataParamsHistoryLoginAndPush() {
        Calls c = new Calls();
        // Numbers in the param JSON stay integers, and a param that is not JSON yields an empty
        // map instead of failing.
        module(new Data(), page("{\"grade\":3,\"name\":\"x\"}")).getParams(c);
        module(new Data(), page("{bad")).getParams(c);
        assertEquals(List.of(Map.of("grade", 3, "name", "x"), Map.of()), c.got);

        Data data = module(new Data(), page());
        c.got.clear();
        // Traced in order, the history calls give: an empty key fails, a missing key fails, adding
        // succeeds, reading returns "v1", an empty value fails, clearing an empty key fails,
        // clearing "k" succeeds, and reading again fails.
        data.readHistory("", c);
        data.readHistory("k", c);
        data.addHistory("k", "v1", c);
        data.readHistory("k", c);
        data.addHistory("k", "", c);
        data.clearHistory("", c);
        data.clearHistory("k", c);
        data.readHistory("k", c);
        assertEquals(List.of(fail("Key is null."), fail("Can not find data."), OK,
                Map.of("result", "success", "data", "v1"), fail("Key or value is null."),
                fail("Key is null."), OK, fail("Can not find data.")), c.got);

        c.got.clear();
        // Before login, isLogin is false, the mobile is "" and the token is null. Arrays.asList is
        // used for the expected list because List.of rejects null.
        data.isLogin(c);
        data.getUserMobile(c);
        data.getToken(c);
        ((BaseApplication) RuntimeEnvironment.getApplication()).setLogin(true);
        SharedPreferenceUtil.putString("mobile", "13800000000");
        SharedPreferenceUtil.putString("token", "tk");
        data.isLogin(c);
        data.getUserMobile(c);
        data.getToken(c);
        data.setPushNotif(false);
        data.isNotifPushed(c);
        assertEquals(Arrays.asList(Map.of("isLogin", false), "", null,
                Map.of("isLogin", true), "13800000000", "tk", false), c.got);
    }

    @Test
    public void dataCacheSizeAndClear() throws Exception {
        Activity a = page();
        File dir = new File(a.getCacheDir(), "img");
        dir.mkdirs();
        // 12595 bytes in cache/img is reported as "12.3KB" (12595 / 1024 = 12.2998, rounded to one
        // decimal). Once cleared, the size reads "0K".
        Files.write(new File(dir, "a.bin").toPath(), new byte[12595]);
        Data data = module(new Data(), a);
        Calls c = new Calls();
        data.getAllCacheSize(c);
        data.clearAllCache(c);
        data.getAllCacheSize(c);
        assertEquals(List.of(Map.of("cacheSize", "12.3KB"), Map.of("clearSucceed", true),
                Map.of("cacheSize", "0K")), c.got);
    }

    @Test
    public void actionRegistInfoConsultLeadsToPhoneActions() {
        BaseWebActivity a = page();
        Action action = module(new Action(), a);
        action.registInfo("{}", new Calls());
        Dialog regist = ShadowDialog.getLatestDialog();
        assertTrue(regist instanceof RegistInfo && regist.isShowing());
        // The consult button dismisses the registration dialog and opens a two-item dialog, whose
        // first item dials a fixed number.
        regist.findViewById(R.id.regist_consult_tv).performClick();
        assertFalse(regist.isShowing());
        assertArrayEquals(new CharSequence[]{"拨打电话", "添加到联系人"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        Intent dial = pick(a, 0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:15500000000"), dial.getData());

        // For clickPhone, item 1 opens a second choice: 0 inserts a new contact and 1 inserts or
        // edits one. Either way the number travels as the "phone" extra.
        action.clickPhone("139");
        Intent insert = pick(a, 1, 0);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("139", insert.getStringExtra("phone"));
        action.clickPhone("139");
        Intent edit = pick(a, 1, 1);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, edit.getAction());
        assertEquals("139", edit.getStringExtra("phone"));
    }

    @Test
    public void actionUploadImageAsksPermissionsThenOpensCameraOrAlbum() {
        BaseWebActivity a = page();
        Action action = module(new Action(), a);
        String camera = "{\"isCamera\":true,\"aspectX\":1,\"aspectY\":1,\"outputX\":200,\"outputY\":200}";
        // Without permissions, uploadImage only asks for storage and camera access and starts
        // nothing.
        action.uploadImage(camera, new Calls());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // Once the permissions are granted, the same options start camera capture with request
        // code 101. The capture writes xuelele.jpg through a FileProvider URI.
        action.uploadImage(camera, new Calls());
        Intent shot = started(a, null, 101);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fenmefen.xuelele.provider", output.getAuthority());
        assertTrue(output.getPath().endsWith("/xuelele.jpg"));

        // With isCamera false, the album picker opens instead, under request code 100.
        action.uploadImage(camera.replace("true", "false"), new Calls());
        Intent album = started(a, null, 100);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData());
    }

    @Test
    public void actionPreviewShareAndWeChatLogin() throws Exception {
        Action action = module(new Action(), page());
        // The preview builds a ViewPager with one page per URL and opens it at currentItem.
        action.imagesPreview("{\"imageUrls\":[\"http://h/1.png\",\"http://h/2.png\"],\"currentItem\":1}", null);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof ImagesPreviewDialog && preview.isShowing());
        ViewPager pager = (ViewPager) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        Calls c = new Calls();
        // With no share client installed, the callback gets the platform name plus a message.
        // "微信好友" maps to WEIXIN, and an unknown name maps to "no platform".
        action.share(c, "微信好友", "", "t", "d", "");
        action.share(c, "other", "", "t", "d", "");
        assertEquals(List.of("WEIXIN: no share client is installed", "no platform: no share client is installed"), c.got);
        // Sharing with a url builds a web share object, which is only checked through the
        // ShareAction log.
        action.share(c, "QQ", "http://h/p.html", "t", "d", "");
        assertTrue(ShadowLog.getLogsForTag("ShareAction").stream().anyMatch(l -> l.msg.startsWith("Web object")));
        action.WXLogin(c);
        assertEquals("fail", ((Map<?, ?>) c.last()).get("result"));
        assertNotNull(((Map<?, ?>) c.last()).get("reason"));
    }

    @Test
    public void networkStatusByConnection() {
        BaseWebActivity a = page();
        Network network = module(new Network(), a);
        ShadowConnectivityManager cm = shadowOf(a.getSystemService(ConnectivityManager.class));
        Calls c = new Calls();
        // A Wi-Fi connection reports state 1, mobile LTE reports 2, and no active network reports
        // 0.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        network.status(c);
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        network.status(c);
        cm.setActiveNetworkInfo(null);
        network.status(c);
        assertEquals(List.of(Map.of("state", 1), Map.of("state", 2), Map.of("state", 0)), c.got);
    }

    @Test
    public void networkUploadAndDownload() throws Exception {
        BaseWebActivity a = page();
        Network network = module(new Network(), a);
        File file = new File(a.getFilesDir(), "up.txt");
        Files.write(file.toPath(), "file-content".getBytes());
        File saved = new File(a.getFilesDir(), "down/d.txt");
        try (MockWebServer server = new MockWebServer()) {
            // Queue order matters here: the upload receives "stored", the first download "hello",
            // and the second download a 404.
            server.enqueue(new MockResponse().setBody("stored"));
            server.enqueue(new MockResponse().setBody("hello"));
            server.enqueue(new MockResponse().setResponseCode(404));
            String url = server.url("/f").toString();

            Calls up = new Calls();
            // The upload is sent as multipart/form-data carrying the file's name and content. The
            // callbacks are progress 100 and then the result with the response body.
            network.upload("{\"url\":\"" + url + "\",\"filePath\":\"" + file + "\"}", up);
            RecordedRequest request = server.takeRequest();
            assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
            String body = request.getBody().readUtf8();
            assertTrue(body.contains("filename=\"up.txt\"") && body.contains("file-content"));
            waitFor(() -> up.last() instanceof Map && ((Map<?, ?>) up.last()).containsKey("result"));
            assertEquals(List.of(Map.of("progress", 100), Map.of("result", "success", "data", "stored")), up.got);

            Calls down = new Calls();
            // The "down" directory does not exist beforehand, so the download must create it. It
            // writes the body there and answers with the saved path.
            network.download("{\"url\":\"" + url + "\",\"filePath\":\"" + saved + "\"}", down);
            waitFor(() -> down.got.size() == 2);
            assertEquals(List.of(Map.of("progress", 100), Map.of("result", "success", "data", saved.getPath())), down.got);
            assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));

            Calls failed = new Calls();
            // A 404 produces a single fail callback with no progress report.
            network.download("{\"url\":\"" + url + "\",\"filePath\":\"" + saved + "2\"}", failed);
            waitFor(() -> failed.last() != null);
            assertEquals(List.of(fail("download failed")), failed.got);
        }
    }

    @Test
    public void notifyBroadcastReachesEveryWeexViewAndMainBadge() {
        MainActivity main = open(MainActivity.class);
        // The count of MainActivity fragments that have a view is taken as the number of Weex tab
        // views that should receive the broadcast.
        long tabViews = main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getView() != null).count();
        page();
        module(new Notify(), page()).sendBroadcast("{\"hasNoRead\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabViews > 0);
        // The two page screens opened above plus every tab view each receive onRecBroadcast once.
        // MainActivity additionally shows its last badge.
        assertEquals(2 + tabViews, weexLog("globalEvent onRecBroadcast {hasNoRead=true}").size());
        List<android.widget.ImageView> badges = ((MyTabBar) main.findViewById(R.id.main_tabbar)).getBadgeViews();
        assertEquals(View.VISIBLE, badges.get(badges.size() - 1).getVisibility());
    }

    @Test
    public void systemBrightnessVolumeOptionsAndWakeLock() throws Exception {
        System system = module(new System(), page());
        Calls c = new Calls();
        system.setBright(50);
        system.getBright(c);
        // Brightness 0 reads back as 1, while 50 and the volume read back unchanged. systemOptions
        // answers with an empty map here.
        system.setBright(0);
        system.getBright(c);
        system.setVolume(60);
        system.getVolume(c);
        system.systemOptions(c);
        assertEquals(List.of(Map.of("bright", 50), Map.of("bright", 1), Map.of("volume", 60), Map.of()), c.got);

        // stayAwake(true) holds a wake lock, and stayAwake(false) releases it at once, with no
        // delay.
        system.stayAwake(true);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        system.stayAwake(false);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
