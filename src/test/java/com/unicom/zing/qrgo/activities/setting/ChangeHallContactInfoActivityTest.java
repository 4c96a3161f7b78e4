/*
 * Opens the group contact screen from the settings list, checks the contact it loads, submits a
 * number that is refused and then one that is kept, and reopens the screen to see the saved number
 * come back from the server. The open helper is used for both visits, so both go through the same
 * settings row.
 */
package com.unicom.zing.qrgo.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.work.IndexActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeHallContactInfoActivityTest {
    @Rule
    public final Session session = new Session(Session.MANAGER);

    /** The settings row of a bound user: the group's contact, a number the backend refuses, then one it keeps. */
    @Test
    public void setsContactRefusingBadNumber() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.activity_index_radiobutton_nav_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChangeHallContactInfoActivity contact = open(index);
        EditText name = contact.findViewById(R.id.aty_hallContactInfo_EditText_name);
        EditText phone = contact.findViewById(R.id.aty_hallContactInfo_EditText_phone);
        // Name and phone load after setup; joining them with a space lets one wait cover both
        // fields.
        Backend.until(() -> "李娜 13900000002".equals(name.getText() + " " + phone.getText()));

        // A 7-digit number is refused with a toast, and the screen stays open, as isFinishing
        // shows.
        phone.setText("1390000");
        contact.findViewById(R.id.aty_hallContactInfo_Button_submit).performClick();
        Backend.until(() -> "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(contact.isFinishing());
        name.setText("王五");
        phone.setText("13900000009");
        contact.findViewById(R.id.aty_hallContactInfo_Button_submit).performClick();
        // A kept number finishes the screen; the success toast is checked afterwards.
        Backend.until(contact::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // A new instance loads the contact afresh, so the number shown is the one the server
        // stored.
        ChangeHallContactInfoActivity again = open(index);
        EditText shown = again.findViewById(R.id.aty_hallContactInfo_EditText_phone);
        Backend.until(() -> "13900000009".equals(shown.getText().toString()));
    }

    /**
     * Clicks child 1, the second laid-out row of the settings list, and builds the activity from
     * the intent that click recorded.
     */
    private static ChangeHallContactInfoActivity open(IndexActivity index) {
        ((ListView) index.findViewById(R.id.frg_setting_list)).getChildAt(1).performClick();
        return Robolectric.buildActivity(ChangeHallContactInfoActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
    }
}
