/*
 * Drives the forgot-password flow through Robolectric screens against the test backend. step1()
 * opens the login screen, types PHONE and taps "forgot password" to reach step 1 with the picture
 * code already typed. The main test then goes through the SMS code, its check, the new password on
 * step 2 and the closing dialog, and ends by proving the old password is refused and the new one
 * logs in. The other two tests collect each refusal on step 1 and step 2. The helpers next() and
 * tipAfterClick() let each screen hand over to the next and read the tip each click leaves.
 */
package com.unicom.zing.qrgo.activities.login;

import static com.unicom.zing.qrgo.Backend.until;
import static com.unicom.zing.qrgo.activities.login.LoginActivityTest.PHONE;
import static com.unicom.zing.qrgo.activities.login.LoginActivityTest.toastAfterClick;
import static com.unicom.zing.qrgo.activities.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.util.Code;
import com.unicom.zing.qrgo.util.ConfirmDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * Takes (and so removes) the intent of the activity started last and checks it names cls. It
     * then builds that activity from the same intent, so any extras the previous screen put in
     * reach the new one.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Step 1 and step 2 both report through R.id.txt_remind_msg_type rather than toasts. The tip
     * is looked up before the click, and the method waits until it holds any text, which covers
     * both local checks and replies from the backend.
     */
    private static String tipAfterClick(Activity a, int id) {
        TextView tip = a.findViewById(R.id.txt_remind_msg_type);
        a.findViewById(id).performClick();
        until(() -> tip.length() > 0);
        return tip.getText().toString();
    }

    /** Step 1 opened from the login screen's "forgot password", with the picture code typed. */
    private static LoginConfirmStep1Activity step1() {
        // The phone number is typed on the login screen before "forgot password" is tapped, so
        // step 1 starts from the same number the backend later sends the SMS to.
        LoginActivity login = LoginActivityTest.open();
        type(login, R.id.et_tel, PHONE);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        LoginConfirmStep1Activity a = next(login, LoginConfirmStep1Activity.class);
        // Code's singleton holds the picture code currently shown, so typing it passes the picture
        // check. wrongPictureOrSmsCodeIsRefused overwrites it to get the refusal.
        type(a, R.id.edt_verify_random_code, Code.getInstance().getCode());
        return a;
    }

    @Test
    public void resetsThePasswordWithAnSmsCodeThenOnlyTheNewOneLogsIn() {
        LoginConfirmStep1Activity a = step1();
        assertEquals("短信验证码已发送，请注意查收", tipAfterClick(a, R.id.btn_get_verify_phone_code));
        // The code the test backend's server last recorded for PHONE is the valid SMS code.
        type(a, R.id.edt_verify_phone_code, backend.server.lastSms(PHONE));
        a.findViewById(R.id.btn_sure).performClick();
        // peek rather than get, so next() below can still take the started intent and its extras.
        until(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);

        LoginConfirmStep2Activity b = next(a, LoginConfirmStep2Activity.class);
        type(b, R.id.edt_new_code, "Abc123");
        type(b, R.id.edt_verify_code, "Abc123");
        b.findViewById(R.id.btn_sure).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        // The confirm dialog's own layout is the first child of its content frame. Child 1 of that
        // layout is the control that closes step 2, as isFinishing() confirms.
        ViewGroup box = (ViewGroup) ((ViewGroup) done.findViewById(android.R.id.content)).getChildAt(0);
        box.getChildAt(1).performClick();
        assertTrue(b.isFinishing());
        // What step 2 saves for modifyPassword must not hold the new password in plain text.
        assertFalse(QRGApplication.getSelf().getSharedInfo(LoginConfirmStep2Activity.USER_MODIFY_PASSWORD).containsValue("Abc123"));

        LoginActivity login = LoginActivityTest.open();
        // rg_pwdcode switches to password login, where et_ver_code takes the password. "123456",
        // the password that logs in in LoginActivityTest, must now fail.
        login.findViewById(R.id.rg_pwdcode).performClick();
        type(login, R.id.et_tel, PHONE);
        type(login, R.id.et_ver_code, "123456");
        assertEquals("手机号或密码错误", toastAfterClick(login, R.id.btn_login));
        // The user with uid 10001 now logs in with the new password "Abc123".
        assertEquals("10001", LoginActivityTest.loginByPassword("Abc123").get("uid"));
    }

    @Test
    public void wrongPictureOrSmsCodeIsRefused() {
        LoginConfirmStep1Activity a = step1();
        type(a, R.id.edt_verify_random_code, "----");
        assertEquals("图片验证码有误，请重试", tipAfterClick(a, R.id.btn_get_verify_phone_code));
        type(a, R.id.edt_verify_random_code, Code.getInstance().getCode());
        type(a, R.id.edt_verify_phone_code, "12345");
        // A 5-digit code fails the length check. The 6-digit "000000" passes that check but is the
        // wrong code.
        assertEquals("短信验证码长度不正确", tipAfterClick(a, R.id.btn_sure));
        type(a, R.id.edt_verify_phone_code, "000000");
        assertEquals("验证码错误", tipAfterClick(a, R.id.btn_sure));
        // None of these refusals may move on to step 2.
        assertNull(shadowOf(a.getApplication()).getNextStartedActivity());
    }

    @Test
    public void newPasswordStrengthAndMismatch() {
        // Step 2 is built directly with the extras step 1 would pass, so the password checks run
        // without any SMS round trip.
        LoginConfirmStep2Activity b = Robolectric.buildActivity(LoginConfirmStep2Activity.class,
                new Intent().putExtra("userPhone", PHONE).putExtra("phoneVerifyCode", "000000")).setup().get();
        TextView strength = b.findViewById(R.id.codeStrongText);
        // Each pair is a password and the strength label expected after typing it. The label
        // follows the text as it changes, with no click needed.
        String[][] rated = {{"abcdef", "弱"}, {"abc123", "中"}, {"Abc12!", "强"}};
        for (String[] r : rated) {
            type(b, R.id.edt_new_code, r[0]);
            assertEquals(r[0], r[1], strength.getText().toString());
        }
        type(b, R.id.edt_new_code, "abc");
        assertEquals("密码不能少于6位，请重试", tipAfterClick(b, R.id.btn_sure));
        type(b, R.id.edt_new_code, "Abc123");
        type(b, R.id.edt_verify_code, "Abc124");
        assertEquals("两次密码输入不一致，请重试", tipAfterClick(b, R.id.btn_sure));
        // Six or more characters that match each other still fail when they contain Chinese
        // characters.
        type(b, R.id.edt_new_code, "密码abc123");
        type(b, R.id.edt_verify_code, "密码abc123");
        assertEquals("密码不合规则", tipAfterClick(b, R.id.btn_sure));
        // No dialog means none of the refused passwords got through to the backend call.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
