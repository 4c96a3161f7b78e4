/*
 * Robolectric tests of the gesture lock screen, started with the entryType values "login",
 * "change" and "relogin". Gestures are drawn as real touch sequences on the nine-point view, using
 * point centres read from that view by reflection, and each drawing is followed by an idle of the
 * main looper. When a gesture is already stored, the screen first starts CheckForUpdatesService,
 * and afterVersionCheck creates that service and waits until the update listener is cleared before
 * the screen is used. The tests check the stored "LoginGesture" key, the prompt and error texts,
 * and which activity is started next.
 */
package com.unicom.zing.qrgo.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.developer.BindDeveloperActivity;
import com.unicom.zing.qrgo.services.upgrade.CheckForUpdatesService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GesturePasswordActivityTest {
    @Rule
    public final Session session = new Session();

    /** Set after login (drawn twice), then a later start asks for it once the version check has passed. */
    @Test
    public void setsGestureThenAsksForItOnNextStart() throws Exception {
        // "login" sets a new gesture, so the pattern has to be drawn twice before anything is
        // stored.
        GesturePasswordActivity set = start("login").get();
        draw(set, 0, 1, 2, 5);
        assertEquals("再次绘制解锁图案", text(set, R.id.remindText));
        draw(set, 0, 1, 2, 5);
        // The stored key is the point indices in drawing order: points 0, 1, 2, 5 give "0125".
        assertEquals("0125", QRGApplication.getSelf().getSharedInfo("LoginGesture").get("KEY"));
        assertEquals(BindDeveloperActivity.class.getName(), next(set).getComponent().getClassName());

        // The gesture saved above makes this start take the unlock path after the version check.
        GesturePasswordActivity unlock = relogin();
        assertEquals("138****0001", text(unlock, R.id.txt_user_phone));
        draw(unlock, 0, 1, 2, 5);
        assertEquals(BindDeveloperActivity.class.getName(), next(unlock).getComponent().getClassName());
    }

    /** From the settings row: the old gesture first, then the new one twice; back to where it came from. */
    @Test
    public void changesGesture() throws Exception {
        Map<String, String> lock = new HashMap<>();
        lock.put("KEY", "0125");
        QRGApplication.getSelf().saveSharedInfo("LoginGesture", lock);
        // A stored gesture makes the change path go through the version check as well, so the
        // screen is handed to afterVersionCheck before drawing.
        GesturePasswordActivity change = afterVersionCheck(start("change").get());
        assertEquals(View.VISIBLE, change.findViewById(R.id.reset_confirm_head).getVisibility());
        draw(change, 0, 1, 2, 5);
        // Once the old gesture matches, the prompt asks for the new pattern.
        assertEquals("绘制解锁图案", text(change, R.id.remindText));
        draw(change, 6, 7, 8, 5);
        draw(change, 6, 7, 8, 5);
        assertEquals("6785", QRGApplication.getSelf().getSharedInfo("LoginGesture").get("KEY"));
        assertTrue(change.isFinishing());
        // A change ends by finishing back to where it came from, so no further activity is
        // started.
        assertNull(next(change));
    }

    /** A second drawing unlike the first is refused; wrong unlocks count 4..1 down, the fifth clears the lock. */
    @Test
    public void mismatchAndRetryCount() throws Exception {
        GesturePasswordActivity set = start("login").get();
        draw(set, 0, 1, 2, 5);
        // This drawing differs from the first, so the error below appears and nothing is stored.
        draw(set, 0, 3, 6, 7);
        assertEquals("与上次绘制不一致,请重新绘制", text(set, R.id.wrong_text));
        // This drawing matches the first one again, so the "0125" gesture is stored and unlock can
        // use it.
        draw(set, 0, 1, 2, 5);

        GesturePasswordActivity unlock = relogin();
        // Each wrong unlock lowers the count of tries left: 4 after the first, down to 1 after the
        // fourth.
        for (int left = 4; left >= 1; left--) {
            draw(unlock, 0, 3, 6, 7);
            assertEquals("手势密码错误,您还有" + left + "次机会", text(unlock, R.id.wrong_text));
        }
        // The fifth wrong try sends the user to LoginActivity and leaves the stored gesture empty.
        draw(unlock, 0, 3, 6, 7);
        assertEquals(LoginActivity.class.getName(), next(unlock).getComponent().getClassName());
        assertTrue(unlock.isFinishing());
        assertTrue(QRGApplication.getSelf().getSharedInfo("LoginGesture").isEmpty());
    }

    /** A touch the system cancels half way leaves nothing behind: the next drawings make the gesture alone. */
    @Test
    public void cancelledTouchIsForgotten() throws Exception {
        GesturePasswordActivity set = start("login").get();
        // A cancelled touch over points 0 and 1; the "0125" key below shows that none of it
        // carried into the two drawings that follow.
        touch(set, MotionEvent.ACTION_CANCEL, 0, 1);
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);
        assertEquals("0125", QRGApplication.getSelf().getSharedInfo("LoginGesture").get("KEY"));
    }

    private static ActivityController<GesturePasswordActivity> start(String entryType) {
        Intent intent = new Intent(QRGApplication.getSelf(), GesturePasswordActivity.class).putExtra("entryType", entryType);
        // The intent carries only entryType, which selects set, change or unlock.
        return Robolectric.buildActivity(GesturePasswordActivity.class, intent).setup();
    }

    /** A later start asks for the gesture. */
    private static GesturePasswordActivity relogin() throws Exception {
        // Every relogin start in these tests has a gesture stored, so the screen waits for the
        // version check.
        GesturePasswordActivity activity = afterVersionCheck(start("relogin").get());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_head).getVisibility());
        return activity;
    }

    /** With a gesture stored the screen waits for CheckForUpdatesService, which the test runs as Android would. */
    private static GesturePasswordActivity afterVersionCheck(GesturePasswordActivity activity) throws Exception {
        // Robolectric records the startService call but does not run the service, so the recorded
        // intent is used to create the service here.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(CheckForUpdatesService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(CheckForUpdatesService.class, service).create();
        // The cleared update listener shows that the check has reported back to the application.
        Backend.until(() -> QRGApplication.getSelf().getUpdateListener() == null); // onSuccess builds the screen
        return activity;
    }

    private static Intent next(GesturePasswordActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(GesturePasswordActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Touches the nine-point view through the given points, as a finger would. */
    private static void draw(GesturePasswordActivity activity, int... ids) throws Exception {
        // Same as touch, with ACTION_UP as the last event, the way a finger lifts.
        touch(activity, MotionEvent.ACTION_UP, ids);
    }

    /** The same touch, ending with the given action (ACTION_CANCEL: the system takes the touch away). */
    private static void touch(GesturePasswordActivity activity, int end, int... ids) throws Exception {
        View view = activity.findViewById(R.id.nine_view);
        // Reads the view's private points array by reflection, so each touch lands on a real point
        // centre whatever the screen size.
        Field f = view.getClass().getDeclaredField("points");
        f.setAccessible(true);
        Object[] points = (Object[]) f.get(view);
        long t = SystemClock.uptimeMillis();
        // Sends ids.length + 1 events: for 0, 1, 2, 5 that is DOWN on 0, MOVE on 1, 2 and 5, then
        // the end action on 5 again, because Math.min keeps the last index in range.
        for (int i = 0; i <= ids.length; i++) {
            Object p = points[ids[Math.min(i, ids.length - 1)]];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ids.length ? end : MotionEvent.ACTION_MOVE;
            // All events share one down time and one event time, and the metastate is 0.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, coord(p, "getCenterX"), coord(p, "getCenterY"), 0));
        }
        // Lets main-looper work posted after the touch, up to one second ahead, run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static float coord(Object point, String getter) throws Exception {
        // The getter is looked up by its name on the point's own class and made accessible. Its
        // boxed numeric result is turned into a float for MotionEvent.obtain.
        Method m = point.getClass().getDeclaredMethod(getter);
        m.setAccessible(true);
        return ((Number) m.invoke(point)).floatValue();
    }
}
