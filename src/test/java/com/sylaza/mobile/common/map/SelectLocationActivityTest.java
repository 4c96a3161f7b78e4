/*
 * Tests SelectLocationActivity. The activity follows a network fix, and a click on its centre pin
 * looks up the address of that point. Confirming returns code 1 with JSON holding the address and
 * coordinates. The confirmed point is kept, so a later opening centres the camera on it. A point
 * where the lookup finds nothing ends with a no-data toast instead.
 */
package com.sylaza.mobile.common.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylaza.mobile.common.map.activity.SelectLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectLocationActivityTest {

    private static SelectLocationActivity open() {
        // Builds and idles, so the map is set up and its first camera move is done before the
        // caller looks.
        SelectLocationActivity a = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static MapView map(SelectLocationActivity a) {
        // The map view is the first child of the content view.
        return (MapView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A network fix, then a tap on the centre pin, which looks up the address there. */
    private static SelectLocationActivity locateAndPick(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
        // The network provider is enabled before the activity opens, so the provider is already on
        // when the activity sets up.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SelectLocationActivity a = open();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 of the map view is the pin; idling after the click lets the lookup finish before
        // the caller checks the dialog or toast.
        map(a).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void locatedPointIsConfirmedWithItsAddress() {
        SelectLocationActivity a = locateAndPick(30.68, 104.06);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(a).getResultCode());
        // CALLBACK_RESULT is a JSON string in which LocationDesc holds the address and Latitude
        // holds the fix's latitude.
        JSONObject result = JSON.parseObject(shadowOf(a).getResultIntent().getStringExtra("CALLBACK_RESULT"));
        assertEquals("四川省成都市锦江区", result.getString("LocationDesc"));
        assertEquals(30.68, result.getDoubleValue("Latitude"), 1e-9);
        // the fix is kept: the next opening starts there
        LatLng start = map(open()).getMap().getCameraPosition().target;
        // LatLng compares by value, so the reopened camera sits exactly on the earlier fix.
        assertEquals(new LatLng(30.68, 104.06), start);
    }

    @Test
    public void pointWithoutAddressGivesNoResult() {
        // The point (10, 150) gets no address, so the toast is the outcome rather than a
        // confirmation dialog.
        locateAndPick(10, 150);
        assertEquals("对不起，没有搜索到相关数据", ShadowToast.getTextOfLatestToast());
    }
}
