/*
 * Tests MarkMapActivity in selection mode with two markers passed as JSON. The test lets the map
 * lay out and asks the map's projection where the second marker is drawn. It taps that screen
 * point through the activity's content view, then taps the confirm button. The result is code 1
 * with the marker's title, its looked-up address as snippet and its longitude.
 */
package com.sylaza.mobile.common.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.sylaza.mobile.R;
import com.sylaza.mobile.common.map.activity.MarkMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarkMapActivityTest {

    /**
     * Down and up at the same time and spot make a tap; idling afterwards runs the work the click
     * posts.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera fits the markers once the map has its size; a marker tapped where it shows gets its address and is chosen. */
    @Test
    public void tappedMarkerGetsItsAddressAndIsChosen() {
        // MARK_IS_SELECT turns on picking; MARK_DATA holds the markers, each with latitude,
        // longitude and title.
        Intent intent = new Intent().putExtra("MARK_IS_SELECT", true).putExtra("MARK_DATA", "[{\"Latitude\":34.341568,"
                + "\"Longitude\":108.940174,\"Title\":\"钟楼营业厅\"},{\"Latitude\":30.679879,\"Longitude\":104.064855,\"Title\":\"春熙路营业厅\"}]");
        Activity a = Robolectric.buildActivity(MarkMapActivity.class, intent).setup().get();
        // Lets the map get its size and the camera fit both markers before the projection is
        // asked.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = a.findViewById(android.R.id.content);
        // The map view is the content view's first child; its projection turns the second marker's
        // position into the pixel where it is drawn.
        Point p = ((MapView) content.getChildAt(0)).getMap().getProjection().toScreenLocation(new LatLng(30.679879, 104.064855));

        tap(content, p.x, p.y); // the content view hands the map only a touch that lies on it
        // The point (1, 1) lies inside the confirm button, so the tap reaches it.
        tap(a.findViewById(R.id.mapComfirmBtn), 1, 1);

        assertEquals(1, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("春熙路营业厅", result.getStringExtra("Title"));
        // The snippet is the address looked up for the tapped marker; MARK_DATA carries no
        // address.
        assertEquals("四川省成都市锦江区", result.getStringExtra("Snippet"));
        assertEquals(104.064855, result.getDoubleExtra("Longitude", 0), 1e-9);
    }
}
