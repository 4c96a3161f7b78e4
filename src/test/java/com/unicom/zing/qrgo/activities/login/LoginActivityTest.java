/*
 * Drives LoginActivity against the test backend rule through SMS-code login, password login and
 * their refusals. The static helpers and PHONE are shared with ForgotPasswordTest. A login counts
 * as done once the activity starts CheckForUpdatesService. The user's data is then read from
 * QRGApplication's user info, and the web cookie from WebUtil.
 */
package com.unicom.zing.qrgo.activities.login;

import static com.unicom.zing.qrgo.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.services.upgrade.CheckForUpdatesService;
import com.unicom.zing.qrgo.util.WebUtil;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    static final String PHONE = "13800000001";
    @Rule
    public final Backend backend = new Backend();

    /**
     * A fresh login screen taken through setup(), so it is created, started and resumed.
     */
    static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
    }

    /**
     * Sets the text directly, without key events. Text watchers still run, which the strength
     * label on step 2 relies on.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks, then waits for the toast the click brings (from the backend's reply or at once). */
    static String toastAfterClick(Activity a, int id) {
        // Clearing earlier toasts makes the wait below end only on a toast raised by this click.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in with the password; the user's data once the login has gone through. */
    static Map<String, String> loginByPassword(String password) {
        LoginActivity a = open();
        // rg_pwdcode switches to password mode, where et_ver_code holds the password.
        a.findViewById(R.id.rg_pwdcode).performClick();
        type(a, R.id.et_tel, PHONE);
        type(a, R.id.et_ver_code, password);
        a.findViewById(R.id.btn_login).performClick();
        // The start of CheckForUpdatesService marks the end of the login. Taking it here clears it
        // for the next login in the same test.
        until(() -> shadowOf(a.getApplication()).peekNextStartedService() != null);
        assertEquals(CheckForUpdatesService.class.getName(),
                shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
        return QRGApplication.getSelf().getUserInfo();
    }

    @Test
    public void logsInWithSmsCodeAndGoesOnToTheGestureLock() {
        LoginActivity a = open();
        type(a, R.id.et_tel, PHONE);
        // The code request has to succeed before the backend holds an SMS to read back below.
        assertEquals("随机密码已发送，请注意查收", toastAfterClick(a, R.id.tv_getVerCode));
        type(a, R.id.et_ver_code, backend.server.lastSms(PHONE));
        a.findViewById(R.id.btn_login).performClick();
        until(() -> shadowOf(a.getApplication()).peekNextStartedService() != null);

        Map<String, String> user = QRGApplication.getSelf().getUserInfo();
        assertEquals("10001", user.get("uid"));
        assertEquals("王小明", user.get("userName"));
        // After login the web cookie carries the session token as "_msgo_=" followed by the token.
        assertEquals("_msgo_=" + user.get("token"), WebUtil.getWebCookie(a));
        // The version check that login starts lets it go on (no update on offer for this version).
        Robolectric.buildService(CheckForUpdatesService.class, shadowOf(a.getApplication()).getNextStartedService()).create();
        // Once the version check has run, the activity opens the gesture lock.
        until(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        assertEquals(GesturePasswordActivity.class.getName(),
                shadowOf(a.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logsInWithPassword() {
        // "123456" is the password the test backend accepts for PHONE.
        Map<String, String> user = loginByPassword("123456");
        assertEquals("10001", user.get("uid"));
        assertEquals("_msgo_=" + user.get("token"), WebUtil.getWebCookie(QRGApplication.getSelf()));
        // only the password's digest is kept on the phone
        assertFalse(QRGApplication.getSelf().getSharedInfo(LoginActivity.USER_LOGIN_BY_DIGEST_PASSWORD).containsValue("123456"));
        // The temporary login store that signs requests holds no plain password either.
        assertFalse(QRGApplication.getSelf().getSharedInfo(LoginActivity.USER_LOGIN_TEMP).containsValue("123456"));
    }

    @Test
    public void emptyOrWrongFieldsAreRefused() {
        LoginActivity a = open();
        // Requesting a code with no phone typed is refused.
        assertEquals("手机号码不存在", toastAfterClick(a, R.id.tv_getVerCode));
        type(a, R.id.et_tel, PHONE);
        assertEquals("验证码不能为空", toastAfterClick(a, R.id.btn_login));
        type(a, R.id.et_ver_code, "12345");
        // A 5-digit code fails on length. A 6-digit wrong one reaches the backend and fails there.
        assertEquals("验证码长度不正确", toastAfterClick(a, R.id.btn_login));
        type(a, R.id.et_ver_code, "000000");
        assertEquals("验证码错误", toastAfterClick(a, R.id.btn_login));

        // After switching to password mode, the "000000" typed as a code does not count as a
        // password, so the empty-password check comes first.
        a.findViewById(R.id.rg_pwdcode).performClick();
        assertEquals("密码不能为空", toastAfterClick(a, R.id.btn_login));
        type(a, R.id.et_ver_code, "654321");
        assertEquals("手机号或密码错误", toastAfterClick(a, R.id.btn_login));
        // None of the failed attempts stores a uid.
        assertNull(QRGApplication.getSelf().getUserInfo().get("uid"));
    }
}
