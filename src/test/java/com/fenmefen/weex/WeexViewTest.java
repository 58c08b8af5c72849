/*
 * Robolectric tests of WeexView inside BaseWebActivity. Here WXSDKInstance turns any non-empty
 * bundle into an empty FrameLayout child and only logs events under the weex tag. The tests cover
 * loading a bundle from assets, fetching one through the http adapter from a MockWebServer with
 * the 温馨提示 retry dialog, delivering broadcasts to the page as a global event, and the exception
 * dialog and debug button of a debuggable build. Render results reach the view through runnables
 * posted to the main looper, so the tests idle it or poll before checking.
 */
package com.fenmefen.weex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenmefen.AppTestBase;
import com.fenmefen.jrmobile.activity.base.BaseWebActivity;
import com.fenmefen.weex.activity.DebugSettingActivity;
import com.fenmefen.weex.ui.view.WeexDebugButton;
import com.fenmefen.weex.ui.view.WeexView;
import com.fenmefen.weex.util.DebugDataUtil;
import com.fenmefen.web.BaseWebActivityTest;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class WeexViewTest extends AppTestBase {

    private static BaseWebActivity open(String html) {
        return BaseWebActivityTest.open(html, null);
    }

    /** The WeexView's first child of the type: the rendered page (a FrameLayout) or the debug button. */
    private static <T extends View> T child(Activity a, Class<T> type) {
        // Scans only direct children and returns the first match, or null when no child has the
        // type.
        WeexView view = BaseWebActivityTest.weexView(a);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (type.isInstance(view.getChildAt(i))) return type.cast(view.getChildAt(i));
        }
        return null;
    }

    private static boolean rendered(Activity a) {
        // A FrameLayout child counts as a rendered page, since render hands the listener a new
        // FrameLayout through onViewCreated.
        return child(a, FrameLayout.class) != null;
    }

    private static boolean dialogShowing() {
        // Only the latest dialog is checked, so an older dialog that is still showing goes
        // unnoticed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private static void idle() {
        // Runs what render and renderByUrl posted to the main looper; before this no render
        // callback has arrived.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localBundleFromAssetsClosesLoading() {
        // Precondition: the flag starts off, so the page name is looked up in assets and not
        // fetched from the address.
        assertFalse(DebugDataUtil.isWebJS());
        BaseWebActivity page = open("http://host/x/mine.js");
        idle();
        assertTrue(rendered(page));
        // The first dialog shown is the loading dialog, and it must be dismissed once rendering
        // ends.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof MaterialDialog);
        assertFalse(dialogShowing());

        // a name with no bundle in assets renders nothing, and still closes the loading dialog
        BaseWebActivity missing = open("http://host/x/nothere.js");
        idle();
        assertFalse(rendered(missing));
        assertFalse(dialogShowing());
    }

    @Test
    public void remoteBundleThroughHttpAdapterWithNetworkDialogAndReload() throws Exception {
        // With the isWebJS flag on, the page address is fetched from the server, as the path check
        // below confirms.
        DebugDataUtil.setWebJS(true);
        // A one-element array lets the anonymous dispatcher read whichever response the test swaps
        // in later; the first answer is a 404.
        final MockResponse[] answer = {new MockResponse().setResponseCode(404)};
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) { return answer[0]; }
            @Override public MockResponse peek() { return answer[0]; }
        });
        server.start();
        try {
            BaseWebActivity page = open(server.url("/app/view/mine.js").toString());
            // Waits up to five seconds for the fetch and checks the exact path requested.
            assertEquals("/app/view/mine.js", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            MaterialDialog notFound = networkDialog(null);
            assertEquals("哎呀，没有网络了......", notFound.getContentView().getText().toString());
            // A 404 reaches the listener as wx_network_error, and the test expects a toast
            // starting with that code.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("wx_network_error"));

            // Second answer: the server drops the connection, which must fail again and show a new
            // dialog.
            answer[0] = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            int before = server.getRequestCount();
            // The positive button retries the fetch, so the request count must grow.
            notFound.getActionButton(DialogAction.POSITIVE).performClick();
            MaterialDialog dropped = networkDialog(notFound);
            assertTrue(server.getRequestCount() > before);

            // Third answer: a non-empty 200 body, which render turns into a page.
            answer[0] = new MockResponse().setBody("// bundle");
            before = server.getRequestCount();
            dropped.getActionButton(DialogAction.POSITIVE).performClick();
            // Polls with waitFor because the fetch result comes back through the adapter later,
            // not on the next idle.
            waitFor(() -> rendered(page));
            assertTrue(rendered(page));
            assertTrue(server.getRequestCount() > before);
            assertFalse(dialogShowing());
        } finally {
            server.shutdown();
        }
    }

    /** Waits for a 温馨提示 dialog other than the given one. */
    private static MaterialDialog networkDialog(Dialog previous) throws InterruptedException {
        // Passing previous keeps the old dialog from matching again, so this waits for a newer
        // dialog titled 温馨提示.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && dialogShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().equals("温馨提示"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotSame(previous, dialog);
        assertEquals("温馨提示", dialog.getTitleView().getText().toString());
        return dialog;
    }

    @Test
    public void broadcastsReachThePage() {
        open("mine.js");
        idle();
        ShadowLog.clear();
        // Three actions are sent, but the single expected log line shows only JS_BROADCAST reaches
        // the page.
        for (String action : new String[] {"LOGIN", "LOGOUT", "JS_BROADCAST"}) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent("xuelele.weex." + action).putExtra("data", "{\"k\":\"v\"}"));
        }
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("weex").size());
        // The JSON in the data extra arrives as a map, which fireGlobalEventCallback logs as
        // {k=v}.
        assertEquals("globalEvent onRecBroadcast {k=v}", ShadowLog.getLogsForTag("weex").get(0).msg);

        ShadowLog.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("xuelele.weex.JS_BROADCAST").putExtra("data", "{bad"));
        idle();
        assertTrue(ShadowLog.getLogsForTag("weex").isEmpty());
        // The refresh receiver must be registered with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps do not reach it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(w ->
                w.broadcastReceiver instanceof WeexView.RefreshBroadcastReceiver && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
    }

    @Test
    public void debugBuildShowsExceptionsAndDebugButton() {
        // Marking the app debuggable turns on the exception dialog and the debug button that this
        // test checks.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        BaseWebActivity page = open("nothere.js");
        idle();
        MaterialDialog exception = (MaterialDialog) ShadowDialog.getLatestDialog();
        // nothere.js gives no bundle, so render reports wx_render_error and the title shows that
        // code.
        assertEquals("Exception  wx_render_error", exception.getTitleView().getText().toString());
        exception.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(exception.isShowing());

        WeexDebugButton button = child(page, WeexDebugButton.class);
        assertEquals("调试", button.getText().toString());
        button.performClick();
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("调试设置", choice.getItems().get(1).toString());
        // Idles so the RecyclerView lays out its items before the second one is clicked.
        idle();
        // Item 1 is 调试设置; clicking it must start DebugSettingActivity.
        choice.getRecyclerView().getChildAt(1).performClick();
        assertEquals(DebugSettingActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
