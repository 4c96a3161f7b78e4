/*
 * Opens the personal and hall statistics screens from the statistics menu and checks the figures
 * on the visible today and month pages. open() clicks a menu entry, asserts that the started
 * intent names the expected class, and builds that activity from it. page() looks through the
 * fragment container for a visible child whose order-count and money texts read the given figures,
 * and waits until one does. item() reads one goods-type tile as "count total". page() and text()
 * are package-visible and are also used by EmployeeStatisticActivityTest.
 */
package com.unicom.zing.qrgo.activities.statistic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.developer.BindDeveloperActivity;
import com.unicom.zing.qrgo.widget.linechart.LineChartDataView;
import com.unicom.zing.qrgo.widget.linechart.LineChartYAxisView;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HallStatisticMenuActivityTest {
    @Rule
    public final Session session = new Session(Session.MANAGER);

    /** 我的: today's orders and money, by goods type; the month tab: this month's, with a point for each day so far. */
    @Test
    public void personalTodayAndMonth() {
        Activity activity = open(R.id.activity_hall_statistic_menu_my, PersonStatisticActivity.class);
        // The total "2 3899" is the sum of the phone tile (1, 3799) and the card tile (1, 100):
        // 1+1 orders and 3799+100 money.
        View today = page(activity, "2 3899");
        assertEquals("我的业绩 今日订单量(笔)", text(today, R.id.head_title_textview_title) + " " + text(today, R.id.fragment_statistic_textview_salecount_title));
        assertEquals("1 3799", item(today, R.id.fragment_statistic_item_phone));
        assertEquals("1 100", item(today, R.id.fragment_statistic_item_num_card));

        // After the switch to the month tab, page() finds the month page because it only accepts
        // the child that is visible.
        activity.findViewById(R.id.activity_statistics_menu_radiobutton_month).performClick();
        View month = page(activity, "2 3899");
        assertEquals("本月订单量(笔)", text(month, R.id.fragment_statistic_textview_salecount_title));
        // One chart point per day so far, so on the 15th the data view holds 15 points.
        assertEquals(LocalDate.now().getDayOfMonth(), ((LineChartDataView) month.findViewById(R.id.fragment_statistic_lineChartDataView)).getDataSize());
    }

    /** 本厅 of 王小明 (hall 0101) bound to his own developer record: the hall's orders today; this month also yesterday's (from the 2nd on), the chart scaled to at most 2 a day. */
    @Test
    public void hallTodayAndMonth() {
        // The test logs in as a different user, then binds a developer before opening the hall
        // screen.
        session.logIn(Session.PHONE);
        BindDeveloperActivity bind = Robolectric.buildActivity(BindDeveloperActivity.class).setup().get();
        ListView developers = bind.findViewById(R.id.developer_list);
        // Waits for all 5 developers, so that position 4 exists before it is clicked.
        Backend.until(() -> developers.getAdapter().getCount() == 5);
        developers.performItemClick(null, 4, 0); // D004, group G02
        bind.findViewById(R.id.submitBindDeveloper).performClick();
        // The bind screen finishing is the sign that the binding went through; the hall screen is
        // opened only after that.
        Backend.until(bind::isFinishing);
        Activity activity = open(R.id.activity_hall_statistic_menu_hall, HallStatisticActivity.class);
        View today = page(activity, "1 100");
        assertEquals("本厅业绩", text(today, R.id.head_title_textview_title));
        assertEquals("1 100", item(today, R.id.fragment_statistic_item_num_card));

        activity.findViewById(R.id.activity_statistics_menu_radiobutton_month).performClick();
        boolean yesterday = LocalDate.now().getDayOfMonth() > 1;
        // With yesterday in this month, the month shows 3 orders and 2199; on the 1st only today's
        // 1 and 100 remain, and the card tile likewise drops from 2/200 to 1/100.
        View month = page(activity, yesterday ? "3 2199" : "1 100");
        assertEquals("本月销售额(元)", text(month, R.id.fragment_statistic_textview_salemoney_title));
        assertEquals(yesterday ? "2 200" : "1 100", item(month, R.id.fragment_statistic_item_num_card));
        // The y-axis limit is expected to be 5 whether or not yesterday's orders are in the month.
        assertEquals(5, ((LineChartYAxisView) month.findViewById(R.id.fragment_statistic_lineChartYAxis)).getOrdinateLimit());
    }

    /** Opens the statistics menu as a server menu does and picks an entry. */
    private static Activity open(int entry, Class<? extends Activity> expected) {
        // A fresh menu is built for each call, so the next started intent always comes from this
        // click.
        HallStatisticMenuActivity menu = Robolectric.buildActivity(HallStatisticMenuActivity.class).setup().get();
        menu.findViewById(entry).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Checking the target class first gives a clear failure if the entry opens a different
        // screen than expected.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected.asSubclass(Activity.class), intent).setup().get();
    }

    /** The tab's page once it shows the orders and money given. */
    static View page(Activity activity, String figures) {
        ViewGroup container = activity.findViewById(R.id.activity_statistics_framelayout_fragmentcontainer);
        // A one-element array lets the lambda store the match, since a local variable captured by
        // a lambda must be effectively final.
        View[] shown = new View[1];
        Backend.until(() -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                View page = container.getChildAt(i);
                // If several visible children matched, the last one in the container is kept.
                if (page.getVisibility() == View.VISIBLE && figures.equals(text(page, R.id.fragment_statistic_textview_salecount)
                        + " " + text(page, R.id.fragment_statistic_textview_salemoney))) shown[0] = page;
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    private static String item(View page, int id) {
        View item = page.findViewById(id);
        return text(item, R.id.cv_today_item_textview_ordercount) + " " + text(item, R.id.cv_today_item_textview_ordertotal);
    }

    /**
     * The cast requires the id to be a TextView; an absent id makes findViewById return null and
     * the call throw.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
