/*
 * Tests SetScreenLockActivity and ScreenUnlockActivity by drawing on the lock view's 3x3 grid with
 * touch events. Setting a lock needs the same pattern drawn twice. The unlock screen then accepts
 * that pattern and hands back the dataParam given at set time, but refuses the same points in
 * another order. Its forget button returns the forget page and clears the stored pattern, so the
 * old one no longer unlocks. A differing second draw is refused, and the reset button starts
 * setting over.
 */
package com.sylaza.mobile.common.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sylaza.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenLockTest {

    private static <T extends Activity> T start(Class<T> cls, String extra, String value) {
        // Each activity gets one string extra; idling after setup lets its posted work run before
        // drawing.
        T a = Robolectric.buildActivity(cls, new Intent().putExtra(extra, value)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Draws the points (0-8, by rows) on the 3x3 grid with one finger stroke. */
    private static void draw(Activity a, int... points) {
        View v = a.findViewById(R.id.lock_view);
        // Runs one step past the last point: the first step is DOWN, the extra step is UP on the
        // last point again, and all others are MOVE. For 0, 4, 8 that is DOWN at 0, MOVE at 4,
        // MOVE at 8, UP at 8.
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            // Centre of the point's cell, at column p % 3 and row p / 3: point 5 is column 2, row
            // 1, so x = width/3 × 2.5 and y = height/3 × 1.5.
            float x = v.getWidth() / 3f * (p % 3 + 0.5f), y = v.getHeight() / 3f * (p / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    private static void setLock(int... points) {
        // page=7 is the dataParam the unlock screen is expected to hand back later.
        SetScreenLockActivity set = start(SetScreenLockActivity.class, "dataParam", "page=7");
        draw(set, points);
        draw(set, points);
        // Two equal draws set the lock and give result SCREEN_LOCK.
        assertEquals(SetScreenLockActivity.SCREEN_LOCK, shadowOf(set).getResultCode());
    }

    @Test
    public void gestureSetTwiceThenUnlocks() {
        setLock(0, 1, 2, 5, 8);
        ScreenUnlockActivity unlock = start(ScreenUnlockActivity.class, "forgetPageAction", "x");
        draw(unlock, 0, 1, 2, 5, 8);
        assertTrue(unlock.isFinishing());
        assertEquals(ScreenUnlockActivity.SCREEN_UNLOCK, shadowOf(unlock).getResultCode());
        // dataParam comes from the set screen; this unlock screen was only given forgetPageAction.
        assertEquals("page=7", shadowOf(unlock).getResultIntent().getStringExtra("dataParam"));
    }

    @Test
    public void wrongGestureRefusedAndForgetClearsTheLock() {
        setLock(6, 4, 2);
        ScreenUnlockActivity unlock = start(ScreenUnlockActivity.class, "forgetPageAction", "reset.html");
        // The same three points in reverse order are refused, so the order of points counts.
        draw(unlock, 2, 4, 6);
        assertFalse(unlock.isFinishing());
        assertEquals("解锁图案错误，请重新输入！", ShadowToast.getTextOfLatestToast());

        unlock.findViewById(R.id.forget_btn).performClick();
        assertEquals(ScreenUnlockActivity.SCREEN_UNLOCK_FORGET, shadowOf(unlock).getResultCode());
        assertEquals("reset.html", shadowOf(unlock).getResultIntent().getStringExtra("forgetPageAction"));
        // After forget, the old pattern no longer unlocks a new unlock screen.
        ScreenUnlockActivity again = start(ScreenUnlockActivity.class, "forgetPageAction", "x");
        draw(again, 6, 4, 2);
        assertFalse(again.isFinishing());
    }

    @Test
    public void secondDrawMustMatchTheFirst() {
        SetScreenLockActivity set = start(SetScreenLockActivity.class, "dataParam", "");
        draw(set, 0, 3, 6);
        // The first draw only records the pattern; this second one differs, so the set screen
        // stays open and shows the mismatch notice.
        draw(set, 0, 4, 8);
        assertFalse(set.isFinishing());
        assertEquals("与上次绘制不一致，请重新绘制！", ((TextView) set.findViewById(R.id.notify)).getText().toString());
        // "reset" starts over: the next draw is a first one again
        set.findViewById(R.id.reset_btn).performClick();
        draw(set, 0, 4, 8);
        assertFalse(set.isFinishing());
        // The matching second draw after reset finishes setting.
        draw(set, 0, 4, 8);
        assertTrue(set.isFinishing());
    }
}
