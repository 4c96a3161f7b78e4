/*
 * Walks from the workbench's settings tab into the about screen and checks its version text, both
 * outcomes of the update check, the download intent and the function history with its home button.
 * The server's version is raised midway with setVersion, so the first check ends in a toast and
 * the second in an update dialog. Robolectric only records started activities, so each next screen
 * is built from getNextStartedActivity.
 */
package com.unicom.zing.qrgo.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.work.IndexActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutAssistantActivityTest {
    @Rule
    public final Session session = new Session();

    /** Settings tab, about: the version, checking for an update, the function history and its home button. */
    @Test
    public void versionUpdateHistoryAndHome() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.activity_index_radiobutton_nav_settings).performClick();
        // Idling the main looper lets the settings fragment appear before its about item is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        index.findViewById(R.id.frg_setting_item_about).performClick();
        AboutAssistantActivity about = Robolectric.buildActivity(AboutAssistantActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        assertEquals("v2.1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
        about.findViewById(R.id.tv_checkupddate).performClick();
        Backend.until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // With the server's versions raised, the same button now leads to the update dialog
        // instead of the up-to-date toast.
        session.server.setVersion("1.0.0", "3.0.0", "3.0.0");
        about.findViewById(R.id.tv_checkupddate).performClick();
        // The wait holds until the latest dialog is the one that contains the update button.
        Backend.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_now) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.btn_update_now).performClick();
        // Update now starts an ACTION_VIEW intent whose data is the download address served by the
        // test server.
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:18080/download/app.apk", download.getDataString());

        about.findViewById(R.id.tv_funindro).performClick();
        // After the looper runs, the screen shows the function history: its title changes and its
        // list loads two entries.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("功能介绍", ((TextView) about.findViewById(R.id.txt_title)).getText().toString());
        ListView history = about.findViewById(R.id.list);
        Backend.until(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2);
        View home = about.findViewById(R.id.btn_right);
        assertEquals(View.VISIBLE, home.getVisibility());
        // The home button leads back to IndexActivity.
        home.performClick();
        assertEquals(IndexActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
