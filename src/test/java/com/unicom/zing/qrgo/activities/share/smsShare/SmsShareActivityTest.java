/*
 * Tests the SMS share screen reached from the web browser's SMS menu: typed numbers, history
 * groups added through PhoneGroupActivity, sending, the warning when the day's remainder is
 * exceeded, and removing a group from the history. fromBrowser and groups build a new activity
 * from the recorded intent on each call, so every visit shows the server's current state. The tall
 * screen qualifier lets the group rows be laid out, which matters because check and names reach
 * them through getChildAt and getChildCount.
 */
package com.unicom.zing.qrgo.activities.share.smsShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.common.WebBrowserActivity;
import com.unicom.zing.qrgo.activities.common.WebBrowserActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SmsShareActivityTest {
    @Rule
    public final Session session = new Session(Session.MANAGER); // 5 messages a day, two history groups

    /** From the browser's SMS menu: a typed number and a history group get the message; a group is removed from the history. */
    @Test
    public void sendsToNumberAndGroup() throws Exception {
        SmsShareActivity sms = fromBrowser();
        // The receiver hint shows the day's limit of 5 read from the remainder.
        assertEquals("(每天只可发送5条)", ((TextView) sms.findViewById(R.id.tv_receive_people)).getText().toString());
        type(sms, "13900000001");
        PhoneGroupActivity groups = groups(sms);
        ListView rows = groups.findViewById(R.id.aty_phoneGroup_listview_phoneGroup);
        // Two history groups: one named, one shown by its first number followed by its head count.
        assertEquals("老客户, 13922220001等2人", names(rows));
        check(rows, 0);
        groups.findViewById(R.id.aty_phoneGroup_Button_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The typed number and the chosen group appear in the box separated by 、, the group as H1
        // rather than its numbers.
        assertEquals("13900000001、H1、", phones(sms));
        sms.findViewById(R.id.aty_smsShare_Button_submit).performClick();
        Backend.until(sms::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // After sending, the typed number is kept as a new history group, listed first.
        PhoneGroupActivity after = groups(fromBrowser());
        ListView kept = after.findViewById(R.id.aty_phoneGroup_listview_phoneGroup);
        assertEquals("13900000001, 老客户, 13922220001等2人", names(kept)); // the typed number kept as a group
        // Row 2 is the third group; deleting it leaves two rows, and a new visit shows the same
        // two.
        kept.getChildAt(2).findViewById(R.id.item_list_phoneGroupHistory_Button_delete).performClick();
        Backend.until(() -> kept.getChildCount() == 2);
        assertEquals("13900000001, 老客户", names(groups(fromBrowser()).findViewById(R.id.aty_phoneGroup_listview_phoneGroup)));
    }

    /** More recipients than today's remainder: only the first ones in input order are sent to; then the day's limit holds (no more groups can be added). */
    @Test
    public void dailyLimit() throws Exception {
        SmsShareActivity sms = fromBrowser();
        type(sms, "13900000001");
        PhoneGroupActivity groups = groups(sms);
        ListView rows = groups.findViewById(R.id.aty_phoneGroup_listview_phoneGroup);
        check(rows, 0);
        check(rows, 1);
        groups.findViewById(R.id.aty_phoneGroup_Button_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) sms.findViewById(R.id.aty_smsShare_EditText_enterPhones)).append("13900000002");
        shadowOf(Looper.getMainLooper()).idle();
        // H1 and H2 stand for the two checked groups, between the numbers typed before and after.
        assertEquals("13900000001、H1、H2、13900000002、", phones(sms));
        sms.findViewById(R.id.aty_smsShare_Button_submit).performClick(); // 1 + 3 + 2 + 1 > 5
        Dialog more = ShadowDialog.getLatestDialog();
        assertEquals("超出每天最大可发送数量，仅对前5位号码发送短信", ((TextView) more.findViewById(R.id.dialog_message)).getText().toString());
        more.findViewById(R.id.dialog_right).performClick(); // 继续发送
        Backend.until(sms::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        PhoneGroupActivity sent = groups(sms); // the typed numbers sent, kept as a group: 13900000001 and H2's first
        assertEquals("13900000001等2人, 老客户, 13922220001等2人", names(sent.findViewById(R.id.aty_phoneGroup_listview_phoneGroup)));

        Intent again = new Intent(sms.getIntent()).putExtra("SMS_REMAIN", "-1"); // asks the remainder again
        SmsShareActivity spent = Robolectric.buildActivity(SmsShareActivity.class, again).setup().get();
        // With the remainder used up, the phone box shows the day's-limit message and the
        // add-group button is disabled.
        Backend.until(() -> phones(spent).startsWith("今日发送条目已达上限，明日再来吧~~~"));
        assertFalse(spent.findViewById(R.id.aty_smsShare_ImageButton_addPhoneGroup).isEnabled());
    }

    /** A lone separator typed into the empty box is kept and the screen stays open. */
    @Test
    public void loneSeparator() {
        SmsShareActivity sms = fromBrowser();
        type(sms, "、");
        // The box still holds exactly the one separator.
        assertEquals("、", phones(sms));
        assertFalse(sms.isFinishing());
    }

    /** The browser's SMS menu asks the remainder and opens the SMS screen with it. */
    private static SmsShareActivity fromBrowser() {
        // The browser helpers come from WebBrowserActivityTest; peek waits without consuming the
        // intent until the remainder request has finished, then get takes it.
        WebBrowserActivity browser = WebBrowserActivityTest.open();
        WebBrowserActivityTest.menu(browser, R.id.menu_option_sms);
        Backend.until(() -> shadowOf(browser).peekNextStartedActivity() != null);
        Intent intent = shadowOf(browser).getNextStartedActivity();
        return Robolectric.buildActivity(SmsShareActivity.class, intent).setup().get();
    }

    private static void type(SmsShareActivity sms, String phone) {
        ((EditText) sms.findViewById(R.id.aty_smsShare_EditText_enterPhones)).setText(phone);
        // Idling the main looper lets anything the text change posted run before the box is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String phones(SmsShareActivity sms) {
        return ((EditText) sms.findViewById(R.id.aty_smsShare_EditText_enterPhones)).getText().toString();
    }

    /**
     * Opens the group picker from the add button and waits until its rows exist and the latest
     * dialog is no longer showing.
     */
    private static PhoneGroupActivity groups(SmsShareActivity sms) {
        sms.findViewById(R.id.aty_smsShare_ImageButton_addPhoneGroup).performClick();
        Intent intent = shadowOf(sms).getNextStartedActivity();
        PhoneGroupActivity groups = Robolectric.buildActivity(PhoneGroupActivity.class, intent).setup().get();
        ListView rows = groups.findViewById(R.id.aty_phoneGroup_listview_phoneGroup);
        Backend.until(() -> rows.getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return groups;
    }

    /**
     * Ticks the row's checkbox directly instead of clicking the row.
     */
    private static void check(ListView rows, int row) {
        ((CheckBox) rows.getChildAt(row).findViewById(R.id.item_list_phoneGroupHistory_CheckBox_select)).setChecked(true);
    }

    /**
     * Joins the names of the laid-out rows with ", "; rows that are not laid out are not counted.
     */
    private static String names(ListView rows) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            s.append(i == 0 ? "" : ", ").append(((TextView) rows.getChildAt(i).findViewById(R.id.item_list_phoneGroupHistory_TextView_name)).getText());
        }
        return s.toString();
    }
}
