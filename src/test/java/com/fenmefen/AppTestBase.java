/*
 * Base class for Robolectric tests of the app. After each test it uses reflection to null the
 * static fields holding process-wide singletons and to clear static caches. It also offers a
 * polling wait for answers that arrive from background threads.
 */
package com.fenmefen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.fenmefen.jrmobile.imagePicker.AlbumHelper;
import com.fenmefen.jrmobile.imagePicker.Bimp;
import com.fenmefen.jrmobile.singleton.Announcement;
import com.fenmefen.jrmobile.singleton.UPushUtil;
import com.fenmefen.jrmobile.singleton.Updater;
import com.fenmefen.jrmobile.singleton.WeiXin;
import com.fenmefen.jrmobile.util.SharedPreferenceUtil;
import com.fenmefen.jrmobile.view.CustomToast;
import com.fenmefen.weex.transfer.TransferModule;
import com.miriro.network.OkHttp3.CookieManager;
import com.miriro.network.OkHttp3.OkHttpUtil;
import com.miriro.util.SystemUtil;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric keeps one class loader for all tests, so the app's process-wide singletons would
 * outlive each test's application. They are dropped after every test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void resetProcessState() throws Exception {
        // Each entry names private static fields. A renamed field makes getDeclaredField throw
        // NoSuchFieldException, which fails the teardown of every test.
        clear(SharedPreferenceUtil.class, "mSharedPerferences", "mEditor");
        clear(CookieManager.class, "cookieManager");
        clear(OkHttpUtil.class, "mClient");
        clear(Announcement.class, "instance");
        clear(Updater.class, "instance");
        clear(UPushUtil.class, "instance");
        clear(WeiXin.class, "instance");
        clear(TransferModule.class, "instance");
        clear(AlbumHelper.class, "instance");
        clear(CustomToast.class, "mToast");
        clear(PushAgent.class, "sInstance");
        clear(EventBus.class, "defaultInstance");
        clear(SystemUtil.class, "mPowerManager", "mWakeLock");
        // FileProvider's static root cache is a map, so it is emptied in place instead of being
        // set to null.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Bimp's lists are public static, so they are cleared directly without reflection.
        Bimp.drr.clear();
        Bimp.bmp.clear();
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A null receiver works only because every named field is static.
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (OkHttp answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 100 rounds of 50 ms, about 5 seconds in all. The main looper is drained each
        // round, so callbacks posted there from OkHttp threads get to run.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last drain runs main-thread work even when the condition held at once or the wait
        // ran out. No error is raised on timeout.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
