/*
 * Checks the promotion list under the manager session. PromotionActivity loads its rows from the
 * BackendServer that the Session rule starts, and clicking a row starts WebBrowserActivity with
 * extras built from that row. The list fills asynchronously, so the test waits with Backend.until
 * before counting rows. It then reads each started intent in turn from the activity's shadow.
 */
package com.unicom.zing.qrgo.activities.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.common.WebBrowserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {
    /**
     * The manager login, not the default phone, is used; the test expects two promotions for that
     * user's province.
     */
    @Rule
    public final Session session = new Session(Session.MANAGER);

    /** The promotions of the user's province; each opens the browser with share and refresh, and the QR tag only where generateCode is "1". */
    @Test
    public void promotionsOpenInBrowser() throws Exception {
        PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.aty_promotion_ListView_item);
        // The adapter starts empty. It fills only once the reply is delivered on the main looper,
        // which until keeps idling.
        Backend.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount()); // not the Shanghai one

        list.performItemClick(null, 0, 0);
        // getNextStartedActivity takes the intent off the queue, so the second click's intent is
        // the next one read below.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5G新机节", open.getStringExtra("NAME"));
        assertEquals("http://127.0.0.1:18080/web/act-a01.html", open.getStringExtra("URL"));
        // QR_VALUE must equal URL, so the QR tag points at the same page the browser opens.
        assertEquals(open.getStringExtra("URL"), open.getStringExtra("QR_VALUE"));
        assertEquals("[\"share\",\"refresh\",\"qrtag\"]", open.getStringExtra("MENU_CONFIG"));

        list.performItemClick(null, 1, 0);
        open = shadowOf(activity).getNextStartedActivity();
        assertEquals("[\"share\",\"refresh\"]", open.getStringExtra("MENU_CONFIG"));
        assertEquals("2", open.getStringExtra("SHARE_EDITABLE"));
    }
}
