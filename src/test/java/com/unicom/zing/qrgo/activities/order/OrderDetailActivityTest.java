/*
 * Robolectric tests of the order detail screen under the manager session. The screen is opened
 * either from a built OrderListActivity or by an intent made as that list makes it. The handle
 * buttons, confirm dialogs and the send-back reason form are driven, and each result is awaited
 * through the order status entry. The list's adapter items are then checked to follow the new
 * state without being rebuilt, and a reopened detail is checked to keep it.
 */
package com.unicom.zing.qrgo.activities.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.LayoutViews.orderViews.OrderEntry;
import com.unicom.zing.qrgo.entities.order.OrderItemData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
    @Rule
    public final Session session = new Session(Session.MANAGER);

    /** From the list: an order awaiting pickup is sent back with a reason; the detail reloads (its attribute row once) and the list's row follows. */
    @Test
    public void sendsBackWithReasonAndListFollows() {
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.activit_order_listview_orderlist);
        // At least six orders must be loaded before position 3 can be clicked.
        Backend.until(() -> rows.getAdapter().getCount() >= 6);
        rows.performItemClick(null, 3, 0);
        // The list only records the started intent, so the detail is built from that intent.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Backend.until(() -> "待自提".equals(entry(detail, R.id.order_detail_orderentry_orderstatus)));
        assertEquals("202612110003", entry(detail, R.id.order_detail_orderentry_orderno));
        assertEquals("门店自提", entry(detail, R.id.order_detail_orderentry_expresstype));

        detail.findViewById(R.id.button_unable_to_handle).performClick();
        // The reason form appears after the click, and only then can a reason be ticked.
        Backend.until(() -> shown(detail, R.id.aty_orderDetail_LinearLayout_chargeBackReasonFormContainer));
        // Reason 2's text becomes the order's remark after the send-back.
        detail.findViewById(R.id.aty_orderDetail_CheckBox_backReason_2).performClick();
        detail.findViewById(R.id.aty_orderDetail_Button_complete).performClick();
        Backend.until(() -> "已退单".equals(entry(detail, R.id.order_detail_orderentry_orderstatus)));
        assertEquals("退单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("无法联系到客户", entry(detail, R.id.order_detail_orderentry_orderremark));
        // A returned order no longer shows the handle buttons.
        assertEquals(false, shown(detail, R.id.linearyLayout_order_handle));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.order_detail_linearLayout_goodinfolayout)).getChildCount()); // its attribute row, once
        // The list's item at position 3 carries the new state, so the list follows without being
        // reloaded.
        assertEquals("已退单", ((OrderItemData) rows.getAdapter().getItem(3)).getOrderStateDesc());
    }

    /**
     * buttonTag "1": handled (processType 1, the list's row follows) or sent back (2) once confirmed, and it stays so; "3": finished;
     * "2": receipt confirmed, then the order awaits pickup and the scanner tip shows.
     */
    @Test
    public void buttonTagBranches() {
        // The list activity is built only for its rows, so that the handled order's row can be
        // checked later.
        ListView rows = Robolectric.buildActivity(OrderListActivity.class).setup().get().findViewById(R.id.activit_order_listview_orderlist);
        Backend.until(() -> rows.getAdapter().getCount() >= 6);
        // O1005 sits at list position 1, which is the row checked below.
        OrderDetailActivity handled = open("O1005");
        handled.findViewById(R.id.button_successfully_handled).performClick();
        confirm();
        Backend.until(() -> "已完成".equals(entry(handled, R.id.order_detail_orderentry_orderstatus)));
        assertEquals(false, shown(handled, R.id.linearyLayout_order_handle));
        assertEquals("已完成", ((OrderItemData) rows.getAdapter().getItem(1)).getOrderStateDesc()); // the list's row follows

        OrderDetailActivity back = open("O1006");
        back.findViewById(R.id.button_unable_to_handle).performClick();
        confirm();
        Backend.until(() -> "已退单".equals(entry(back, R.id.order_detail_orderentry_orderstatus)));
        // Reopening O1006 shows the send-back was kept, with the handle buttons hidden.
        OrderDetailActivity again = open("O1006");
        assertEquals("已退单", entry(again, R.id.order_detail_orderentry_orderstatus));
        assertEquals(false, shown(again, R.id.linearyLayout_order_handle));

        // O1003 takes the finishing branch and shows its own toast.
        OrderDetailActivity finished = open("O1003");
        finished.findViewById(R.id.button_successfully_handled).performClick();
        confirm();
        Backend.until(() -> "已完成".equals(entry(finished, R.id.order_detail_orderentry_orderstatus)));
        assertEquals("订单已完成", ShadowToast.getTextOfLatestToast());

        OrderDetailActivity received = open("O1004");
        // O1004 is awaiting receipt, so its handle buttons stay hidden until receipt is confirmed.
        assertEquals(false, shown(received, R.id.linearyLayout_order_handle));
        received.findViewById(R.id.aty_orderDetail_Button_confirmReceipt).performClick();
        Backend.until(() -> "待自提".equals(entry(received, R.id.order_detail_orderentry_orderstatus)));
        assertEquals(true, shown(received, R.id.linearyLayout_order_handle));
        assertEquals(true, shown(received, R.id.order_detail_FrameLayout_scannerTip));
        // The try button dismisses the scanner tip.
        received.findViewById(R.id.order_detail_ImageButton_try).performClick();
        assertEquals(false, shown(received, R.id.order_detail_FrameLayout_scannerTip));
    }

    /** As the order list opens a detail. */
    private static OrderDetailActivity open(String orderId) {
        // Names OrderListActivity as the origin, as the list does, and passes the order id under
        // the screen's own key.
        Intent intent = new Intent(QRGApplication.getSelf(), OrderDetailActivity.class)
                .putExtra(OrderDetailActivity.FROM_ACTIVITY_KEY, OrderListActivity.class.getName())
                .putExtra(OrderDetailActivity.ORDER_ID_KEY, orderId);
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // A shown order number means the detail has loaded.
        Backend.until(() -> !entry(activity, R.id.order_detail_orderentry_orderno).isEmpty());
        return activity;
    }

    private static void confirm() {
        // In these dialogs the left button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
    }

    private static String entry(Activity activity, int id) {
        String content = ((OrderEntry) activity.findViewById(id)).getContent();
        // A null content reads as "", so the wait in open can call isEmpty before the entry is
        // filled.
        return content == null ? "" : content;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
