/*
 * Checks that a destroyed InternetService gets started again after a delay, by moving the main
 * looper's clock forward with Robolectric.
 */
package com.unicom.zing.qrgo.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unicom.zing.qrgo.QRGApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternetServiceTest {

    /** Destroyed, the service broadcasts RESTART_INTERNET_SERVICE 30 s later and ServiceRestartReceiver starts it again. */
    @Test
    public void restartsAfterDestroy() {
        Robolectric.buildService(InternetService.class).create().destroy();
        // Idling 31 seconds is one second past the 30-second delay, so the broadcast has run and
        // its receiver has issued the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(InternetService.class.getName(),
                shadowOf(QRGApplication.getSelf()).getNextStartedService().getComponent().getClassName());
    }
}
