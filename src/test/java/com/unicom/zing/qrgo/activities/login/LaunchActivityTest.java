/*
 * Checks which screen the splash opens after its delay, and what it stores along the way. launch()
 * starts LaunchActivity from the package's launcher intent and steps the main looper in two parts
 * to pin the delay down. The tests prepare the "welcomePage" and "versionCodeFile" preferences, or
 * leave them empty for a first run, and then read the stored version code back.
 */
package com.unicom.zing.qrgo.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.services.InternetService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the splash as the launcher does; the class of the screen it opens after its second. */
    private String launch() {
        // Nothing is started at 900 ms and a screen is started by 1000 ms, so the splash's delay
        // lies between the two.
        Robolectric.buildActivity(LaunchActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunShowsTheGuideThenLoginAndLaterRunsGoStraightToLogin() {
        assertEquals(WelcomePageActivity.class.getName(), launch());
        // On a first run the splash also starts InternetService.
        assertEquals(InternetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // a turn of the phone rebuilds the guide and its pages
        WelcomePageActivity guide = Robolectric.buildActivity(WelcomePageActivity.class, new Intent()).setup().recreate().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        // Index 2 is the third page, where btn_start is tapped. idle() lets the page change settle
        // before the click.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btn_start).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The second launch skips the guide, and the first run has left version code 1 stored.
        assertEquals(LoginActivity.class.getName(), launch());
        assertEquals(1, app.getSharedPreferences("versionCodeFile", Context.MODE_PRIVATE).getInt("versionCode", 0));
    }

    @Test
    public void aNewWelcomePageVersionShowsTheGuideAgainAndKeepsTheFirstVersionCode() {
        // With the guide's flag stored as false and version code 2 already stored, the splash
        // still opens the guide and does not replace the stored 2.
        app.getSharedPreferences("welcomePage", Context.MODE_PRIVATE).edit().putBoolean("welcomePageKey-0", false).commit();
        app.getSharedPreferences("versionCodeFile", Context.MODE_PRIVATE).edit().putInt("versionCode", 2).commit();
        assertEquals(WelcomePageActivity.class.getName(), launch());
        assertEquals(2, app.getSharedPreferences("versionCodeFile", Context.MODE_PRIVATE).getInt("versionCode", 0));
    }
}
