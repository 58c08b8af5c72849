/*
 * Tests library utilities: how NetworkSpeed formats rates and runs its timer callbacks, how
 * NetworkUtil reads a shadowed ConnectivityManager, the domain the JS adapter passes to web pages,
 * and IndexEvent's setter.
 */
package com.fenmefen.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.fenmefen.AppTestBase;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.event.IndexEvent;
import com.fenmefen.xuelele.XLLJSCallAdapter;
import com.miriro.network.NetworkSpeed;
import com.miriro.util.NetworkUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

/** Utilities used as a library. */
public class LibraryUtilTest extends AppTestBase {

    @Test
    public void formatSpeedUnitsAndLimits() {
        // Below 1024, the rate is shown as whole bytes per second; from 1024 up it is shown in KB
        // with two decimals.
        assertEquals("0B/s", NetworkSpeed.getFormatSpeed(0));
        assertEquals("1023B/s", NetworkSpeed.getFormatSpeed(1023));
        assertEquals("1.00KB/s", NetworkSpeed.getFormatSpeed(1024));
        // 1048575 / 1024 = 1023.999, which rounds to 1024.00 and stays in KB because the MB unit
        // starts only at 1048576.
        assertEquals("1024.00KB/s", NetworkSpeed.getFormatSpeed(1048575));
        assertEquals("1.00MB/s", NetworkSpeed.getFormatSpeed(1048576));
        // With no larger unit, one gibibyte per second and any negative rate both give an empty
        // string.
        assertEquals("", NetworkSpeed.getFormatSpeed(1073741824));
        assertEquals("", NetworkSpeed.getFormatSpeed(-1));
    }

    @Test
    public void networkSpeedReportsEveryRateOnItsTimerUntilStopped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkSpeed speed = new NetworkSpeed();
        // init receives an activity before any callback is added or the timer starts.
        speed.init(activity);
        // The latch needs four countdowns from any of the callbacks, so the await ends once ticks
        // have called them that many times in total.
        CountDownLatch each = new CountDownLatch(4);
        AtomicInteger ticks = new AtomicInteger();
        // Only the download callback counts ticks; that count is used to check the stop.
        speed.addTotalDownloadCallBack(s -> { ticks.incrementAndGet(); each.countDown(); });
        speed.addTotalUploadCallBack(s -> each.countDown());
        speed.addAppDownloadCallBack(s -> each.countDown());
        speed.addAppUploadCallBack(s -> each.countDown());
        // The argument is the tick period in milliseconds, as the 600 ms figure below shows.
        speed.start(20);
        assertTrue(each.await(5, TimeUnit.SECONDS));
        speed.stop();
        Thread.sleep(50); // a tick running at stop() may still end
        int stopped = ticks.get();
        // 100 ms with the tick count unchanged spans five 20 ms periods, which shows the timer is
        // stopped.
        Thread.sleep(100);
        assertEquals(stopped, ticks.get());
    }

    @Test
    public void networkSpeedReportsLightTraffic() throws Exception {
        NetworkSpeed speed = new NetworkSpeed();
        speed.init(Robolectric.buildActivity(Activity.class).setup().get());
        LinkedBlockingQueue<Long> rates = new LinkedBlockingQueue<>();
        speed.addTotalDownloadCallBack(rates::add);
        speed.start(600);
        // The first tick is dropped because it is measured before any traffic is set.
        rates.poll(5, TimeUnit.SECONDS); // the first tick
        ShadowTrafficStats.setTotalRxBytes(500); // 500 bytes in about 600 ms
        Long rate = rates.poll(5, TimeUnit.SECONDS);
        speed.stop();
        // 500 bytes in about 600 ms is about 833 B/s, so a small gain must still produce a
        // positive rate.
        assertTrue(rate > 0);
    }

    @Test
    public void networkUtilCountsFiveGAsAMobileConnection() {
        Application app = RuntimeEnvironment.getApplication();
        // A connected mobile network of the 5G NR type must count as present, connected and
        // mobile.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.hasNetwork(app) && NetworkUtil.isConnected(app) && NetworkUtil.isMobile(app));
    }

    @Test
    public void webDataDomainAndIndexEvent() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The API base set here is passed to web pages unchanged as "domain".
        app.setApi("http://api.example");
        assertEquals("http://api.example", new XLLJSCallAdapter(app).initWebData().getCharSequence("domain").toString());

        IndexEvent event = new IndexEvent(1);
        // setIndex replaces the value given to the constructor.
        event.setIndex(3);
        assertEquals(3, event.getIndex());
    }
}
