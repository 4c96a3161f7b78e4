package com.unicom.zing.qrgo.activities.work.data_and_statistics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanStatisticActivityTest {
    @Rule
    public final Session session = new Session(Session.MANAGER);

    /** From the workbench: one's scans today and this month, today's order rate, rank in the group and gap to the one before. */
    @Test
    public void ownScans() {
        ScanStatisticActivity activity = Robolectric.buildActivity(ScanStatisticActivity.class).setup().get();
        // The statistics reach the screen only after the backend answers, so the test waits for
        // today's count before it asserts anything.
        Backend.until(() -> "30".equals(text(activity, R.id.txt_num_of_today_code_scan)));
        assertEquals("扫码量", text(activity, R.id.txt_title));
        // On the 1st the month holds only today's 30 scans. From the 2nd on, yesterday's 20 are
        // added, giving 50.
        assertEquals(LocalDate.now().getDayOfMonth() > 1 ? "50" : "30", text(activity, R.id.txt_num_of_month_code_scan));
        // The rank is 2 and the gap is 15 scans to the member ranked above.
        assertEquals("30 10.00% 2 15", figures(activity));
    }

    /** Scans, order rate, rank and gap of the day shown. */
    public static String figures(Activity activity) {
        return text(activity, R.id.statisticData1) + " " + text(activity, R.id.statisticData2) + " "
                + text(activity, R.id.statisticData3) + " " + text(activity, R.id.statisticData4);
    }

    /**
     * Public and static because ScanStatisticLeaderActivityTest reuses it.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
