/*
 * Tests BaseWebActivity, the screen that hosts a page in a WeexView. It is driven through the Page
 * and Action modules and through results that other screens send back. open builds the screen from
 * an "html" extra and an optional "param" extra, and module binds a module to that screen's
 * WXSDKInstance so its calls act on the screen. Got captures callbacks to the page, Events
 * captures EventBus messages, and Images answers media queries so a picked image URI resolves to a
 * file path. Log lines under the "weex" tag show which global events reached the page.
 */
package com.fenmefen.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmefen.AppTestBase;
import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.activity.base.BaseWebActivity;
import com.fenmefen.jrmobile.activity.base.ScanActivity;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.event.MessageEvent;
import com.fenmefen.jrmobile.imagesPreview.ImagesPreviewDialog;
import com.fenmefen.jrmobile.model.Title;
import com.fenmefen.weex.activity.WebViewActivity;
import com.fenmefen.weex.module.Action;
import com.fenmefen.weex.module.Page;
import com.fenmefen.weex.ui.view.WeexView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class BaseWebActivityTest extends AppTestBase {

    public static BaseWebActivity open(String html, String param) {
        // "param" is added only when given, so null means the screen sees no param extra at all.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebActivity.class).putExtra("html", html);
        if (param != null) intent.putExtra("param", param);
        return Robolectric.buildActivity(BaseWebActivity.class, intent).setup().get();
    }

    public static WeexView weexView(Activity activity) {
        // The screen keeps its WeexView as the first child of base_web_ll.
        return (WeexView) ((LinearLayout) activity.findViewById(R.id.base_web_ll)).getChildAt(0);
    }

    static <T extends WXModule> T module(T module, Activity activity) {
        // A module acts on whichever screen owns this instance, so binding must happen before any
        // module method is called.
        module.mWXSDKInstance = weexView(activity).getWXSDKInstance();
        return module;
    }

    /**
     * Records every value passed to the page callback, whether or not the callback is kept alive,
     * in call order.
     */
    public static class Got implements JSCallback {
        public final List<Object> values = new ArrayList<>();
        @Override public void invoke(Object data) { values.add(data); }
        @Override public void invokeAndKeepAlive(Object data) { values.add(data); }
    }

    /**
     * Receives messages only while registered with EventBus, and keeps them in arrival order.
     */
    public static class Events {
        final List<String> got = new ArrayList<>();
        @Subscribe public void on(MessageEvent e) { got.add(e.getMessage()); }
    }

    /** Answers any query with one "_data" row, as the media store does. */
    public static class Images extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Returns the same single row for every URI, ignoring projection, selection and sort
            // order.
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {"/pics/a.jpg"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static boolean logged(String line) {
        // Matches whole messages only, so the expected text must include the event name and its
        // printed map.
        return ShadowLog.getLogsForTag("weex").stream().anyMatch(l -> l.msg.equals(line));
    }

    private static int iconWidth(Activity a) {
        return ((BitmapDrawable) a.findViewById(R.id.title_right_image_button).getBackground()).getBitmap().getWidth();
    }

    @Test
    public void pageOpensScreenWithSkinTitleAndSetsIt() {
        Title skin = ((BaseApplication) RuntimeEnvironment.getApplication()).getSkin().getTitle();
        // The colours are set on the application's skin before the screen is built, so the title
        // bar picks them up when it is created.
        skin.setTitleBackground("#123456");
        skin.setTitleTextColor("#654321");
        BaseWebActivity a = open("http://host/x/mine.js", "");
        Page page = module(new Page(), a);

        // An empty path opens nothing. A real path starts a new BaseWebActivity for result with
        // request code 1, passing html and param on unchanged.
        page.showHtml("", "{}");
        assertNull(shadowOf(a).getNextStartedActivity());
        page.showHtml("http://host/x/all.js", "{\"_no_title\":true}");
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, next.requestCode);
        assertEquals("http://host/x/all.js", next.intent.getStringExtra("html"));
        assertEquals("{\"_no_title\":true}", next.intent.getStringExtra("param"));

        assertEquals(View.VISIBLE, visibility(a, R.id.title_rl));
        // "#123456" and "#654321" are read as opaque colours, which is why the expected values
        // carry full alpha.
        assertEquals(0xFF123456, ((ColorDrawable) a.findViewById(R.id.title_rl).getBackground()).getColor());
        TextView title = a.findViewById(R.id.title_text);
        assertEquals(0xFF654321, title.getCurrentTextColor());
        // The status bar colour is not either of the title colours set above.
        assertEquals(0xFFFFD54F, a.getWindow().getStatusBarColor());
        page.setTitle("课程");
        assertEquals("课程", title.getText().toString());
        page.hideTitle(true);
        assertEquals(View.GONE, visibility(a, R.id.title_rl));

        // The forwarded intent's "_no_title" param makes that screen start without a title bar.
        BaseWebActivity noTitle = Robolectric.buildActivity(BaseWebActivity.class, next.intent).setup().get();
        assertEquals(View.GONE, visibility(noTitle, R.id.title_rl));
    }

    @Test
    public void paramFlagsAndBadParam() {
        BaseWebActivity transp = open("mine.js", "{\"_status_transp\":true}");
        // "_status_transp" makes the status bar transparent.
        assertEquals(Color.TRANSPARENT, transp.getWindow().getStatusBarColor());
        // a 63 px status bar: the transparent one lies over the page, which starts at the top
        ViewGroup root = (ViewGroup) ((ViewGroup) transp.findViewById(android.R.id.content)).getChildAt(0);
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 63, 0, 0)).build());
        // Neither the root view nor the page container takes top padding from the inset.
        assertEquals(0, root.getPaddingTop());
        assertEquals(0, transp.findViewById(R.id.base_web_ll).getPaddingTop());

        // A "search.js" page shows the search title bar in place of the normal one.
        BaseWebActivity search = open("search.js", null);
        assertEquals(View.VISIBLE, visibility(search, R.id.search_title_rl));
        assertEquals(View.GONE, visibility(search, R.id.title_rl));

        // A param that is not valid JSON is kept as raw text, and the screen still opens with its
        // title shown.
        BaseWebActivity bad = open("mine.js", "{bad");
        assertEquals("{bad", bad.getParam());
        assertFalse(bad.isFinishing());
        assertEquals(View.VISIBLE, visibility(bad, R.id.title_rl));
    }

    @Test
    public void rightButtonTextOrSkinIconFromAssetsOrDisk() throws Exception {
        BaseWebActivity a = open("mine.js", null);
        // Text with no icon shows the text button and hides the image button; an icon name with
        // empty text does the reverse.
        a.setRightButtonTitle("完成", "");
        assertEquals(View.VISIBLE, visibility(a, R.id.title_right_button));
        assertEquals(View.GONE, visibility(a, R.id.title_right_image_button));
        assertEquals("完成", ((Button) a.findViewById(R.id.title_right_button)).getText().toString());
        a.setRightButtonTitle("", "search");
        assertEquals(View.GONE, visibility(a, R.id.title_right_button));
        assertEquals(View.VISIBLE, visibility(a, R.id.title_right_image_button));

        File skin = new File(RuntimeEnvironment.getApplication().getCacheDir(), "skin");
        skin.mkdirs();
        // Writes a 480 by 480 PNG named after the icon into a folder, which then becomes the skin
        // path through the private mSkinPath field.
        ImageIO.write(new BufferedImage(480, 480, BufferedImage.TYPE_INT_ARGB), "png", new File(skin, "search.png"));
        Field path = BaseApplication.class.getDeclaredField("mSkinPath");
        path.setAccessible(true);
        path.set(RuntimeEnvironment.getApplication(), skin.getAbsolutePath());
        BaseWebActivity disk = open("mine.js", null);
        disk.setRightButtonTitle("", "search");
        // The icon file from the skin path is used instead of the asset, as the factor of five
        // between the two widths shows.
        assertEquals(iconWidth(a) * 5, iconWidth(disk));
    }

    @Test
    public void arrowBackAndBackHtmlResults() {
        BaseWebActivity arrow = open("mine.js", null);
        // The title bar's back arrow finishes with result code 10 and the system back press with
        // 2, so the opener can tell them apart.
        arrow.findViewById(R.id.title_left_ll).performClick();
        assertTrue(arrow.isFinishing());
        assertEquals(10, shadowOf(arrow).getResultCode());

        BaseWebActivity back = open("mine.js", null);
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(2, shadowOf(back).getResultCode());

        Events events = new Events();
        EventBus.getDefault().register(events);
        BaseWebActivity target = open("mine.js", null);
        // A "target" in backHtml's JSON comes back as the "result" extra and is also posted on
        // EventBus.
        module(new Page(), target).backHtml("{\"target\":\"11\"}");
        assertEquals(2, shadowOf(target).getResultCode());
        assertEquals("11", shadowOf(target).getResultIntent().getStringExtra("result"));
        assertEquals(List.of("11"), events.got);

        BaseWebActivity params = open("mine.js", null);
        module(new Page(), params).backHtml("{\"a\":1}");
        // Without "target", the whole JSON text is returned and nothing is posted, so the event
        // list still holds one message.
        assertEquals("{\"a\":1}", shadowOf(params).getResultIntent().getStringExtra("result"));
        assertEquals(1, events.got.size());
    }

    @Test
    public void resultsGoToPageRotationAndScanCode() {
        BaseWebActivity a = open("mine.js", null);
        // Request code 1 is the one showHtml uses. The JSON result reaches the page as an
        // onPageBack global event with its fields as a map.
        a.onActivityResult(1, 2, new Intent().putExtra("result", "{\"k\":\"v\"}"));
        assertTrue(logged("globalEvent onPageBack {k=v}"));

        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape hides both title bars and tells the page through onResize that it is full
        // screen.
        a.onConfigurationChanged(land);
        assertTrue(logged("globalEvent onResize {isFullScreen=true}"));
        assertEquals(View.GONE, visibility(a, R.id.title_rl));
        assertEquals(View.GONE, visibility(a, R.id.search_title_rl));

        Got scanned = new Got();
        // scanCode opens ScanActivity and keeps the callback until a scan result arrives.
        module(new Action(), a).scanCode(scanned);
        assertEquals(ScanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // a result that is not JSON is not the page's: it falls through to the scan handling
        a.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan("abc").putExtra("result", "plain"));
        assertEquals(List.of("abc"), scanned.values);

        BaseWebActivity b = open("mine.js", null);
        // With no pending scan callback, the screen shows the scanned text in a dialog where only
        // the positive button is visible.
        b.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan("hello"));
        AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("复制", text.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, text.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, text.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

        // A scanned URL adds a visible neutral button that opens the URL in WebViewActivity.
        b.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan("http://h/p"));
        AlertDialog url = (AlertDialog) ShadowDialog.getLatestDialog();
        Button web = url.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("用web打开", web.getText().toString());
        web.performClick();
        // The start is posted to the main looper, so the looper must be idled before the started
        // activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(b).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://h/p", next.getStringExtra("url"));
    }

    private static Intent scan(String text) {
        // IntentIntegrator reads the action and the SCAN_RESULT extra when it parses a scan
        // result.
        return new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_RESULT", text);
    }

    @Test
    public void pickCameraCropShareAndPreview() throws Exception {
        // Granted up front so picking and the camera start at once instead of asking for
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registers Images under the authority that the picked URI below uses.
        Robolectric.buildContentProvider(Images.class).create("t3.images");
        BaseWebActivity a = open("mine.js", null);
        Action action = module(new Action(), a);
        Got image = new Got();
        // Crop settings that close the JSON object; each call prepends its own "isCamera" field.
        String crop = "\"aspectX\":1,\"aspectY\":1,\"outputX\":9,\"outputY\":9}";

        action.uploadImage("{\"isCamera\":false," + crop, image);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The gallery pick uses request code 100. Its content URI resolves through Images to
        // "/pics/a.jpg", which is handed to the crop screen.
        assertEquals(100, pick.requestCode);
        a.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://t3.images/1")));
        Intent cropping = shadowOf(a).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropping.getComponent().getClassName());
        assertEquals("/pics/a.jpg", cropping.getData().getPath());

        action.uploadImage("{\"isCamera\":true," + crop, image);
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        // The camera uses request code 101 and writes to a FileProvider URI. Its result carries no
        // data, and the crop starts from the file behind that URI.
        assertEquals(101, camera.requestCode);
        assertEquals("content://com.fenmefen.xuelele.provider/external/xuelele.jpg",
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        a.onActivityResult(101, Activity.RESULT_OK, null);
        cropping = shadowOf(a).getNextStartedActivity();
        assertTrue(cropping.getData().getPath().endsWith("/xuelele.jpg"));

        // The page callback receives the crop result's output URI as a string.
        a.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///pics/c.jpg")));
        assertEquals(List.of("file:///pics/c.jpg"), image.values);

        Got shared = new Got();
        action.share(shared, "微信好友", "", "t", "d", "");
        // With no client installed for the chosen share target, the failure is reported through
        // the callback and nothing is started.
        assertEquals(List.of("WEIXIN: no share client is installed"), shared.values);

        // The image preview opens its dialog at the given item and takes no callback.
        action.imagesPreview("{\"imageUrls\":[\"file:///pics/a.jpg\",\"file:///pics/b.jpg\"],\"currentItem\":1}", null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImagesPreviewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
