package com.fenmefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.activity.GuidanceActivity;
import com.fenmefen.weex.module.Page;
import com.fenmefen.weex.ui.view.WeexView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way a user does: the launcher under Robolectric, against the server
 * replacement (stubs/server) on localhost:8080. Prints the visible texts of each screen and saves
 * screenshots under target/. Run through the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Printing the class shows which Application subclass Robolectric used for this run.
        System.out.println("application: " + org.robolectric.RuntimeEnvironment.getApplication().getClass().getName());
        // The real launcher activity is built and taken through its whole setup, so the guidance
        // page loads as it would on a device.
        Activity activity = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        settle();
        show("guidance", activity);
        // Guidance finishes on its own only when the skip is already recorded. Otherwise the call
        // is made here, so that a next activity has been started for the lookup below.
        if (!activity.isFinishing()) {
            // the guidance page's own button calls page.guideToHome on this screen's Weex instance
            WeexView weexView = (WeexView) ((LinearLayout) activity.findViewById(R.id.base_web_ll)).getChildAt(0);
            Page page = new Page();
            // A fresh Page is tied to this screen's Weex instance by setting its instance field
            // directly.
            page.mWXSDKInstance = weexView.getWXSDKInstance();
            page.guideToHome();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        ActivityController<Activity> main = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        settle();
        show("main", main.get());

        // a later start skips the guidance page
        Activity again = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        // By now the skip is recorded, so this line is expected to report "finished at once" along
        // with the next activity's short name.
        System.out.println("=== second start: GuidanceActivity " + (again.isFinishing() ? "finished at once" : "shown")
                + ", next: " + shadowOf(again).getNextStartedActivity().getComponent().getShortClassName());
    }

    private static void settle() throws InterruptedException {
        // Ten rounds of 200 ms, about 2 seconds in all, give network callbacks time to post to the
        // main looper. Unlike waitFor there is no condition, so it always waits the full time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        System.out.println("=== screen " + name + ": " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView());
        // The latest toast covers the whole run, so a toast from an earlier screen may be printed
        // again here.
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        View decor = activity.getWindow().getDecorView();
        // A window that has not been laid out has zero size, which createBitmap rejects, so no
        // screenshot is taken in that case.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The target directory must already exist, and the path is relative to the working
            // directory.
            try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screen-" + name + ".png");
        }
    }

    private static void printTexts(View view) {
        // Hidden subtrees are skipped entirely, so only texts a user could see are printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
