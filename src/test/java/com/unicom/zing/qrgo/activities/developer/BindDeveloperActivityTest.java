/*
 * Robolectric test of binding a developer after login. The test loads the developer list, picks
 * one row, submits, and expects the screen to finish and start IndexActivity. Afterwards the bound
 * id and the developer's name must be in the shared info.
 */
package com.unicom.zing.qrgo.activities.developer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.work.IndexActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindDeveloperActivityTest {
    @Rule
    public final Session session = new Session();

    /** After the gesture: pick a developer from the list, bind, and go on to the home shell. */
    @Test
    public void bindsChosenDeveloperAndOpensShell() throws Exception {
        // The fromLogin extra marks the entry made after login, which is the case where a
        // successful bind goes on to the home shell.
        Intent intent = new Intent(QRGApplication.getSelf(), BindDeveloperActivity.class).putExtra("fromLogin", true);
        BindDeveloperActivity activity = Robolectric.buildActivity(BindDeveloperActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.developer_list);
        Backend.until(() -> list.getAdapter().getCount() == 5); // header + 4 developers
        // With the header at position 0, position 2 is the second developer, whose id D002 the
        // assertion below expects.
        list.performItemClick(null, 2, 0);
        activity.findViewById(R.id.submitBindDeveloper).performClick();
        // The bind result arrives after the click, so the next started activity is read only once
        // the screen is finishing.
        Backend.until(() -> activity.isFinishing());
        assertEquals(IndexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("D002", QRGApplication.getSelf().getSharedInfo("BOUND_USER_INFO").get("BoundID"));
        assertEquals("李娜", QRGApplication.getSelf().getSharedInfo("userInfo").get("devName"));
    }
}
