package com.unicom.zing.qrgo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unicom.zing.qrgo.backend.BackendServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/** The stand-in backend, started afresh for each test, and waiting for what its replies bring. */
public class Backend extends ExternalResource {
    public final BackendServer server = new BackendServer();

    @Override
    protected void before() throws IOException {
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Idles the main looper, where FinalHttp delivers a reply from its worker thread, until done holds. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("no reply in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
