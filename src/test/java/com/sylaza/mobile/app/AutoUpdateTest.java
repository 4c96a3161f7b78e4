/*
 * Checks AutoUpdate's download path against the test Backend. A subclass reports the version check
 * as false and records when the new version is stored. The test confirms the update dialog and
 * waits both for the store flag and for the progress dialog to close. It then compares the
 * installer Intent's file byte for byte with a fresh download of the same URL, and checks that the
 * progress bar counted exactly those bytes.
 */
package com.sylaza.mobile.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.common.io.ByteStreams;
import com.unicom.zing.qrgo.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AutoUpdateTest {
    @Rule
    public final Backend backend = new Backend();

    /** update(), OK: the APK of update.url is downloaded with its progress and handed to the installer. */
    @Test
    public void downloadsTheApkAndOpensTheInstaller() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array so the anonymous subclass can set it; a captured local must be
        // effectively final.
        boolean[] stored = {false};
        new AutoUpdate(activity) {
            @Override
            public boolean checkApkVersion() {
                // Returning false leads update() to the confirmation dialog that the next step
                // clicks.
                return false;
            }

            @Override
            public void storeApkVersion() {
                stored[0] = true;
            }
        }.update();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posts, so the progress dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Both conditions together mark the end: storeApkVersion has been called and the progress
        // dialog has been dismissed.
        Backend.until(() -> stored[0] && !progress.isShowing());

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk;
        try (InputStream in = new URL("http://127.0.0.1:18080/download/app.apk").openStream()) {
            apk = ByteStreams.toByteArray(in);
        }
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // Max and progress both equal the APK's length, so the bar counts bytes and reached the
        // end.
        assertEquals(apk.length, progress.getMax());
        assertEquals(apk.length, progress.getProgress());
    }
}
