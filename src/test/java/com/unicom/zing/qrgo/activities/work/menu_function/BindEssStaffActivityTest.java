/*
 * Checks the ESS staff binding screen. open() builds it and waits until the staff-name line is
 * visible, validate() types an id and presses validate, and text() reads a TextView. The flow:
 * submit does nothing before a validation, an unknown id shows a tip, a padded known id shows its
 * staff, submit binds and finishes with a toast, and a reopened screen shows the bound staff.
 */
package com.unicom.zing.qrgo.activities.work.menu_function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindEssStaffActivityTest {
    @Rule
    public final Session session = new Session(Session.MANAGER);

    /** None bound yet; an unknown id is refused, a known one shows its staff and is bound, and comes back as the bound one. */
    @Test
    public void validatesAndBinds() throws Exception {
        BindEssStaffActivity activity = open();
        // With nobody bound yet, the line for the current binding is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.current_bind_staff_id_line).getVisibility());
        activity.findViewById(R.id.btn_submit).performClick(); // not validated: does nothing
        assertFalse(activity.isFinishing());

        validate(activity, "BJ9999");
        Backend.until(() -> text(activity, R.id.validate_tip).equals("工号BJ9999不存在"));
        // The spaces around the id do not stop the lookup from finding 孙静.
        validate(activity, " BJ0002 ");
        Backend.until(() -> text(activity, R.id.resp_staff_name).equals("孙静"));
        assertEquals("13700000002 D0102 王府井营业厅", text(activity, R.id.resp_staff_tel) + " "
                + text(activity, R.id.resp_depart_code) + " " + text(activity, R.id.resp_depart_name));
        activity.findViewById(R.id.btn_submit).performClick();
        // A successful bind finishes the screen; the toast is checked only after that.
        Backend.until(activity::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        BindEssStaffActivity again = open();
        // The bound staff is shown as name followed by the id in full-width parentheses.
        assertEquals("孙静（BJ0002）", text(again, R.id.current_bind_staff_id));
    }

    private static BindEssStaffActivity open() {
        BindEssStaffActivity activity = Robolectric.buildActivity(BindEssStaffActivity.class).setup().get();
        // Every test waits on this line first, so loading has finished before any check.
        Backend.until(() -> activity.findViewById(R.id.resp_staff_name_line).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void validate(BindEssStaffActivity activity, String id) {
        ((EditText) activity.findViewById(R.id.req_ess_staff_code)).setText(id);
        activity.findViewById(R.id.btn_validate).performClick();
    }

    private static String text(BindEssStaffActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
