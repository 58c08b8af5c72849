/*
 * Tests the update flow against a MockWebServer. The update check reads a JSON answer with app and
 * skin versions and a force flag. It then either asks with a dialog or, when forced, goes straight
 * to DownLoadProgressActivity. That screen downloads an APK or a skin zip, installs or unpacks it,
 * and reports a result code back. setUp points the application's private update URL at the server,
 * so every check lands there. The helpers follow one order: queue a response, trigger the check,
 * then wait for both the request and the end of all running OkHttp calls before looking at dialogs
 * or started activities.
 */
package com.fenmefen.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenmefen.AppTestBase;
import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.activity.DownLoadProgressActivity;
import com.fenmefen.jrmobile.activity.GuidanceActivity;
import com.fenmefen.jrmobile.activity.MainActivity;
import com.fenmefen.jrmobile.activity.base.BaseFragmentMainActivity;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.singleton.UPushUtil;
import com.fenmefen.jrmobile.singleton.Updater;
import com.fenmefen.jrmobile.util.Keys;
import com.fenmefen.jrmobile.util.SharedPreferenceUtil;
import com.miriro.network.OkHttp3.OkHttpUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Update check, confirm dialog, download screen (APK and skin zip), push-triggered check. */
public class UpdateTest extends AppTestBase {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server with an empty
     * queue.
     */
    private final MockWebServer server = new MockWebServer();
    private BaseApplication app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        Field skinUrl = BaseApplication.class.getDeclaredField("mSkinUrl");
        skinUrl.setAccessible(true);
        // mSkinUrl is private. The server's "/update.json" URL applies to every check made after
        // this point.
        skinUrl.set(app, server.url("/update.json").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds MainActivity and answers its permission request, which starts the first, unforced
     * check. A response must therefore be queued before this is called.
     */
    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities(); // the permission request
        // the app's own path: permissions answered -> Updater.init + update(false, 1)
        main.onRequestPermissionsResult(BaseFragmentMainActivity.PERMISSION_REQUEST, new String[0], new int[0]);
        return main;
    }

    private static String json(String version, String htmlVersion, int force) {
        // Written with single quotes, then every quote is swapped for a double quote. For example,
        // json("2.0.0", "1.0.0", 0) gives version "2.0.0", htmlVersion "1.0.0" and force 0, with
        // fixed APK and zip URLs.
        return String.format("{'version':'%s','apkurl':'http://h/a.apk','htmlVersion':'%s','url':'http://h/s.zip','force':%d}",
                version, htmlVersion, force).replace('\'', '"');
    }

    /** Serves one update JSON to a forced check and waits until its answer has been handled. */
    private void check(String version, String htmlVersion, int force) throws Exception {
        server.enqueue(new MockResponse().setBody(json(version, htmlVersion, force)));
        // Passing true forces the check past the recent-check rule.
        Updater.getInstance().update(true, 0);
        answered();
    }

    private void answered() throws Exception {
        // takeRequest returns null after the timeout, so this fails when the check never reached
        // the server.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        // An arrived request does not mean its answer was handled. Waiting until no calls are
        // running means the callback that opens the dialog or the download has finished.
        waitFor(() -> OkHttpUtil.getClient(app).dispatcher().runningCallsCount() == 0);
    }

    private static Dialog updateDialog() {
        // The update prompt is an AlertDialog, so the latest one shown is the one the check just
        // opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Intent assertStarts(Activity main, int type, String url) {
        // getNextStartedActivity consumes the entry, so successive calls check starts in order.
        // The default of -1 makes a missing "type" extra fail.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DownLoadProgressActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", -1));
        assertEquals(url, intent.getStringExtra("url"));
        // Returned so the test can later feed the download screen's result back to the screen that
        // started it.
        return intent;
    }

    @Test
    public void newerVersionAsksThenOpensDownloadOfTheRightType() throws Exception {
        // Both the app and the skin count as version 1.0.0 here. So "2.0.0" is a newer app
        // version, and with force 0 the user is asked first.
        server.enqueue(new MockResponse().setBody(json("2.0.0", "1.0.0", 0)));
        MainActivity main = startMain();
        answered();
        Dialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", text(dialog, R.id.alert_dialog_title));
        assertEquals("确认更新到最新版本吗", text(dialog, R.id.alert_dialog_message));
        dialog.findViewById(R.id.alert_dialog_btn_confirm).performClick();
        // Confirming opens the APK download with the apkurl from the answer.
        Intent apk = assertStarts(main, DownLoadProgressActivity.APK_UPDATE, "http://h/a.apk");

        // checked just now: an unforced check within `days` does not reach the server
        Updater.getInstance().update(false, 1);
        // No request within 300 ms shows that the check stopped before reaching the network.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        // forced: opened at once without a dialog, for a new app version and for a new skin
        int dialogs = ShadowDialog.getShownDialogs().size();
        check("2.0.0", "1.0.0", 1);
        assertStarts(main, DownLoadProgressActivity.APK_UPDATE, "http://h/a.apk");
        // The app version is unchanged but htmlVersion "1.0.1" is a newer skin, so the skin
        // download starts with the url field instead of apkurl.
        check("1.0.0", "1.0.1", 1);
        assertStarts(main, DownLoadProgressActivity.SKIN_UPDATE, "http://h/s.zip");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // same app version, newer skin: asks, 确认 opens the skin download; 取消 only closes
        check("1.0.0", "1.0.1", 0);
        updateDialog().findViewById(R.id.alert_dialog_btn_confirm).performClick();
        assertStarts(main, DownLoadProgressActivity.SKIN_UPDATE, "http://h/s.zip");
        check("1.0.0", "1.0.1", 0);
        dialog = updateDialog();
        // Each of the two unforced skin checks showed one dialog, so there are two more than the
        // baseline.
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        dialog.findViewById(R.id.alert_dialog_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // nothing newer: nothing shown, nothing started
        check("1.0.0", "1.0.0", 1);
        // Even with force 1, nothing opens when neither version is newer.
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(main).getNextStartedActivity());

        // a failed or cancelled download leaves it open; the download screen's result closes it
        shadowOf(main).receiveResult(apk, Activity.RESULT_CANCELED, null);
        // Only APK_SUCCESS from the download screen finishes the main screen; RESULT_CANCELED
        // leaves it running.
        assertFalse(main.isFinishing());
        shadowOf(main).receiveResult(apk, DownLoadProgressActivity.APK_SUCCESS, null);
        assertTrue(main.isFinishing());
    }

    private void push(String custom) throws Exception {
        // The push payload's "custom" field is a string that is itself JSON. It goes straight to
        // the push agent's message handler, as a received message would.
        JSONObject message = new JSONObject().put("custom", custom);
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, new UMessage(message));
    }

    @Test
    public void pushedUpdateForcesACheckDespiteARecentOne() throws Exception {
        // Records a check as done just now, so the recent-check rule skips unforced checks.
        SharedPreferenceUtil.putLong(Keys.LAST_CHECK_TIME, System.currentTimeMillis());
        push("{\"update\":false}");
        MainActivity main = startMain();
        // A push with update false leaves the rule in force, so starting main sends nothing.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        server.enqueue(new MockResponse().setBody(json("1.0.0", "1.0.0", 0)));
        push("{\"update\":true}");
        // After a push with update true, handleLastUpdateNotif runs a check that ignores the
        // recent one, and it reaches the server.
        UPushUtil.getInstance().handleLastUpdateNotif();
        answered();

        // the main screen closed, a push came, a new one starts: one forced check, for the new one
        main.finish();
        push("{\"update\":true}");
        server.enqueue(new MockResponse().setBody(json("2.0.0", "1.0.0", 1)));
        // The pending pushed update is run once, by the new screen. The forced answer starts its
        // APK download.
        MainActivity second = startMain();
        answered();
        assertStarts(second, DownLoadProgressActivity.APK_UPDATE, "http://h/a.apk");
        // No second request follows: the finished screen runs no check of its own.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    private Activity download(int type, MockResponse response) throws Exception {
        // Each download gets exactly one queued response, served from the server's "/file" path.
        server.enqueue(response);
        Intent intent = new Intent(app, DownLoadProgressActivity.class)
                .putExtra("type", type).putExtra("url", server.url("/file").toString());
        Activity activity = Robolectric.buildActivity(DownLoadProgressActivity.class, intent).setup().get();
        // The download screen finishes itself on every outcome tested here, so this wait covers
        // both success and failure. The caller checks the result code and side effects.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void apkDownloadOpensTheInstallerThroughTheFileProvider() throws Exception {
        // Any body works here, because the bytes are written as they are before the installer is
        // started.
        Activity activity = download(DownLoadProgressActivity.APK_UPDATE, new MockResponse().setBody("not really an apk"));
        assertEquals(DownLoadProgressActivity.APK_SUCCESS, shadowOf(activity).getResultCode());
        // The APK lands in the app's external files dir under a fixed name.
        File file = new File(app.getExternalFilesDir(null), "xuelele.apk");
        assertEquals("not really an apk", new String(Files.readAllBytes(file.toPath()), UTF_8));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's FileProvider authority with read
        // permission granted, not a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.fenmefen.xuelele.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void skinZipIsUnpackedReadAgainAnnouncedAndRestarts() throws Exception {
        // Config for the unpacked pages; its api value must become the application's API after
        // unpacking.
        String config = "{'webJS':false,'api':'http://new.example','skinUrl':'http://new.example/u','webUrl':['http://new.example/v/']}";
        String skinXml;
        try (InputStream in = app.getAssets().open("skin/skin.xml")) {
            // The shipped skin with its version raised to 2.0.0, so the test can tell that the
            // skin was read again from the unpacked file.
            skinXml = new String(in.readAllBytes(), UTF_8).replace("<version>1.0.0</version>", "<version>2.0.0</version>");
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            // Entries sit under skin/html and skin/skin in the zip. After unpacking, they become
            // the html and skin paths under the external files dir.
            zos.putNextEntry(new ZipEntry("skin/html/config.js"));
            zos.write(config.replace('\'', '"').getBytes(UTF_8));
            zos.putNextEntry(new ZipEntry("skin/skin/skin.xml"));
            zos.write(skinXml.getBytes(UTF_8));
        }
        Activity activity = download(DownLoadProgressActivity.SKIN_UPDATE, new MockResponse().setBody(new Buffer().write(zip.toByteArray())));
        assertEquals(DownLoadProgressActivity.UNZIP_SUCCESS, shadowOf(activity).getResultCode());
        File external = app.getExternalFilesDir(null);
        assertEquals("file://" + new File(external, "skin/html").getAbsolutePath(), app.getHtmlPath());
        assertEquals(new File(external, "skin/skin").getAbsolutePath(), app.getSkinPath());
        assertEquals("http://new.example", app.getApi());
        assertEquals("2.0.0", app.getSkin().getVersion());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The success broadcast must be the last one sent.
        assertEquals(BaseApplication.UPDATE_SUCCESS_ACTIION, broadcasts.get(broadcasts.size() - 1).getAction());
        // restarts the launcher 3 s later
        Intent[] restart = new Intent[1];
        // The restart comes after a delay, so up to three waits are allowed. The intent is stored
        // in an array because getNextStartedActivity consumes it, and a local variable used in a
        // lambda must be effectively final.
        for (int i = 0; i < 3 && restart[0] == null; i++) {
            waitFor(() -> (restart[0] = shadowOf(app).getNextStartedActivity()) != null);
        }
        assertEquals(GuidanceActivity.class.getName(), restart[0].getComponent().getClassName());
    }

    @Test
    public void serverSkinZipCarriesTheAnnouncedSkinVersion() throws Exception {
        File data = Files.createTempDirectory("data").toFile();
        Files.write(new File(data, "update.json").toPath(), "{\"htmlVersion\":\"2.0.1\"}".getBytes(UTF_8));
        // Runs skin_zip from stubs/server with DATA set to a temp dir whose update.json announces
        // htmlVersion "2.0.1", and reads the zip from standard output. python3 must be on the
        // path, and the run must start from the project root so the stubs path resolves.
        Process python = new ProcessBuilder("python3", "-c", "import sys; sys.path.insert(0, 'stubs/server'); import server; "
                + "server.DATA = sys.argv[1]; sys.stdout.buffer.write(server.skin_zip())", data.getPath()).start();
        byte[] zip = python.getInputStream().readAllBytes();
        download(DownLoadProgressActivity.SKIN_UPDATE, new MockResponse().setBody(new Buffer().write(zip)));
        // The skin read back from that zip must carry the announced version, which ties the zip to
        // the update JSON.
        assertEquals("2.0.1", app.getSkin().getVersion());
    }

    @Test
    public void failedDownloadAndBrokenZipToastAndClose() throws Exception {
        // A 404 makes the APK download fail: a toast shows and no installer is started.
        download(DownLoadProgressActivity.APK_UPDATE, new MockResponse().setResponseCode(404));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A body that is not a zip fails at unpacking and leaves no skin/html dir behind.
        download(DownLoadProgressActivity.SKIN_UPDATE, new MockResponse().setBody("not a zip"));
        assertEquals("解压失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getExternalFilesDir(null), "skin/html").exists());
    }
}
