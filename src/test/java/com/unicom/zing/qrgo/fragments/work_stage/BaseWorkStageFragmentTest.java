/*
 * Restarts the backend server before opening IndexActivity, so the server no longer knows the
 * logged-in session. The home tab's login check then gets 1003 back: the shell finishes, starts
 * LoginActivity without the show_logout extra, and stores isExit as "true" in the shared info.
 */
package com.unicom.zing.qrgo.fragments.work_stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.login.LoginActivity;
import com.unicom.zing.qrgo.activities.work.IndexActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseWorkStageFragmentTest {
    @Rule
    public final Session session = new Session();

    /** The home tab's checkLogin answers 1003 once the backend has forgotten the session: logout, back to login. */
    @Test
    public void expiredLoginReturnsToLogin() throws Exception {
        // Stopping and then starting the same server drops its session state while keeping it
        // reachable for the login check.
        session.server.stop();
        session.server.start();
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Backend.until(activity::isFinishing);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // This logout is forced by the server, so the login screen is expected without the
        // show_logout extra.
        assertFalse(login.hasExtra("show_logout"));
        assertEquals("true", QRGApplication.getSelf().getSharedInfo("isExit").get("isExit"));
    }
}
