/*
 * Tests AMapMobilePosition's GPS handling with the shadow LocationManager and the main looper's
 * fake clock. A small subclass records the success or failure callback in the test's fields. Each
 * test starts a location, feeds fixes or lets time pass, and reads those fields. A GPS fix that
 * arrives while the request runs is reported as is. When GPS stays silent, no failure comes within
 * 13 seconds, a GPS fix delivered after that is not reported, and the 12-second failure message
 * has arrived by 25 seconds.
 */
package com.sylaza.mobile.common.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AMapMobilePositionTest {
    private Activity activity;
    private ShadowLocationManager locations;
    /**
     * Null until a callback fires; JUnit builds a new test instance per test, so both fields start
     * null.
     */
    private AMapLocationInfo found;
    private String failure;

    /**
     * Non-static so it can hand the test's activity to the base constructor and write the outer
     * fields.
     */
    private final class Position extends AMapMobilePosition {
        Position() {
            super(activity);
        }

        @Override
        protected void locationSuccess(AMapLocationInfo data) {
            found = data;
        }

        @Override
        protected void locationFailed(String errorInfo) {
            failure = errorInfo;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        locations = shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static Location fix(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Stamps the current wall-clock time; a new Location otherwise carries time 0.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void gpsFixIsReported() throws Exception {
        new Position().location();
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 34.3416, 108.9402));
        shadowOf(Looper.getMainLooper()).idle();
        // Coordinates pass through unchanged, to within 1e-9.
        assertEquals(34.3416, found.getLatitude(), 1e-9);
        assertEquals(108.9402, found.getLongitude(), 1e-9);
    }

    @Test
    public void silentGpsFallsBackToNetworkThenGivesUp() throws Exception {
        new Position().location();
        // Thirteen seconds of looper time pass with no fix, and no failure has been reported yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertNull(failure);
        // A GPS fix after that wait is not reported: found stays null.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 1, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(found);
        assertEquals("12秒内还没有定位成功,停止定位", failure);
    }
}
