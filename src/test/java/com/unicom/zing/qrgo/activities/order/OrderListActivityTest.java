/*
 * Drives the order list screen under Robolectric against the session's server, whose fixture
 * orders are O1001 to O1006: it lists them, searches by keyword, opens a detail, applies filter
 * combinations and pulls up for a second page. The list fills after setup returns, so each step
 * waits with Backend.until until the adapter holds the expected ids instead of asserting at once.
 * The ids helper reads order ids out of the adapter, and filter drives the filter panel; both are
 * shared by the tests.
 */
package com.unicom.zing.qrgo.activities.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.backend.Orders;
import com.unicom.zing.qrgo.entities.order.OrderItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {
    /**
     * JUnit runs this rule around each test; its server is the one pagesAfterTheLastOrder seeds
     * with extra orders.
     */
    @Rule
    public final Session session = new Session(Session.MANAGER);

    /** As the workbench opens it: the user's orders, a search by keyword, and a row opens its detail. */
    @Test
    public void listsSearchesAndOpensDetail() {
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activit_order_listview_orderlist);
        // The first page arrives only after a backend reply, so the test waits for six rows; they
        // come newest id first.
        Backend.until(() -> ids(list).size() == 6);
        assertEquals(Arrays.asList("O1006", "O1005", "O1004", "O1003", "O1002", "O1001"), ids(list));

        ((EditText) activity.findViewById(R.id.searchInput)).setText("刘洋");
        // The search is sent on the Enter key-up event, passed straight to the activity's onKeyUp
        // after the keyword is typed.
        activity.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Backend.until(() -> ids(list).equals(Arrays.asList("O1005")));
        assertEquals(2, list.getAdapter().getCount()); // the short page ends with the end-of-list row
        // Position 1 is the end-of-list row, which is not an OrderItemData, so clicking it must
        // start no activity.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Position 0 is the only match; its detail intent carries the order id under ORDER_ID_KEY.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("O1005", detail.getStringExtra(OrderDetailActivity.ORDER_ID_KEY));
    }

    /** Each filter's label is its code (delivery type, state, business type); the workbench's "未发货" preselects one. */
    @Test
    public void filterLabelsSendTheirCodes() {
        // The status extra is how the workbench preselects a filter: the first list is already
        // narrowed to three orders and the matching box starts checked.
        Intent undelivered = new Intent(QRGApplication.getSelf(), OrderListActivity.class)
                .putExtra(OrderListActivity.QUERY_ORDER_STATUS_KEY, "未发货");
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class, undelivered).setup().get();
        ListView list = activity.findViewById(R.id.activit_order_listview_orderlist);
        Backend.until(() -> ids(list).equals(Arrays.asList("O1006", "O1005", "O1003")));
        assertTrue(((CheckBox) activity.findViewById(R.id.order_selection_unsend)).isChecked());

        // Each call resets the panel first, so boxes never carry over between calls; self-pickup
        // with undelivered gives the overlap of O1006, O1004, O1003, O1001 and O1006, O1005,
        // O1003, which is O1006 and O1003.
        filter(activity, list, new int[]{R.id.order_selection_get_by_self, R.id.order_selection_unsend}, "O1006", "O1003");
        filter(activity, list, new int[]{R.id.order_selection_get_by_self}, "O1006", "O1004", "O1003", "O1001");
        filter(activity, list, new int[]{R.id.order_selection_get_by_express}, "O1005", "O1002");
        filter(activity, list, new int[]{R.id.order_selection_inway}, "O1004");
        filter(activity, list, new int[]{R.id.order_selection_other}, "O1002", "O1001");
        filter(activity, list, new int[]{R.id.order_selection_checkbox_ordertag}, "O1005");
    }

    /** A busy month: a full page of 50, and pulling up at its end asks for the orders after its last one. */
    @Test
    public void pagesAfterTheLastOrder() {
        // Six fixtures plus 50 copies make 56 orders, so the first page of 50 is full and the
        // pull-up has 6 more to fetch.
        Orders.copies(session.server, "O1001", 50);
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activit_order_listview_orderlist);
        Backend.until(() -> ids(list).size() == 50);
        // The last row is selected, and layout is awaited, so the drag below starts with the list
        // scrolled to its very end.
        list.setSelection(49);
        Backend.until(() -> list.getLastVisiblePosition() == 49);
        list.scrollListBy(list.getHeight()); // to the end of its last row

        View pull = activity.findViewById(R.id.activit_order_DefaultPullToRefreshView_orderlistContainer);
        // The finger starts 10 px above the container's bottom, and each step lifts it by its
        // offset (0, 40, 100, 300), a 300 px upward drag that ends with ACTION_UP.
        int y = pull.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            // All events share down time and event time t; x stays at 100 and only y changes.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, y - step[1], 0));
        }
        // 50 + 6 rows; the 56th being "O1001-50" shows that the second page continued after the
        // first page's last order.
        Backend.until(() -> ids(list).size() == 56);
        assertEquals("O1001-50", ids(list).get(55));
    }

    /**
     * Opens the panel from the title's right button, clears earlier choices with reset, clicks
     * each box, confirms, then waits until the ids equal the expected ones exactly and in order.
     */
    private static void filter(OrderListActivity activity, ListView list, int[] boxes, String... expected) {
        activity.findViewById(R.id.head_title_button_rightside).performClick();
        activity.findViewById(R.id.activity_order_list_button_reset).performClick();
        for (int box : boxes) activity.findViewById(box).performClick();
        activity.findViewById(R.id.activity_order_list_button_confirm).performClick();
        Backend.until(() -> ids(list).equals(Arrays.asList(expected)));
    }

    /**
     * Only OrderItemData rows are collected, so the end-of-list row and any other entry are
     * skipped; an empty adapter gives an empty list.
     */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof OrderItemData) ids.add(((OrderItemData) item).getOrderId());
        }
        return ids;
    }
}
