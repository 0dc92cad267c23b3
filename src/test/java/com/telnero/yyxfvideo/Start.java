/*
 * Drives the whole app from its launcher against a StubServer on the configured port and a second
 * StubServer for partner hosts, acting only as the device would. run() opens GuideActivity, then
 * repeatedly calls follow(), which advances the main looper through run(long) and builds whichever
 * activity the app asks to start; the chain of screens ends once five seconds pass with no new
 * activity. Every screen, and every bottom tab of a screen that has rg_nav, goes through show(),
 * which prints visible text through print() and saves a PNG numbered by the shared screens
 * counter.
 */
package com.telnero.yyxfvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalsaren.kkvideo.R;
import com.telnero.yyxfvideo.ui.main.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start (not a test: it asserts nothing). Starts the server stand-in at the address that the kkvideo.api
 * property names, then runs the launcher under Robolectric doing only the phone's part: it grants the manifest's
 * permissions, follows each activity and service that the app starts, lets the looper and the server calls run,
 * prints the visible text of each screen and saves a PNG of it under target/screens/.
 * Run: mvn -B test -Dtest=Start -Dkkvideo.api=http://127.0.0.1:8080/nv/api/client/
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts saved screenshots; show() pre-increments it, so the first PNG is numbered 01.
     */
    private int screens;

    @Test
    public void run() throws Exception {
        String api = System.getProperty("kkvideo.api", "http://127.0.0.1:8080/nv/api/client/");
        // Only the port is taken from the URL; with the default URL the server listens on 8080.
        StubServer server = StubServer.start(URI.create(api).getPort());
        // This call can return null, which is why the partner server is stopped only when non-null
        // at the end.
        StubServer partners = StubServer.startPartnerHosts();
        // Grants every permission the manifest requests up front, so runtime permission checks
        // pass without a prompt.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        show(activity);
        // follow() returns null after five seconds without a new activity, which ends the walk.
        while ((activity = follow(5000)) != null) {
            show(activity);
            RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.rg_nav);
            // Clicks children 1 through count-1 and then child 0 through the modulo: with four
            // tabs it clicks 1, 2, 3, 0, so the walk ends back on the first tab. A screen without
            // rg_nav skips the loop.
            for (int i = 1; tabs != null && i <= tabs.getChildCount(); i++) {
                RadioButton tab = (RadioButton) tabs.getChildAt(i % tabs.getChildCount());
                tab.performClick();
                // Three seconds lets the tab's server calls finish before its text and picture are
                // taken.
                run(3000);
                System.out.println("-- tab " + tab.getText());
                show(activity);
            }
        }
        server.stop();
        if (partners != null) {
            partners.stop();
        }
    }

    /** Lets the app run for up to ms, starting the services it asks for; returns the next activity it starts. */
    private Activity follow(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Polls in 100 ms steps of run(), so a started activity is noticed within one step;
        // getNextStartedActivity removes the intent from the queue as it reads it.
        while (System.currentTimeMillis() < end) {
            run(100);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The activity is built with the app's own intent, so its extras reach it;
                // run(3000) then lets its startup loads settle before show().
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                run(3000);
                return activity;
            }
        }
        return null;
    }

    private void run(long ms) throws Exception {
        // Each 50 ms step advances the main looper's clock and then sleeps the same real time, so
        // background threads such as HTTP calls can post results that the next step runs.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // At most one started service is taken per step; it is created and sent onStartCommand
            // with flags 0 and start id 1, and is never destroyed here.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, 1);
            }
        }
    }

    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        View root = activity.getWindow().getDecorView();
        print(root);
        // Only the most recent dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog]");
            print(dialog.getWindow().getDecorView());
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // Bitmap.createBitmap rejects a zero size, so a view not yet laid out gets a 1 by 1 image
        // instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third screen, if it is MainActivity, is saved as 03-MainActivity.png.
        File png = new File(dir, String.format("%02d-%s.png", ++screens, name));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   saved " + png);
    }

    private void print(View view) {
        // A hidden view returns before the recursion below, so its whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty text falls back to the hint, so empty input fields still print what they ask
            // for.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                System.out.println("   " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
