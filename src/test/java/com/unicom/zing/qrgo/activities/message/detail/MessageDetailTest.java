/*
 * Robolectric tests for the message detail screens, each opened through a MessageList with the
 * detail class to expect and the message's title. The order and delivery notices are followed into
 * a built OrderDetailActivity, to check that the passed order id loads the right goods. The
 * opinion test sends a reply, dials the sender after a confirm dialog, and reads the reply back
 * from a fresh MessageList. The announcement test works the attachment popup menu: it downloads,
 * then forwards by e-mail after asking for an address and checking it.
 */
package com.unicom.zing.qrgo.activities.message.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.order.OrderDetailActivity;
import com.unicom.zing.qrgo.fragments.work_stage.MessageList;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailTest {
    @Rule
    public final Session session = new Session();

    /**
     * The full extra name the notices must use for the order id in the intent that opens the order
     * detail.
     */
    private static final String ORDER_ID = "com.unicom.zing.qrgo.activities.order.OrderDetailActivity.orderId";

    /** Order and delivery notices fill their rows by id name (blank ones hidden) and open the order; system message, opinion result. */
    @Test
    public void noticesShowTheirContent() throws Exception {
        MessageList messages = new MessageList();
        Activity order = messages.open(MessageDetailOrderDetailActivity.class, "m", "您有一笔新订单");
        assertEquals("下单通知", text(order, R.id.txt_title));
        assertEquals("￥2999", text(order, R.id.item_content_order_fee));
        // Blank fields hide their whole row: an order notice has no card type, so that row is
        // GONE.
        assertEquals(View.GONE, order.findViewById(R.id.line_order_goods_card_type).getVisibility());
        order.findViewById(R.id.btn_go_order_detail).performClick();
        Intent detail = shadowOf(order).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("O2026121101", detail.getStringExtra(ORDER_ID));
        // The id is checked a second time by loading the order detail it opens, which must show
        // the goods title.
        filled(detail, "智能手机 64G");

        Activity delivery = messages.open(MessageDetailDeliveryDetailActivity.class, "m", "订单已发货");
        assertEquals("2026-12-10 14:30", text(delivery, R.id.item_content_order_deliver_start_time));
        // A delivery notice without a terminal hides the terminal row in the same way.
        assertEquals(View.GONE, delivery.findViewById(R.id.line_order_goods_terminal).getVisibility());
        delivery.findViewById(R.id.btn_go_order_detail).performClick();
        Intent shipped = shadowOf(delivery).getNextStartedActivity();
        assertEquals("O2026120901", shipped.getStringExtra(ORDER_ID));
        filled(shipped, "号卡");

        Activity system = messages.open(MessageDetailBindingDefaultDeveloperActivity.class, "m", "您已被设为默认发展人");
        assertEquals("您已被设为默认发展人", text(system, R.id.txt_message_title));
        Activity result = messages.open(MessageDetailOpinionResultActivity.class, "m", "您的意见已回复");
        assertEquals("已优化，谢谢您的意见", text(result, R.id.question_reply));
    }

    /** An opinion: a reply joins the thread, the list's message and the backend; the sender's number dials. */
    @Test
    public void opinionReplyIsKeptAndSenderDials() throws Exception {
        MessageList messages = new MessageList();
        messages.older();
        Activity opinion = messages.open(MessageDetailOpinionReplyActivity.class, "m", "店员意见");
        ((EditText) opinion.findViewById(R.id.reply_text)).setText("下周上线");
        opinion.findViewById(R.id.send_button).performClick();
        ViewGroup replies = opinion.findViewById(R.id.reply_item_area);
        // The reply area holds the existing reply plus the one just sent, which fills it in after
        // the send completes.
        Backend.until(() -> replies.getChildCount() == 2);
        assertTrue(shadowOf(opinion).getResultIntent().getStringExtra("data").contains("下周上线")); // the list's copy has it too

        // ACTION_CALL needs the CALL_PHONE permission, so it is granted before the number is
        // tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        opinion.findViewById(R.id.text_author_tel).performClick();
        // The right-hand button of the confirm dialog goes on to dial.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        Intent call = shadowOf(opinion).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000003", call.getDataString());

        // A new MessageList shows the reply was kept outside the activity: the second entry in the
        // message's replies holds the sent text.
        MessageList again = new MessageList();
        again.older();
        Map content = (Map) again.item("m", again.titles("m").indexOf("店员意见")).get("content");
        assertEquals("下周上线", ((Map) ((List) content.get("replies")).get(1)).get("reply"));
    }

    /** An announcement's attachment downloads, or goes to the mailbox: the e-mail is asked for (and checked) first, then kept. */
    @Test
    public void announcementDownloadsAndForwardsAfterAskingForEmail() throws Exception {
        Activity notice = new MessageList().open(MessageDetailAnnouncementActivity.class, "b", "春节营业时间调整");
        assertEquals("营业时间安排.pdf(12KB)", text(notice, R.id.txt_attach_name));
        // Menu item 0 downloads, and one request reaches the DownloadManager.
        menu(notice, 0);
        DownloadManager downloads = notice.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        menu(notice, 1); // no e-mail yet
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.txt_email)).setText("wxm-mail");
        ask.findViewById(R.id.btn_email_confirm).performClick();
        assertEquals("邮箱格式错误", ((TextView) ask.findViewById(R.id.txt_email_hint)).getText().toString());
        ((EditText) ask.findViewById(R.id.txt_email)).setText("wxm@example.com");
        // A valid address sends the attachment, and the address is then saved into the user info.
        ask.findViewById(R.id.btn_email_confirm).performClick();
        Backend.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("wxm@example.com", QRGApplication.getSelf().getUserInfo().get("email"));

        menu(notice, 1); // the e-mail is known now
        // The second toast shows the forward went out with the saved address, and the dialog is
        // not open.
        Backend.until(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(ask.isShowing());
    }

    private static void menu(Activity notice, int item) {
        // Tapping the attachment block opens the popup whose menu list is read below.
        notice.findViewById(R.id.block_attach).performClick();
        ListView menus = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_items);
        // The row is built through the adapter instead of read as a child of the list, so the
        // click works whether or not the popup has laid out its rows.
        menus.getAdapter().getView(item, null, menus).findViewById(R.id.menu_item).performClick();
    }

    /** The order detail the notice opens shows the notice's order. */
    private static void filled(Intent detail, String goods) {
        Activity order = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        // The detail loads after it is built, so the test waits until the goods title matches.
        Backend.until(() -> goods.equals(text(order, R.id.order_detail_textview_goodtitle)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
