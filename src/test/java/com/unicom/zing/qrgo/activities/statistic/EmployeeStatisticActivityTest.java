/*
 * Drives the employee ranking screen under Robolectric and checks the rows its list adapter holds,
 * both when reached through the statistics menu's employee entry and when started on its own.
 * rows() turns each EmployeePreference into "name count money" and joins them with "|", so a whole
 * ranking compares as one string. pick() opens the goods filter, clicks the entry with the
 * matching label, waits for the list to show the expected rows and then checks the label shown as
 * current. ZHANG depends on today's date, so the expected figures change on the first day of a
 * month.
 */
package com.unicom.zing.qrgo.activities.statistic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.entities.statistic.EmployeePreference;
import com.unicom.zing.qrgo.entities.statistic.EmployeeRankOrderSelection;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmployeeStatisticActivityTest {
    @Rule
    public final Session session = new Session(Session.MANAGER);

    /** 张伟's third 号卡 was yesterday: in this month's ranking from its 2nd day on. */
    private static final boolean YESTERDAY = LocalDate.now().getDayOfMonth() > 1;
    /**
     * On the 1st, yesterday's order belongs to last month, so 张伟 loses one order and 100 in money:
     * 5 orders and 6538 become 4 orders and 6438.
     */
    private static final String ZHANG = YESTERDAY ? "张伟 5 6538" : "张伟 4 6438";

    /** From the statistics menu: the hall's developers by orders, then by money both ways and by orders rising; a row, not the viewer's own developer, opens that person's month with the ranked figures. */
    @Test
    public void ranksSortsAndOpensPerson() {
        // The ranking screen is built from the intent the menu click starts, taken from the menu's
        // shadow, so it receives whatever extras the menu passes.
        HallStatisticMenuActivity menu = Robolectric.buildActivity(HallStatisticMenuActivity.class).setup().get();
        menu.findViewById(R.id.activity_hall_statistic_menu_employee).performClick();
        EmployeeStatisticActivity activity = Robolectric.buildActivity(EmployeeStatisticActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.activity_employee_statistic_listview_info);
        // The adapter fills asynchronously, so the test waits for a first row; the default order
        // then puts the larger order count first (5 or 4 ahead of 2).
        Backend.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(ZHANG + "|李娜 2 3899", rows(list.getAdapter()));

        View money = activity.findViewById(R.id.activity_employee_statistic_checkbox_money_order);
        // The first click on the money header puts 3899 ahead of 6538, so money sorts rising; the
        // second click below flips it back to falling.
        money.performClick();
        assertEquals("李娜 2 3899|" + ZHANG, rows(list.getAdapter()));
        money.performClick();
        assertEquals(ZHANG + "|李娜 2 3899", rows(list.getAdapter()));

        // The count header sorts orders rising, so 李娜 with 2 now comes ahead of 张伟.
        activity.findViewById(R.id.activity_employee_statistic_checkbox_count_order).performClick();
        assertEquals("李娜 2 3899|" + ZHANG, rows(list.getAdapter()));

        // After the rising count sort, position 1 is 张伟.
        list.performItemClick(null, 1, 1); // 张伟, while the viewer is bound to 李娜
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PersonStatisticActivity person = Robolectric.buildActivity(PersonStatisticActivity.class, intent).setup().get();
        // substring(3) drops "张伟 " (two characters and a space), leaving the figures "5 6538" or
        // "4 6438" that the person page must show.
        View page = HallStatisticMenuActivityTest.page(person, ZHANG.substring(3));
        assertEquals("张伟的业绩", HallStatisticMenuActivityTest.text(page, R.id.head_title_textview_title));
        // On a person page opened from the ranking, the tab bar container is expected to be GONE.
        assertEquals(View.GONE, person.findViewById(R.id.activity_statstic_relativelayout_nav_container).getVisibility());
    }

    /** The goods filter sends 合约机 "2", 号卡 "1", 上网卡 "3" and 全部 "". */
    @Test
    public void goodsFilterCodes() {
        // Started without the menu's intent; the ranking still loads, and the filters below are
        // checked on it.
        EmployeeStatisticActivity activity = Robolectric.buildActivity(EmployeeStatisticActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_employee_statistic_listview_info);
        Backend.until(() -> list.getAdapter().getCount() > 0);
        pick(activity, "合约机", "李娜 1 3799|张伟 1 6188");
        pick(activity, "号卡", (YESTERDAY ? "张伟 3 300" : "张伟 2 200") + "|李娜 1 100");
        pick(activity, "上网卡", "张伟 1 50");
        pick(activity, "全部", ZHANG + "|李娜 2 3899");
    }

    private static void pick(EmployeeStatisticActivity activity, String label, String expected) {
        // Passing null works here because the test never needs the view; the call opens the
        // selection list.
        activity.showOrHideSelection(null);
        ListView choices = activity.findViewById(R.id.activity_employee_statistic_showAllItemListview_selection);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (label.equals(((EmployeeRankOrderSelection) choices.getAdapter().getItem(i)).getSelection())) choices.performItemClick(null, i, i);
        }
        ListView list = activity.findViewById(R.id.activity_employee_statistic_listview_info);
        // Waits for the exact rows and not just a non-empty list, because the list still holds the
        // previous filter's rows until the new ones arrive.
        Backend.until(() -> expected.equals(rows(list.getAdapter())));
        assertEquals(label, HallStatisticMenuActivityTest.text(activity.getWindow().getDecorView(), R.id.activity_employee_statistic_textview_currentSelected));
    }

    /**
     * Builds "name count money" per row, with "|" only between rows, so an empty adapter gives "".
     */
    private static String rows(ListAdapter adapter) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            EmployeePreference e = (EmployeePreference) adapter.getItem(i);
            b.append(i > 0 ? "|" : "").append(e.getDevName()).append(' ').append(e.getOrderAmount()).append(' ').append(e.getOrderMoney());
        }
        return b.toString();
    }
}
