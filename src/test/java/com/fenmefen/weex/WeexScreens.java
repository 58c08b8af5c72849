/*
 * Helpers for Robolectric tests that start a screen from an Intent built from string extras, then
 * reach the WeexView inside it and that view's WXSDKInstance. module() binds a WXModule to that
 * instance, and next() and weexLog() read what the screen started or logged. content() and weex()
 * cast the first child of R.id.base_web_ll, so they need a screen that open() has already taken
 * through setup(). Calls records, in order, every value a page callback receives.
 */
package com.fenmefen.weex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fenmefen.jrmobile.R;
import com.fenmefen.weex.ui.view.WeexView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/** Test helpers: screens started the app's way, modules bound to a screen's own Weex instance. */
public final class WeexScreens {

    /** Keeps what a page's JS callback receives. */
    public static class Calls implements JSCallback {
        /**
         * A thread-safe list, so values can be added from any thread while the test reads them.
         */
        public final List<Object> got = new CopyOnWriteArrayList<>();

        public void invoke(Object data) {
            got.add(data);
        }

        /**
         * Kept-alive calls are recorded the same way, so got holds both kinds in arrival order.
         */
        public void invokeAndKeepAlive(Object data) {
            got.add(data);
        }

        public Object last() {
            // Gives null when nothing has arrived yet.
            return got.isEmpty() ? null : got.get(got.size() - 1);
        }
    }

    /** Starts a screen with string extras given as name, value pairs. */
    public static <A extends Activity> A open(Class<A> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come in name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen's page view: the first child of R.id.base_web_ll. */
    public static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.base_web_ll)).getChildAt(0);
    }

    public static WXSDKInstance weex(Activity activity) {
        return ((WeexView) content(activity)).getWXSDKInstance();
    }

    public static <M extends WXModule> M module(M module, Activity activity) {
        // Sets the module's instance field directly, so calls on the module act on the page this
        // screen rendered.
        module.mWXSDKInstance = weex(activity);
        return module;
    }

    public static IntentForResult next(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    public static List<String> weexLog(String prefix) {
        // Keeps only messages under the weex tag that start with prefix, in the order they were
        // logged.
        return ShadowLog.getLogsForTag("weex").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }
}
