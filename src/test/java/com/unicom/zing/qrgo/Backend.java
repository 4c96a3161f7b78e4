package com.unicom.zing.qrgo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.unicom.zing.qrgo.backend.BackendServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** The stand-in backend, started afresh for each test, and waiting for what its replies bring. */
public class Backend extends ExternalResource {
    /**
     * JUnit makes a new test instance, and so a new server, for each test.
     */
    public final BackendServer server = new BackendServer();

    @Override
    protected void before() throws IOException {
        // A device has an ANDROID_ID (DeviceIdFactory sends it as deviceToken); Robolectric sets none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Idles the main looper, where FinalHttp delivers a reply from its worker thread, until done holds. */
    public static void until(BooleanSupplier done) {
        // Wall-clock time, not device time: replies come from a real worker thread.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("no reply in time", System.currentTimeMillis() < end);
            try {
                // Gives the worker thread time instead of spinning on the looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
