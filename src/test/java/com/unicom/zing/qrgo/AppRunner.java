package com.unicom.zing.qrgo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.unicom.zing.qrgo.activities.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does (the application, then the launcher activity) against the
 * stand-in backend, lets it run, follows each activity it brings to the front, prints its class
 * and saves a picture of it under target/screens/. Where the app waits for the user it leafs
 * through a guide to its start button; it stops where the user has to type (the login screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {
    @Rule
    public final Backend backend = new Backend();
    /**
     * Relative to the working directory the tests run in.
     */
    private final File screens = new File("target/screens");
    private int shots;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher activity, as the home screen would start it.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = null;
        screens.mkdirs();
        while (next != null) {
            // asSubclass throws ClassCastException if the started component is no Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(cls, next).setup().get();
            System.out.println("front: " + cls.getName());
            shot(front);
            next = idle(app);
            // Only when nothing came to the front by itself is the guide tried; its start button
            // may then bring the next activity.
            if (next == null && leafThroughGuide(front)) next = idle(app);
        }
        // The run must end on the login screen; any other last screen fails.
        assertEquals(LoginActivity.class, front.getClass());
    }

    /** Runs the main looper for up to 5 s of device time; the activity it starts, or null. */
    private Intent idle(Application app) throws Exception {
        // 50 steps of 100 ms device time, so at most 5 s. It returns at the first started
        // activity.
        for (int ms = 0; ms < 5000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Started services are only recorded, so each one is created and given its start
            // command (flags 0, startId 1) here. All queued ones are run each step.
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                System.out.println("service: " + s.getComponent().getClassName());
                Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(android.app.Service.class), s).create().startCommand(0, 1);
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) return started;
        }
        return null;
    }

    /** The user swipes a guide pager to its last page and taps its start button. */
    private boolean leafThroughGuide(Activity a) throws Exception {
        ViewPager pager = a.findViewById(R.id.viewPager);
        if (pager == null) return false;
        // Swipes until the last page, index getCount() - 1, with 500 ms of device time per page
        // for what the change posts.
        while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            shot(a);
        }
        View start = a.findViewById(R.id.btn_start);
        // performClick is true only if a click listener ran; false stops the run.
        return start != null && start.performClick();
    }

    private void shot(Activity a) throws Exception {
        View decor = a.getWindow().getDecorView();
        // The decor must be laid out: createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Numbered in the order taken, e.g. "03-LoginActivity.png"; past 99 the number gets three
        // digits.
        File file = new File(screens, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
