/*
 * Checks the leader's scan statistics: the overall tab's figures, the individual tab's member list
 * with its sort headers, and one member's own screen. figures() and text() come from
 * ScanStatisticActivityTest. YESTERDAY decides whether yesterday's scans are counted in the
 * monthly totals, so the expected month values and one sort order depend on the date.
 */
package com.unicom.zing.qrgo.activities.work.menu_function;

import static com.unicom.zing.qrgo.activities.work.data_and_statistics.ScanStatisticActivityTest.figures;
import static com.unicom.zing.qrgo.activities.work.data_and_statistics.ScanStatisticActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.work.data_and_statistics.ScanStatisticActivity;
import com.unicom.zing.qrgo.entities.ScanStatisticDevListData;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanStatisticLeaderActivityTest {
    @Rule
    public final Session session = new Session(Session.MANAGER);

    /** Yesterday's scans count in this month from its 2nd day on. */
    private static final boolean YESTERDAY = LocalDate.now().getDayOfMonth() > 1;

    /**
     * Overall: the group's scans today and this month, order rate, growth on the same day last month.
     * Individual: the members by today's scans, the sort headers, and a member's own statistics.
     */
    @Test
    public void overallAndIndividualTabs() {
        ScanStatisticLeaderActivity activity = Robolectric.buildActivity(ScanStatisticLeaderActivity.class).setup().get();
        // The month total checks out against the members: today is 45+30+12=87 and the month is
        // 55+50+62=167, so yesterday adds 80.
        Backend.until(() -> "87".equals(text(activity, R.id.txt_num_of_today_code_scan)));
        assertEquals(YESTERDAY ? "167" : "87", text(activity, R.id.txt_num_of_month_code_scan));
        // The fourth figure is empty on this tab, so the joined string ends with a space.
        assertEquals("87 5.75% 45.00% ", figures(activity));

        activity.findViewById(R.id.btn_menu_individual).performClick();
        // list_data may not exist until the individual tab is built, so the test checks for null
        // before reading the adapter.
        Backend.until(() -> activity.findViewById(R.id.list_data) != null && ((ListView) activity.findViewById(R.id.list_data)).getAdapter().getCount() == 3);
        ListView list = activity.findViewById(R.id.list_data);
        // The default order is by today's scans, falling: 45, 30, 12.
        assertEquals(YESTERDAY ? "周杰 45 55|陈丽 30 50|吴芳 12 62" : "周杰 45 45|陈丽 30 30|吴芳 12 12", rows(list.getAdapter()));
        // Header 2 sorts by today's scans, rising: 12, 30, 45.
        activity.findViewById(R.id.dev_head_2).performClick();
        assertEquals(YESTERDAY ? "吴芳 12 62|陈丽 30 50|周杰 45 55" : "吴芳 12 12|陈丽 30 30|周杰 45 45", rows(list.getAdapter()));
        // Header 3 sorts by month, rising (50, 55, 62); on the 1st the month equals today, so the
        // order stays as before.
        activity.findViewById(R.id.dev_head_3).performClick();
        assertEquals(YESTERDAY ? "陈丽 30 50|周杰 45 55|吴芳 12 62" : "吴芳 12 12|陈丽 30 30|周杰 45 45", rows(list.getAdapter()));

        // 吴芳 is at position 2 after the month sort, and at 0 when the month equals today.
        list.performItemClick(null, YESTERDAY ? 2 : 0, 0);
        ScanStatisticActivity member = Robolectric.buildActivity(ScanStatisticActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Backend.until(() -> "12".equals(text(member, R.id.txt_num_of_today_code_scan)));
        assertEquals("吴芳的扫码量", text(member, R.id.txt_title));
        assertEquals("12 0.00% 3 18", figures(member));
    }

    /**
     * Builds "name today month" per member, joined by "|".
     */
    private static String rows(ListAdapter adapter) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ScanStatisticDevListData dev = (ScanStatisticDevListData) adapter.getItem(i);
            b.append(i > 0 ? "|" : "").append(dev.getDevName()).append(' ').append(dev.getAmountToday()).append(' ').append(dev.getAmountThisMonth());
        }
        return b.toString();
    }
}
