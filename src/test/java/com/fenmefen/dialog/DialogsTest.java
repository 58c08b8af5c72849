/*
 * Tests the app's dialogs by showing each one on a Robolectric-built activity, then tapping views
 * and checking text, visibility, background colours and the toast each tap raises. Listener
 * interfaces are replaced by proxies from recorder, which append each called method name and its
 * arguments to the shared calls list. A test checks which callbacks ran, and in what order, by
 * comparing that list, and clears it before moving to the next dialog. The static helpers find
 * views by id on the dialog and cast them to the type the assertion needs, so a view of another
 * type fails with a ClassCastException.
 */
package com.fenmefen.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmefen.AppTestBase;
import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.imagesPreview.ImagesPreviewDialog;
import com.fenmefen.jrmobile.util.PhoneUtil;
import com.fenmefen.jrmobile.util.SharedPreferenceUtil;
import com.fenmefen.jrmobile.view.AlertDialog;
import com.fenmefen.jrmobile.view.BuyAlert;
import com.fenmefen.jrmobile.view.LoginAlert;
import com.fenmefen.jrmobile.view.RegistInfo;
import com.fenmefen.jrmobile.view.SwitchLineAlert;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's dialogs shown from a started activity. */
public class DialogsTest extends AppTestBase {
    /**
     * color() compares a slot's background against these after a tap, so the switch-line test
     * fails if the named colour resources change and these values do not follow.
     */
    private static final int SELECTED = 0xFFBBDEFB;   // text_line_selected: pale_blue
    private static final int UNSELECTED = 0xFFFFFFFF; // text_line_unselected: white
    private Activity activity;
    /**
     * All recorders in a test append here. JUnit makes a new instance per test, so each test
     * starts with an empty list, but it must be cleared between dialogs within one test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs get a live
        // window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A listener of any of the dialogs' interfaces that records the called method names. */
    private <T> T recorder(Class<T> type) {
        // The proxy implements only the given interface. Every listener method call goes to the
        // handler below.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // Object methods are answered here rather than recorded: hashCode is 0, equals is
            // identity, and any other Object method, such as toString, gets the fixed text.
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("hashCode") ? 0 : m.getName().equals("equals") ? p == a[0] : "recorder";
            // A method with no arguments is recorded by its bare name. Otherwise the arguments are
            // appended, so switchConfirm(2, 0) is recorded as "switchConfirm[2, 0]".
            calls.add(a == null ? m.getName() : m.getName() + Arrays.toString(a));
            // Returning null fits void listener methods. A method returning a primitive would fail
            // with a NullPointerException when the result is unboxed.
            return null;
        }));
    }

    /** Taps the view and returns the toast it shows, or null. */
    private static String tap(Dialog d, int id) {
        // Reset first so a toast from an earlier tap is not returned; null then means this tap
        // showed no toast.
        ShadowToast.reset();
        d.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int visibility(Dialog d, int id) {
        return d.findViewById(id).getVisibility();
    }

    private static int color(Dialog d, int id) {
        // Assumes the view's background is a GradientDrawable and reads the default colour of its
        // ColorStateList.
        return ((GradientDrawable) d.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void alertDialogShowsWhatIsSetAndCallsItsButtons() {
        // show() returns the wrapper, while ShadowAlertDialog hands back the platform dialog it
        // displayed. Views are looked up on that dialog.
        AlertDialog alert = new AlertDialog(activity).show();
        Dialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // Before any setter runs, the message and the cancel button are hidden.
        assertEquals(View.GONE, visibility(d, R.id.alert_dialog_message));
        assertEquals(View.GONE, visibility(d, R.id.alert_dialog_btn_cancel));

        alert.setTitle("标题").setMessage("正文").showInputText("请输入")
                .setConfirmButton("好", v -> calls.add("confirm"))
                .setCancelButton("不", v -> calls.add("cancel"));
        // Idling the main looper applies anything the setters posted before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("标题", text(d, R.id.alert_dialog_title));
        assertEquals("正文", text(d, R.id.alert_dialog_message));
        assertEquals("请输入", ((EditText) d.findViewById(R.id.alert_dialog_text)).getHint().toString());
        assertEquals("好", text(d, R.id.alert_dialog_btn_confirm));
        assertEquals(View.VISIBLE, visibility(d, R.id.alert_dialog_btn_cancel));
        type(d, R.id.alert_dialog_text, "abc");
        // getInputString reads back what was typed into the input field.
        assertEquals("abc", alert.getInputString());
        tap(d, R.id.alert_dialog_btn_confirm);
        tap(d, R.id.alert_dialog_btn_cancel);
        // Each button runs its own listener, in tap order.
        assertEquals(Arrays.asList("confirm", "cancel"), calls);
        alert.dismiss();
        assertFalse(d.isShowing());
    }

    @Test
    public void buyAndLoginAlertsCheckPhoneAndCaptchaBeforeTheListener() {
        // Pins down the phone rule the toasts below depend on: a wrong first digit, twelve digits
        // and null are all rejected.
        assertFalse(PhoneUtil.isMobileNO("23800000000") || PhoneUtil.isMobileNO("138000000001") || PhoneUtil.isMobileNO(null));

        BuyAlert buy = new BuyAlert(activity, R.style.custom_dialog, "购买课程", "9.9");
        buy.setClickListenerInterface(recorder(BuyAlert.ClickListenerInterface.class));
        buy.show();
        assertEquals("9.9", text(buy, R.id.buy_money_tv));
        assertEquals(View.VISIBLE, visibility(buy, R.id.not_login_ll));
        assertEquals(View.GONE, visibility(buy, R.id.fare_remark_tv));
        // With ten digits, all three actions stop at the phone check, show a toast and call
        // nothing.
        type(buy, R.id.buy_phone_et, "1380000000");
        assertEquals("请输入正确的手机号", tap(buy, R.id.buy_get_captcha_tv));
        assertEquals("请输入正确的手机号", tap(buy, R.id.buy_weixin_tv));
        assertEquals("请输入正确的手机号", tap(buy, R.id.buy_tel_fare_tv));
        type(buy, R.id.buy_phone_et, "13800000000");
        // Once the phone is valid, the captcha request reaches the listener with no toast, but
        // both payment actions still require a captcha.
        assertNull(tap(buy, R.id.buy_get_captcha_tv));
        assertEquals("请输入验证码", tap(buy, R.id.buy_weixin_tv));
        assertEquals("请输入验证码", tap(buy, R.id.buy_tel_fare_tv));
        type(buy, R.id.buy_captcha_et, "1234");
        assertNull(tap(buy, R.id.buy_weixin_tv));
        assertNull(tap(buy, R.id.buy_tel_fare_tv));
        assertNull(tap(buy, R.id.buy_to_login_tv));
        // Only taps that passed validation reached the recorder, in tap order; none of the
        // toasting taps added an entry.
        assertEquals(Arrays.asList("buyGetCode", "buyWeixin", "buyTelFare", "buyToLogin"), calls);

        // logged in: no phone/captcha part, straight to the listener
        calls.clear();
        // The dialog built after this flag is set shows the logged-in layout.
        SharedPreferenceUtil.putBoolean("isLogin", true);
        BuyAlert loggedIn = new BuyAlert(activity, R.style.custom_dialog, "购买课程", "9.9");
        loggedIn.setClickListenerInterface(recorder(BuyAlert.ClickListenerInterface.class));
        loggedIn.show();
        assertEquals(View.GONE, visibility(loggedIn, R.id.not_login_ll));
        assertEquals(View.VISIBLE, visibility(loggedIn, R.id.fare_remark_tv));
        assertEquals(View.GONE, visibility(loggedIn, R.id.buy_to_login_tv));
        // When logged in, the payment taps skip the phone and captcha checks entirely.
        assertNull(tap(loggedIn, R.id.buy_weixin_tv));
        assertNull(tap(loggedIn, R.id.buy_tel_fare_tv));
        assertEquals(Arrays.asList("buyWeixin", "buyTelFare"), calls);

        calls.clear();
        LoginAlert login = new LoginAlert(activity, R.style.custom_dialog);
        login.setClickListenerInterface(recorder(LoginAlert.ClickListenerInterface.class));
        login.show();
        // With the phone field still empty, both actions fail the phone check.
        assertEquals("请输入正确的手机号", tap(login, R.id.login_get_captcha_tv));
        assertEquals("请输入正确的手机号", tap(login, R.id.watch_login_tv));
        type(login, R.id.login_phone_et, "13800000000");
        assertNull(tap(login, R.id.login_get_captcha_tv));
        assertEquals("请输入验证码", tap(login, R.id.watch_login_tv));
        type(login, R.id.login_captcha_et, "1234");
        assertNull(tap(login, R.id.watch_login_tv));
        // LoginAlert applies the same order of checks: phone first for both actions, then the
        // captcha for login only.
        assertEquals(Arrays.asList("loginGetCode", "login"), calls);
    }

    /**
     * Builds, wires and shows a new dialog on each call. Its recorder appends to the same calls
     * list as all the others.
     */
    private SwitchLineAlert switchLine(String... definitions) {
        SwitchLineAlert alert = new SwitchLineAlert(activity, R.style.custom_dialog, new ArrayList<>(Arrays.asList(definitions)));
        alert.setClickListenerInterface(recorder(SwitchLineAlert.ClickListenerInterface.class));
        alert.show();
        return alert;
    }

    @Test
    public void switchLineShowsOneSlotPerDefinitionAndHighlightsTheTappedOne() {
        // With one definition, the second slot is hidden; with two, the third slot stays hidden.
        assertEquals(View.GONE, visibility(switchLine("标清"), R.id.definition2_tv));
        SwitchLineAlert two = switchLine("标清", "高清");
        assertEquals(View.VISIBLE, visibility(two, R.id.definition2_tv));
        assertEquals(View.GONE, visibility(two, R.id.definition3_tv));

        SwitchLineAlert three = switchLine("标清", "高清", "超清");
        assertEquals(View.VISIBLE, visibility(three, R.id.definition3_tv));
        assertEquals("超清", text(three, R.id.definition3_tv));
        // A tapped slot turns SELECTED and the previous pick in its own group turns UNSELECTED.
        // The definition and line groups are independent of each other.
        tap(three, R.id.definition3_tv);
        assertEquals(SELECTED, color(three, R.id.definition3_tv));
        tap(three, R.id.definition1_tv);
        assertEquals(SELECTED, color(three, R.id.definition1_tv));
        assertEquals(UNSELECTED, color(three, R.id.definition3_tv));
        tap(three, R.id.line_second_tv);
        assertEquals(SELECTED, color(three, R.id.line_second_tv));
        tap(three, R.id.line_third_tv);
        assertEquals(SELECTED, color(three, R.id.line_third_tv));
        assertEquals(UNSELECTED, color(three, R.id.line_second_tv));
        // Confirm reports the last pick of each group as zero-based indices, line first:
        // line_third_tv gives 2 and definition1_tv gives 0.
        tap(three, R.id.switch_line_confirm_tv);
        tap(three, R.id.switch_line_cancel_tv);
        assertEquals(Arrays.asList("switchConfirm[2, 0]", "switchCancel"), calls); // third line, first definition
    }

    /**
     * Depth-first search that returns the first ViewPager in the tree, or null, so the pager can
     * be reached without an id.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void registInfoAndImagePreview() {
        // The phone number and the count are passed as strings and shown unchanged.
        RegistInfo info = new RegistInfo(activity, R.style.custom_dialog, "15500000000", "15");
        info.setClickListenerInterface(recorder(RegistInfo.ClickListenerInterface.class));
        info.show();
        assertEquals("15500000000", text(info, R.id.regist_phone_tv));
        assertEquals("15", text(info, R.id.regist_count_tv));
        tap(info, R.id.regist_consult_tv);
        assertEquals(Arrays.asList("doConsult"), calls);

        // These paths do not exist, but the adapter still holds one page per URL.
        List<String> urls = Arrays.asList("file:///none/a.png", "file:///none/b.png", "file:///none/c.png");
        // The final argument picks the page shown first; 2 is checked against getCurrentItem
        // below.
        ImagesPreviewDialog preview = new ImagesPreviewDialog(activity, urls, 320, 480, 2);
        preview.show();
        // Idling lets the pager create and attach its page views before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = findPager(preview.getWindow().getDecorView());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertTrue(pager.getChildCount() > 0);
        // Tapping a page dismisses the whole dialog.
        pager.getChildAt(0).performClick();
        assertFalse(preview.isShowing());
    }
}
