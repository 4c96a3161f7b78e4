/*
 * Robolectric tests of the microhall screen opened from the home page's 我的微厅 link. Whether the
 * WebView or the error image shows depends on the user's group, and the loaded URL carries the
 * user's uid. The more-options popup starts the SMS-share screen and the share screen. Both tests
 * build the activity through open(). The manager test logs in first, while the refresh test runs
 * without logging in and so starts with no group.
 */
package com.unicom.zing.qrgo.fragments.work_stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.developer.BindDeveloperHelper;
import com.unicom.zing.qrgo.activities.share.ShareInfoActivity;
import com.unicom.zing.qrgo.activities.share.smsShare.SmsShareActivity;
import com.unicom.zing.qrgo.activities.work.IndexActivityTest;
import com.unicom.zing.qrgo.activities.work.MicroHallActivity;
import com.unicom.zing.qrgo.eventBusMessage.RefreshWorkUIMessage;
import com.unicom.zing.qrgo.util.MapUtils;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrgWebViewTest {
    /**
     * This is the portal entry URL up to the uid value. Tests append the uid and, for the loaded
     * page, "&from=aidApp", so the manager's page is PAGE + "10002&from=aidApp".
     */
    private static final String PAGE = "http://127.0.0.1:18080/mashgo-portal/o2m/unifiedEnter?uid=";

    @Rule
    public final Session session = new Session();

    /** The manager's microhall page; once the hall's SMS setting has come, the options offer SMS promotion; sharing the page. */
    @Test
    public void pageAndSmsEntry() throws Exception {
        session.logIn(Session.MANAGER);
        MicroHallActivity activity = open();
        WebView browser = activity.findViewById(R.id.web_browser);
        assertTrue(browser.isShown());
        assertEquals(PAGE + "10002&from=aidApp", shadowOf(browser).getLastLoadedUrl());

        // The SMS option depends on hallSmsDisplay in the saved user info, which arrives
        // asynchronously. It is polled for before the options popup is opened.
        Backend.until(() -> "true".equals(QRGApplication.getSelf().getUserInfo().get("hallSmsDisplay")));
        activity.findViewById(R.id.img_show_more).performClick();
        View sms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_option_sms);
        assertTrue(sms.isShown());
        sms.performClick();
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // The SMS screen is not started at once on the click, so the next started activity is
        // polled until it is non-null.
        Backend.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SmsShareActivity.class.getName(), next[0].getComponent().getClassName());

        activity.findViewById(R.id.img_show_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_option_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareInfoActivity.class.getName(), share.getComponent().getClassName());
        // Only the prefix up to the uid is checked. The message argument shows the actual URL if
        // the check fails.
        assertTrue(share.getStringExtra("URL"), share.getStringExtra("URL").startsWith(PAGE + "10002"));
    }

    /** Without a group the error picture; binding a developer of a group (RefreshWorkUIMessage) brings the page. */
    @Test
    public void refreshOnRefreshWorkUIMessage() throws Exception {
        MicroHallActivity activity = open();
        WebView browser = activity.findViewById(R.id.web_browser);
        assertFalse(browser.isShown());
        assertTrue(activity.findViewById(R.id.img_error_page).isShown());

        // This binds a developer with groupId G01. The assertions come straight after the posted
        // RefreshWorkUIMessage with no wait, so the activity must react to the event during
        // post(). The uid in the URL is then 10001 rather than the manager's 10002.
        BindDeveloperHelper.rebindDeveloper(MapUtils.asMap("devId", "D001", "devName", "张伟", "devPhoneNo", "13900000001", "groupId", "G01"));
        EventBus.getDefault().post(new RefreshWorkUIMessage());
        assertTrue(browser.isShown());
        assertFalse(activity.findViewById(R.id.img_error_page).isShown());
        assertEquals(PAGE + "10001&from=aidApp", shadowOf(browser).getLastLoadedUrl());
    }

    /**
     * Follows the home link, checks that it targets MicroHallActivity, and builds that activity
     * with the link's intent through create, start and resume via setup().
     */
    private static MicroHallActivity open() throws Exception {
        Intent intent = IndexActivityTest.followHomeLink("我的微厅");
        assertEquals(MicroHallActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MicroHallActivity.class, intent).setup().get();
    }
}
