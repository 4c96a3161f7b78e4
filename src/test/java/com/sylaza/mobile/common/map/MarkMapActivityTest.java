package com.sylaza.mobile.common.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedMarkerGetsItsAddressAndIsChosen() {
        Intent intent = new Intent().putExtra("MARK_IS_SELECT", true)
                .putExtra("MARK_DATA", "[{\"Latitude\":30.679879,\"Longitude\":104.064855,\"Title\":\"春熙路营业厅\"}]");
        Activity a = Robolectric.buildActivity(MarkMapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup map = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);

        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        tap(a.findViewById(R.id.mapComfirmBtn), 1, 1);

        assertEquals(1, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("春熙路营业厅", result.getStringExtra("Title"));
        assertEquals("四川省成都市锦江区", result.getStringExtra("Snippet"));
        assertEquals(104.064855, result.getDoubleExtra("Longitude", 0), 1e-9);
    }
}
