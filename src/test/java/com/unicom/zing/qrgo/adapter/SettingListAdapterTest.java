/*
 * Drives the settings tab of IndexActivity and the rows its list adapter builds. The first test
 * taps the hall-contact row with no developer bound and expects the error page, naming devId as
 * the missing parameter. The second test taps the first row, binds a developer in the screen it
 * opens and then opens the profile. The profile must then fetch the group's name and also store it
 * in the application's user info. Both tests idle the main looper after switching tabs, so the
 * list rows exist before getChildAt reads them.
 */
package com.unicom.zing.qrgo.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.common.ErrorPageActivity;
import com.unicom.zing.qrgo.activities.developer.BindDeveloperActivity;
import com.unicom.zing.qrgo.activities.setting.UserInfoActivity;
import com.unicom.zing.qrgo.activities.work.IndexActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingListAdapterTest {
    @Rule
    public final Session session = new Session();

    /** Without a developer bound, the hall contact row opens the error page that names the missing devId. */
    @Test
    public void hallContactWithoutDeveloperShowsErrorPage() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.activity_index_radiobutton_nav_settings).performClick();
        // Without this idle the settings fragment has not built its rows yet and getChildAt
        // returns null.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) index.findViewById(R.id.frg_setting_list)).getChildAt(1).performClick();
        Intent error = shadowOf(index).getNextStartedActivity();
        assertEquals(ErrorPageActivity.class.getName(), error.getComponent().getClassName());
        // The error page receives the missing parameter's name under the "absentParam" key.
        assertEquals("devId", error.getStringExtra("absentParam"));
    }

    /** After changing the developer (row 0) the profile has no microhall name: it asks the backend for the group's. */
    @Test
    public void afterRebindingProfileAsksMicrohallName() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.activity_index_radiobutton_nav_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) index.findViewById(R.id.frg_setting_list)).getChildAt(0).performClick();
        // The binding screen is built from the intent the row started, so it gets the extras the
        // settings row passes.
        BindDeveloperActivity bind = Robolectric.buildActivity(BindDeveloperActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        ListView developers = bind.findViewById(R.id.developer_list);
        Backend.until(() -> developers.getAdapter().getCount() == 5);
        // The waits before and after this click make sure all 5 developers are listed and the bind
        // has finished before the profile opens.
        developers.performItemClick(null, 2, 0); // D002, group G01
        bind.findViewById(R.id.submitBindDeveloper).performClick();
        Backend.until(bind::isFinishing);

        index.findViewById(R.id.frg_setting_lay_user).performClick();
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        TextView name = profile.findViewById(R.id.txt_personalGroupName);
        // The name arrives from the backend after the screen opens, so the test waits for it
        // instead of reading it once.
        Backend.until(() -> "王府井组".equals(name.getText().toString()));
        // The fetched name is also written back to the application's user info under
        // "perGroupName".
        assertEquals("王府井组", QRGApplication.getSelf().getUserInfo().get("perGroupName"));
    }
}
