/*
 * Checks the app's startup path end to end under Robolectric. It covers the application's
 * configuration and Weex registrations, the rule for skipping the guidance screen, and the main
 * screen built from the skin's tab list.
 */
package com.fenmefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.activity.GuidanceActivity;
import com.fenmefen.jrmobile.activity.MainActivity;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.view.MyTabBar;
import com.fenmefen.weex.util.DebugDataUtil;
import com.fenmefen.xuelele.XueleleApplication;
import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherReachesMainWithOneTabPerSkinTab() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XueleleApplication);
        assertEquals("http://localhost:8080", app.getApi());
        assertEquals("http://localhost:8080/app/view/", DebugDataUtil.getWebHost());
        // The skin's tab count of 3 is the number the tab bar and the pager are checked against
        // later.
        assertEquals(3, app.getSkin().getTabBar().getTabList().size());
        assertEquals(6, WXSDKEngine.getModules().size());
        assertEquals(2, WXSDKEngine.getComponents().size());

        GuidanceActivity guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        // On a first start the skip flag is not yet set, so the guidance screen stays open.
        assertFalse(guidance.isFinishing());
        // Setting the flag makes the next GuidanceActivity finish at once and hand off to
        // MainActivity, as asserted below.
        com.fenmefen.jrmobile.util.ConfigUtil.setSkipGuidance(true);
        guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        assertTrue(guidance.isFinishing());
        Intent next = shadowOf(guidance).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The intent that guidance started is passed in, so MainActivity receives the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        MyTabBar tabBar = main.findViewById(R.id.main_tabbar);
        assertNotNull(tabBar);
        assertEquals(3, tabBar.getTabTextviews().size());
        // The first tab's label, 全部, confirms that labels come from the skin in order.
        assertEquals("全部", tabBar.getTabTextviews().get(0).getText().toString());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter().getCount());
    }
}
