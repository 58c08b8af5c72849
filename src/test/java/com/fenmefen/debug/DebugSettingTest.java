/*
 * Exercises the debug tools through their screens. It covers adding, selecting and deleting web
 * and debug hosts in DebugSettingActivity, the title long-press menu that toggles Weex debug mode,
 * the Weex dialog on the main activity, and how DebugDataUtil handles a stale host index. Helpers
 * click real views and drain the main looper, and a reload is detected through a broadcast action
 * recorded by Robolectric.
 */
package com.fenmefen.debug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenmefen.AppTestBase;
import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.activity.base.BaseMainActivity;
import com.fenmefen.weex.activity.DebugSettingActivity;
import com.fenmefen.weex.ui.view.WXDialogView;
import com.fenmefen.weex.util.DebugDataUtil;
import com.fenmefen.web.BaseWebActivityTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DebugSettingTest extends AppTestBase {

    /**
     * Runs the tasks queued on the main looper, so work posted by click handlers and dialog
     * updates finishes before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks an add button, types into the input of the MaterialDialog it opens and confirms with
     * the positive button, which is the same path a user takes.
     */
    private static void addHost(Activity a, int button, String host) {
        a.findViewById(button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(host);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static void tap(Activity a, int list, int row, int button) {
        RecyclerView rv = a.findViewById(list);
        // The row is an adapter position. findViewHolderForAdapterPosition returns null for a row
        // that has not been laid out, which is why the first test asks for a taller screen.
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
        idle();
    }

    /**
     * A host or mode change is detected as a broadcast with the action DEBUG_INSTANCE_REFRESH,
     * sent at any point in the test.
     */
    private static boolean reloaded() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "DEBUG_INSTANCE_REFRESH".equals(i.getAction()));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void hostListsAddSelectDeleteAndBack() {
        String first = "http://localhost:8080/app/view/";
        // The host list starts with only the configured web host.
        assertEquals(List.of(first), DebugDataUtil.getWebHosts());
        DebugSettingActivity a = Robolectric.buildActivity(DebugSettingActivity.class).setup().get();

        addHost(a, R.id.btnAddWebHost, "http://h2/");
        addHost(a, R.id.btnAddWebHost, "http://h3/");
        assertEquals(List.of(first, "http://h2/", "http://h3/"), DebugDataUtil.getWebHosts());
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.rcvWebHosts)).getChildCount());

        // Selecting row 2 makes it the current index and triggers a reload broadcast.
        tap(a, R.id.rcvWebHosts, 2, R.id.btnSel);
        assertEquals(2, DebugDataUtil.getWebHostIndex());
        assertTrue(reloaded());
        tap(a, R.id.rcvWebHosts, 0, R.id.btnDel);
        assertEquals(List.of("http://h2/", "http://h3/"), DebugDataUtil.getWebHosts());
        assertEquals(1, DebugDataUtil.getWebHostIndex());
        // Deleting the selected row itself leaves no selection, shown as index -1.
        tap(a, R.id.rcvWebHosts, 1, R.id.btnDel);
        assertEquals(List.of("http://h2/"), DebugDataUtil.getWebHosts());
        assertEquals(-1, DebugDataUtil.getWebHostIndex());

        // Debug mode stays off until a debug host has been both added and selected.
        assertFalse(DebugDataUtil.isWeexDebug());
        addHost(a, R.id.btnAddDebugHost, "10.0.0.2");
        assertEquals(List.of("10.0.0.2"), DebugDataUtil.getDebugHosts());
        tap(a, R.id.rcvDebugHosts, 0, R.id.btnSel);
        assertEquals("10.0.0.2", DebugDataUtil.getDebugHost());
        assertTrue(DebugDataUtil.isWeexDebug());

        // The back button closes the settings screen.
        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing());
    }

    private static BaseMainActivity main() {
        // Opens the base main activity with mine.js in the html extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseMainActivity.class).putExtra("html", "mine.js");
        return Robolectric.buildActivity(BaseMainActivity.class, intent).setup().get();
    }

    private static ListView longPressTitle(Activity a) {
        // performLongClick returns true only when a listener consumed the press, so this also
        // checks that the title has one.
        assertTrue(a.findViewById(R.id.title_text).performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.getListView();
        assertEquals("开启调试模式", list.getAdapter().getItem(0));
        return list;
    }

    @Test
    public void titleLongPressTogglesDebugModeOnlyWithDebugHost() {
        BaseMainActivity a = main();
        ListView list = longPressTitle(a);
        // Tapping the debug-mode entry with no debug host selected shows a toast, and leaves the
        // entry unchecked and the mode off.
        list.performItemClick(null, 0, 0);
        assertEquals("至少需要选择一个debug host", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isItemChecked(0));
        assertFalse(DebugDataUtil.isWeexDebug());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(DebugSettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // With a host saved and selected, the same tap turns the mode on and sends a reload.
        DebugDataUtil.saveDebugHost(List.of("10.0.0.2"));
        DebugDataUtil.saveDebugHostIndex(0);
        list = longPressTitle(a);
        list.performItemClick(null, 0, 0);
        assertTrue(list.isItemChecked(0));
        assertTrue(DebugDataUtil.isWeexDebug());
        assertTrue(reloaded());
    }

    @Test
    public void weexDialogShowAndHide() {
        BaseMainActivity a = main();
        BaseWebActivityTest.Got callback = new BaseWebActivityTest.Got();
        // Hiding before any dialog has been shown is allowed and leaves no parameters.
        a.hideWXDlg("none");
        assertNull(a.getDlgParams());

        // The parameters are stored as the raw JSON text passed in, and getDlgParams returns them
        // unchanged.
        a.showWXDlg("http://host/x/tip.js", "{\"p\":1}", callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WXDialogView);
        assertTrue(dialog.isShowing());
        assertEquals("{\"p\":1}", a.getDlgParams());
        // Hiding passes its string to the callback once, closes the dialog and destroys the
        // dialog's Weex instance, which is checked through the private mDestroyed field.
        a.hideWXDlg("{\"ok\":1}");
        assertEquals(List.of("{\"ok\":1}"), callback.values);
        assertFalse(dialog.isShowing());
        assertTrue(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(dialog, "mWXSDKInstance"), "mDestroyed"));
    }

    @Test
    public void debugHostIndexPastAShorterListGivesNoHost() {
        // Index 1 is saved for a two-host list, then the list shrinks to one host. The stale index
        // now matches no host, and getDebugHost gives null instead of throwing.
        DebugDataUtil.saveDebugHost(List.of("10.0.0.2", "10.0.0.3"));
        DebugDataUtil.saveDebugHostIndex(1);
        DebugDataUtil.saveDebugHost(List.of("10.0.0.2"));
        assertNull(DebugDataUtil.getDebugHost());
    }
}
