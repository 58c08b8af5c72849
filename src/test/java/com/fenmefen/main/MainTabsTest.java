/*
 * Tests the main screen's tabs, its skin-driven tab bar, and the page modules that steer it, all
 * on activities built by Robolectric. A Page or Notify module is bound to a screen by copying the
 * WXSDKInstance of that screen's WeexView, which firstWeexView finds by walking the view tree.
 * After that, the module's calls act on that screen. The skin tests build Skin objects through
 * SkinUtil.parse. One of them swaps the application's skin by reflection before MainActivity is
 * built, because the tab bar is built from the skin during setup.
 */
package com.fenmefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenmefen.AppTestBase;
import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.activity.GuidanceActivity;
import com.fenmefen.jrmobile.activity.MainActivity;
import com.fenmefen.jrmobile.activity.base.BaseWebActivity;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.event.MessageEvent;
import com.fenmefen.jrmobile.fragment.BaseTabFragment;
import com.fenmefen.jrmobile.model.Skin;
import com.fenmefen.jrmobile.util.ConfigUtil;
import com.fenmefen.jrmobile.util.SkinUtil;
import com.fenmefen.jrmobile.view.MyTabBar;
import com.fenmefen.weex.module.Notify;
import com.fenmefen.weex.module.Page;
import com.fenmefen.weex.ui.view.WeexView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTabsTest extends AppTestBase {

    @Test
    public void guideToHomeSkipsGuidanceOnlyFromTheGuidanceScreen() {
        BaseWebActivity other = Robolectric.buildActivity(BaseWebActivity.class,
                new Intent().putExtra("html", "x.js")).setup().get();
        Page page = new Page();
        // The module is bound to a screen that is not the guidance screen, so guideToHome must
        // change nothing: the flag stays unset, the screen stays open and nothing is started.
        page.mWXSDKInstance = firstWeexView(other).getWXSDKInstance();
        page.guideToHome();
        assertFalse(ConfigUtil.isSkipGuidance());
        assertFalse(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());

        GuidanceActivity guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        // GuidanceActivity keeps its WeexView as the first child of base_web_ll. Rebinding the
        // same module to it makes the call set the skip flag, finish guidance and start
        // MainActivity.
        page.mWXSDKInstance = ((WeexView) ((LinearLayout) guidance.findViewById(R.id.base_web_ll)).getChildAt(0))
                .getWXSDKInstance();
        page.guideToHome();
        assertTrue(ConfigUtil.isSkipGuidance());
        assertTrue(guidance.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(guidance).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabTapSwipeAndEventSwitchPageTabAndStatusBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyTabBar bar = main.findViewById(R.id.main_tabbar);
        ViewPager pager = main.findViewById(R.id.main_viewpager);

        // Tapping tab 1 moves the pager there and leaves only that tab's text selected. This tab
        // gets a transparent status bar, while tab 2 colours it light_yellow.
        bar.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertSelected(bar, 1);
        assertEquals(Color.TRANSPARENT, main.getWindow().getStatusBarColor());

        // A swipe, not a tap, must still keep the bar in step with the pager.
        pager.setCurrentItem(2);
        assertSelected(bar, 2);
        assertEquals(main.getResources().getColor(R.color.light_yellow), main.getWindow().getStatusBarColor());

        // An event with message "11" switches from tab 2 back to tab 1, updating the pager and the
        // bar together.
        EventBus.getDefault().post(new MessageEvent("11"));
        assertEquals(1, pager.getCurrentItem());
        assertSelected(bar, 1);

        // the shipped skin has 3 tabs: "13" names no tab, changes nothing and leaves back working
        EventBus.getDefault().post(new MessageEvent("13"));
        assertEquals(1, pager.getCurrentItem());
        assertSelected(bar, 1);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void jsBroadcastTogglesUnreadBadge() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the third tab's badge. When cleared it becomes INVISIBLE, not GONE.
        View badge = ((MyTabBar) main.findViewById(R.id.main_tabbar)).getBadgeViews().get(2);
        Notify notify = new Notify();
        notify.mWXSDKInstance = firstWeexView(main).getWXSDKInstance();

        // The module takes JSON text: "hasNoRead" true shows the badge and false hides it. The
        // change lands asynchronously, so each step is waited for.
        notify.sendBroadcast("{\"hasNoRead\":true}");
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());
        notify.sendBroadcast("{\"hasNoRead\":false}");
        waitFor(() -> badge.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void tabPageRightButtonIconComesFromTheSkinAssets() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaseTabFragment tab = (BaseTabFragment) main.getCurFragment();
        // An empty title with an icon name selects the image button. A non-null bitmap shows that
        // the icon was loaded from the skin assets.
        tab.setRightButtonTitle("", "search");
        View button = tab.getView().findViewById(R.id.title_right_image_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertNotNull(((BitmapDrawable) button.getBackground()).getBitmap());
    }

    @Test
    public void backGoesToThePageThenDoubleBackKeyExits() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        firstWeexView(main).showLoading("x"); // the page's own back handling closes it
        Dialog loading = ShadowDialog.getLatestDialog();
        // First back press: the page closes its open loading dialog, the toast appears and the
        // screen stays open. onKeyDown returns true both times because the key is consumed.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(loading.isShowing());
        assertTrue(ShadowToast.showedToast("再按一次退出程序"));
        assertFalse(main.isFinishing());
        // A second press finishes the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy(); // analytics on pause, receivers and EventBus released

        // the page has no root component, so it does not take the back press and the screen closes
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void badTabColourInSkinStopsTheBarButMainStillStarts() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        String xml;
        try (InputStream in = app.getAssets().open("skin/skin.xml")) {
            // A Scanner with the \A delimiter reads the whole asset as one token.
            xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Group 1 captures the tab with that name up to its opening color tag. Only the "#FFFFFF"
        // right after it is replaced, and $1 puts the captured text back, so exactly one colour
        // becomes "notacolour".
        Skin skin = parse(xml.replaceFirst("(<name>学习</name>\\s*<color>)#FFFFFF", "$1notacolour"));
        assertNotNull(skin);
        Field field = BaseApplication.class.getDeclaredField("mSkin");
        field.setAccessible(true);
        // mSkin is private. It must be set before MainActivity is built, because the tab bar is
        // made from it during setup.
        field.set(app, skin);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MyTabBar bar = controller.get().findViewById(R.id.main_tabbar);
        // The bar stops at the broken entry and holds a single child. The pager still has all 3
        // pages, and the screen does not finish.
        assertEquals(1, bar.getChildCount());
        assertEquals(3, ((ViewPager) controller.get().findViewById(R.id.main_viewpager)).getAdapter().getCount());
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void skinParseRules() {
        // Each of these must make the whole document parse to null: a paddingTop with a unit, a
        // non-numeric text_size, and a name placed directly under tabbar instead of inside a tab.
        assertNull(parse("<skin><tabbar><paddingTop>8dp</paddingTop></tabbar></skin>"));
        assertNull(parse("<skin><tabbar><tab><text_size>big</text_size></tab></tabbar></skin>"));
        assertNull(parse("<skin><tabbar><tab><name>a</name></tab><name>b</name></tabbar></skin>"));
        // A valid skin: version stays a string, paddingTop and text_size become ints, tabs keep
        // document order, and a tab without text_size still parses.
        Skin skin = parse("<skin><version>2</version><tabbar><paddingTop>8</paddingTop>"
                + "<tab><name>a</name><text_size>12</text_size></tab><tab><name>b</name></tab></tabbar></skin>");
        assertEquals("2", skin.getVersion());
        assertEquals(8, skin.getTabBar().getPaddingTop());
        assertEquals(2, skin.getTabBar().getTabList().size());
        assertEquals("a", skin.getTabBar().getTabList().get(0).getName());
        assertEquals(12, skin.getTabBar().getTabList().get(0).getTextSize());
        assertEquals("b", skin.getTabBar().getTabList().get(1).getName());
    }

    private static Skin parse(String xml) {
        // The text is encoded as UTF-8 so non-ASCII tab names reach the parser intact.
        return SkinUtil.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static void assertSelected(MyTabBar bar, int index) {
        // Every tab is checked, so the assertion fails both when the wanted tab is not selected
        // and when any other tab is. The message names the index that failed.
        for (int i = 0; i < bar.getTabTextviews().size(); i++) {
            assertEquals("tab " + i, i == index, bar.getTabTextviews().get(i).isSelected());
        }
    }

    /**
     * Package-private so other tests in this package can bind modules to a screen. Starting at the
     * decor view makes the search cover the whole window.
     */
    static WeexView firstWeexView(android.app.Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * Searches depth-first, visiting children in index order. It returns the first WeexView it
     * meets, or null when the tree has none.
     */
    private static WeexView find(View view) {
        if (view instanceof WeexView) {
            return (WeexView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WeexView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
