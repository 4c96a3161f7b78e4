package com.unicom.zing.qrgo.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.common.ErrorPageActivity;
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
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) index.findViewById(R.id.frg_setting_list)).getChildAt(1).performClick();
        Intent error = shadowOf(index).getNextStartedActivity();
        assertEquals(ErrorPageActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("devId", error.getStringExtra("absentParam"));
    }
}
