/*
 * Tests two recorder activities by pressing their mic button with real touch events.
 * AudioRecorderActivity judges the hold time: a zero-length hold is refused with a toast, and the
 * same activity then accepts a one-second hold and returns an .amr path under an audio folder.
 * SARecorder is judged instead by the duration the shadow MediaPlayer reports. Its holds are all
 * zero-length, so only the reported length changes the outcome.
 */
package com.sylaza.mobile.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sylaza.mobile.R;
import com.sylaza.mobile.common.audio.activity.AudioRecorderActivity;
import com.sylaza.mobile.common.simplemedia.activity.SARecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRecorderTest {

    /** Holds the mic button down for the given (wall-clock: the activity times it so) time, then lets go;
     * 0 stays far below the 800 ms minimum however loaded the machine. */
    private static void hold(Activity a, long millis) throws InterruptedException {
        View mic = a.findViewById(R.id.micButton);
        long t = SystemClock.uptimeMillis();
        // Both events share down time t; the up event is stamped t + millis, so its event time
        // matches the wall-clock sleep in between.
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(millis);
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling the main looper runs what the release posts, such as the toast or the finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingHeldLongEnoughIsReturned() throws Exception {
        Activity a = Robolectric.buildActivity(AudioRecorderActivity.class).setup().get();
        hold(a, 0);
        assertFalse(a.isFinishing());
        assertEquals("时间太短了,再来一次吧!", ShadowToast.getTextOfLatestToast());
        // The refused try leaves the activity open, so the same instance takes a second,
        // one-second hold.
        hold(a, 1000);
        assertTrue(a.isFinishing());
        String path = shadowOf(a).getResultIntent().getStringExtra("RECORD_PATH");
        assertTrue(path, path.contains("/audio/") && path.endsWith(".amr"));
    }

    private static Activity recordWithDuration(int duration) throws Exception {
        // Every source reports this duration, so the played length is fixed before the activity
        // starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
        Activity a = Robolectric.buildActivity(SARecorder.class, new Intent()).setup().get();
        hold(a, 0);
        return a;
    }

    @Test
    public void playedLengthDecidesWhetherARecordingIsKept() throws Exception {
        // At 900 ms the recording is kept: the activity finishes and reports 5003. At 600 ms it is
        // dropped: the activity stays open, reports 5001 and returns no recording path.
        Activity kept = recordWithDuration(900);
        assertTrue(kept.isFinishing());
        assertEquals(5003, shadowOf(kept).getResultIntent().getIntExtra("msg", 0));

        Activity dropped = recordWithDuration(600);
        assertFalse(dropped.isFinishing());
        assertEquals(5001, shadowOf(dropped).getResultIntent().getIntExtra("msg", 0));
        assertFalse(shadowOf(dropped).getResultIntent().hasExtra("RECORD_PATH"));
    }
}
