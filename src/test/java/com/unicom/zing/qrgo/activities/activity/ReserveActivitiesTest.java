/*
 * Drives two reservation screens under the manager session. OrderCommentActivity is started with
 * an id and an existing comment, edited, and saved. The test waits for it to finish before reading
 * its result. ReserveDetailsActivity is started with a brand code and a JSON brand list, and its
 * rows come from the backend. rows flattens them into one string so a whole report is compared at
 * once, both at first and after a brand is picked from the title's popup.
 */
package com.unicom.zing.qrgo.activities.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReserveActivitiesTest {
    @Rule
    public final Session session = new Session(Session.MANAGER);

    /** A reservation's remark is saved and handed back to the caller. */
    @Test
    public void savesRemark() {
        // The comment extra prefills the edit field, which the first assertion checks before the
        // text is replaced.
        Intent intent = new Intent(QRGApplication.getSelf(), OrderCommentActivity.class).putExtra("id", "R3003").putExtra("comment", "周末到店");
        OrderCommentActivity activity = Robolectric.buildActivity(OrderCommentActivity.class, intent).setup().get();
        EditText text = activity.findViewById(R.id.text_comment_content);
        assertEquals("周末到店", text.getText().toString());
        text.setText("周六上午到店");
        activity.findViewById(R.id.btn_right).performClick();
        // Saving goes through the backend, so the result is set only when the activity finishes;
        // until idles the main looper until isFinishing holds.
        Backend.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("周六上午到店", shadowOf(activity).getResultIntent().getStringExtra("comment"));
    }

    /** The user's reservations of a brand by model and colour (all, still open); the title's popup picks another brand. */
    @Test
    public void reportsByBrandAndSwitches() {
        // currentCode selects APPLE out of brandList, and the title is expected to show that
        // entry's NAME.
        Intent intent = new Intent(QRGApplication.getSelf(), ReserveDetailsActivity.class).putExtra("currentCode", "APPLE")
                .putExtra("brandList", "[{\"CODE\":\"APPLE\",\"NAME\":\"苹果\"},{\"CODE\":\"HUAWEI\",\"NAME\":\"华为\"}]");
        ReserveDetailsActivity activity = Robolectric.buildActivity(ReserveDetailsActivity.class, intent).setup().get();
        ListView rows = activity.findViewById(R.id.terminal_list);
        // Waits for exactly two rows, the size of the APPLE report, before comparing them.
        Backend.until(() -> rows.getAdapter().getCount() == 2);
        assertEquals("苹果", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("iPhone 7 黑色 2 1|iPhone 7 Plus 金色 1 1", rows(rows.getAdapter()));

        activity.findViewById(R.id.relatively_title).performClick();
        // The popup is found through the application's shadow, which records the latest popup
        // window shown.
        PopupWindow popup = shadowOf(QRGApplication.getSelf()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView brands = popup.getContentView().findViewById(R.id.term_brands_list);
        // Position 1 is the second entry of brandList, HUAWEI. The rows reload from the backend,
        // so the wait is on their content, not on a count.
        brands.performItemClick(null, 1, 1);
        Backend.until(() -> rows(rows.getAdapter()).equals("Mate 9 银色 1 0"));
        assertEquals("华为", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
    }

    /**
     * Joins each row as MODEL_DESC, COLOR_DESC, TOTAL and NOCOMPLETE separated by spaces, with
     * rows separated by '|'. For example, "Mate 9 银色 1 0" has TOTAL 1 and NOCOMPLETE 0. Items are
     * read as raw Maps, so a missing key appears as "null" in the string.
     */
    private static String rows(ListAdapter adapter) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Map row = (Map) adapter.getItem(i);
            b.append(i > 0 ? "|" : "").append(row.get("MODEL_DESC")).append(' ').append(row.get("COLOR_DESC"))
                    .append(' ').append(row.get("TOTAL")).append(' ').append(row.get("NOCOMPLETE"));
        }
        return b.toString();
    }
}
