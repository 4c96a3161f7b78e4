/*
 * Checks how BackendServiceCallback reacts to the code field of a backend reply. One test makes a
 * real screen's request fail its session, and the others pass JSON strings straight to onSuccess
 * of a callback attached to a BackendService. Each then looks at the latest dialog, the started
 * intents and the toasts that Robolectric records. message() reads the text shown in the app's
 * dialog layout.
 */
package com.unicom.zing.qrgo.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.developer.BindDeveloperActivity;
import com.unicom.zing.qrgo.activities.login.LoginActivity;
import com.unicom.zing.qrgo.services.upgrade.UpgradeDialogActivity;
import com.unicom.zing.qrgo.widget.IOSStyleDialog;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackendServiceCallbackTest {
    @Rule
    public final Session session = new Session();

    /** A call whose session the backend no longer knows answers code 2: the user is told, logged out, sent to login. */
    @Test
    public void code2FromAnyCallEndsSession() throws Exception {
        // Restarting the server loses the session it had, so the screen's first call is answered
        // with code 2.
        session.server.stop();
        session.server.start();
        BindDeveloperActivity activity = Robolectric.buildActivity(BindDeveloperActivity.class).setup().get();
        Backend.until(() -> ShadowDialog.getLatestDialog() instanceof IOSStyleDialog); // not the loading dialog
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.authentication_failure), message(dialog));
        // The right button confirms, and the logout that follows finishes the activity.
        dialog.findViewById(R.id.dialog_right).performClick();
        Backend.until(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("true", QRGApplication.getSelf().getSharedInfo("isExit").get("isExit"));
        // Besides setting isExit, the logout also empties the stored bound user.
        assertTrue(QRGApplication.getSelf().getSharedInfo("BOUND_USER_INFO").isEmpty());
    }

    /** Code 3 asks before logging out, code 4 opens the forced upgrade, other codes pass silently. */
    @Test
    public void codes3And4AndOthers() {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BackendServiceCallback callback = new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> resp) {
            }
        };
        // callback() binds the callback to this activity's BackendService, and the codes below
        // show their dialogs and intents on that activity.
        new BackendService(activity).callback(callback);

        // Code 3 shows the user-info-changed dialog and then waits, without starting anything.
        callback.onSuccess("{\"code\":\"3\",\"desc\":\"x\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.user_info_changed), message(dialog));

        // Code 4 starts UpgradeDialogActivity, and the url, desc and versionId reach that screen
        // through the intent.
        callback.onSuccess("{\"code\":\"4\",\"url\":\"http://127.0.0.1:18080/download/app.apk\",\"desc\":\"必须升级\",\"versionId\":\"3.0.0\"}");
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        UpgradeDialogActivity shown = Robolectric.buildActivity(UpgradeDialogActivity.class, upgrade).setup().get();
        // The message is the versionId after the new-version prefix, with desc on the next line,
        // and for a forced upgrade the later button is relabelled to exit the app.
        assertEquals("检测到新版本：v3.0.0\n必须升级", ((TextView) shown.findViewById(R.id.txt_new_function)).getText().toString());
        assertEquals("退出应用", ((TextView) shown.findViewById(R.id.btn_ask_later)).getText().toString());
        // Grants storage write first, so that clicking update now goes on to open the url.
        shadowOf(shown.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shown.findViewById(R.id.btn_update_now).performClick();
        // Update now starts an activity whose data is the download url.
        assertEquals("http://127.0.0.1:18080/download/app.apk", shadowOf(shown).getNextStartedActivity().getDataString());

        // The callback does not act on code 5: no activity is started, and the latest dialog is
        // still the one shown for code 3.
        callback.onSuccess("{\"code\":\"5\",\"desc\":\"x\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** A reply with an empty body is bad data: the user is told, handleSuccess is not reached. */
    @Test
    public void emptyReplyIsBadData() {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        boolean[] handled = new boolean[1];
        BackendServiceCallback callback = new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> resp) {
                handled[0] = true;
            }
        };
        new BackendService(activity).callback(callback);
        // An empty string gives no map, so the bad-data toast is shown and handleSuccess is not
        // called.
        callback.onSuccess("");
        assertEquals("返回的数据有误", ShadowToast.getTextOfLatestToast());
        assertFalse(handled[0]);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }
}
