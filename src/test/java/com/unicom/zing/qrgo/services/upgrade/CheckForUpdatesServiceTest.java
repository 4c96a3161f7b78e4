/*
 * Exercises the update check against the server held by the Session rule. check() creates
 * CheckForUpdatesService, waits for it to start UpgradeDialogActivity and returns that intent,
 * which each test then inspects or launches. The version triple set on the server decides between
 * the optional dialog and a forced update, while compareVersion is called directly for its
 * ordering rules.
 */
package com.unicom.zing.qrgo.services.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckForUpdatesServiceTest {
    @Rule
    public final Session session = new Session();

    /** The app (2.1.0) is below recommendTo: the optional dialog; "later" lets the waiting screen go on. */
    @Test
    public void offersRecommendedVersion() throws Exception {
        // Only the 3.0.0 values lie above the app's 2.1.0 and 1.0.0 lies below it, so the update
        // is offered but not forced.
        session.server.setVersion("1.0.0", "3.0.0", "3.0.0");
        // A one-element array, so the anonymous listener can set a flag that the test reads
        // afterwards.
        boolean[] goOn = {false};
        QRGApplication.getSelf().setUpdateListener(new QRGApplication.OnUpdateListener() {
            @Override
            public void onSuccess() {
                goOn[0] = true;
            }

            @Override
            public void onFailed() {
            }
        });
        UpgradeDialogActivity dialog = Robolectric.buildActivity(UpgradeDialogActivity.class, check()).setup().get();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_ask_later).getVisibility());
        dialog.findViewById(R.id.btn_ask_later).performClick();
        assertTrue(goOn[0]);
        assertTrue(dialog.isFinishing());
        // Choosing later stores the offered version, 3.0.0, under TheLatestVersion in the skip
        // store.
        assertEquals("3.0.0", QRGApplication.getSelf().getSharedInfo("skip").get("TheLatestVersion"));
    }

    /** Below supportTo the update is forced; versions compare part by part as numbers, equal lengths only. */
    @Test
    public void forcedBelowSupportToAndVersionComparison() throws Exception {
        session.server.setVersion("3.0.0", "3.0.0", "3.0.0");
        // With every version now above 2.1.0, the intent carries ISFORCE_UPDATE as true.
        assertTrue(check().getBooleanExtra(CheckForUpdatesService.ISFORCE_UPDATE, false));
        // Parts compare as numbers, so 9 < 10 makes 2.9.0 the lower version; equal versions give
        // false, and so does 2.1 against 2.1.1, whose part counts differ.
        assertTrue(CheckForUpdatesService.compareVersion("2.9.0", "2.10.0"));
        assertFalse(CheckForUpdatesService.compareVersion("2.10.0", "2.9.0"));
        assertFalse(CheckForUpdatesService.compareVersion("2.1.0", "2.1.0"));
        assertFalse(CheckForUpdatesService.compareVersion("2.1", "2.1.1"));
    }

    /** Runs the service as startService would and returns the upgrade dialog it opens. */
    private static Intent check() throws Exception {
        Robolectric.buildService(CheckForUpdatesService.class).create();
        // The service answers asynchronously, so the test waits until some activity has been
        // started before taking its intent.
        Backend.until(() -> shadowOf(QRGApplication.getSelf()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(QRGApplication.getSelf()).getNextStartedActivity();
        assertEquals(UpgradeDialogActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
