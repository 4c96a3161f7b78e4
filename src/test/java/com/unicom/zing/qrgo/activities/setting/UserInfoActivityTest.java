/*
 * Exercises the profile screen: the fields and wallet it loads, where each row leads, edits of the
 * microhall name, e-mail and nickname with their refusals, the camera-and-crop path for a new head
 * image, and unbinding and binding the wallet. Screens started by a click are built from the
 * recorded intent; edit returns such a screen ready to submit while the profile's controller stays
 * at hand for a later lifecycle walk. Expected values are those of the session's MANAGER user.
 */
package com.unicom.zing.qrgo.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.activity.TestActivity;
import com.unicom.zing.qrgo.activities.work.IndexActivity;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.util.Config;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    @Rule
    public final Session session = new Session(Session.MANAGER);

    /** From the settings tab: the user's fields and WeChat wallet, each clickable row labelled and opening its screen. */
    @Test
    public void showsProfileAndOpensItsRows() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.activity_index_radiobutton_nav_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        index.findViewById(R.id.frg_setting_lay_user).performClick();
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        // Seven fields joined with single spaces make one comparison that shows every mismatch at
        // once; the wallet name loads separately and is waited for below.
        assertEquals("陈丽 U10002 13800000002 王府井营业厅 北京  北京市 cl@example.com 王府井组", text(profile, R.id.txt_set_username)
                + " " + text(profile, R.id.txt_work_num) + " " + text(profile, R.id.txt_phone_number) + " " + text(profile, R.id.txt_woking_shop)
                + " " + text(profile, R.id.txt_work_area) + " " + text(profile, R.id.txt_email) + " " + text(profile, R.id.txt_personalGroupName));
        Backend.until(() -> "陈丽".equals(text(profile, R.id.weixin_name)));

        // The three arrays are parallel by index: a row's id, the screen it starts and the label
        // of its first child.
        int[] rows = {R.id.lay_reset_email, R.id.lay_user_nickname, R.id.lay_alipay, R.id.relativeLayout4};
        Class<?>[] screens = {EmailResetActivity.class, SetNicknameActivity.class, TestActivity.class, PersonalGroupNameResetActivity.class};
        String[] labels = {"邮箱", "昵称", "测试页", "微厅名称"};
        for (int i = 0; i < rows.length; i++) {
            ViewGroup row = profile.findViewById(rows[i]);
            // A row's label is its first child view, read as a TextView.
            assertEquals(labels[i], ((TextView) row.getChildAt(0)).getText().toString());
            row.performClick();
            assertEquals(screens[i].getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The microhall name, the e-mail and the nickname: a refused value stays on its screen, an accepted one is saved and shown. */
    @Test
    public void renamesMicrohallAndChangesEmail() throws Exception {
        // The controller is kept rather than the activity so the profile can later be paused,
        // stopped and resumed.
        ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
        // The name typed first has 11 characters, over the 10-character limit; the name typed
        // later has 6 and is kept.
        Activity rename = edit(profile, R.id.relativeLayout4, PersonalGroupNameResetActivity.class, R.id.edt_reset_groupName, "王府井旗舰店一二三四五");
        rename.findViewById(R.id.btn_submit_new_groupName).performClick();
        // The refusal appears in the screen's own reminder text, with nothing to wait for.
        assertEquals("请输入10位以内的微厅名称", text(rename, R.id.txt_groupName_remind));
        ((EditText) rename.findViewById(R.id.edt_reset_groupName)).setText("王府井旗舰店");
        rename.findViewById(R.id.btn_submit_new_groupName).performClick();
        Backend.until(rename::isFinishing);
        assertEquals("微厅名称修改成功", ShadowToast.getTextOfLatestToast());

        // The address without a domain ending is refused; the same with ".com" is accepted and
        // closes the screen.
        Activity email = edit(profile, R.id.lay_reset_email, EmailResetActivity.class, R.id.edt_reset_email, "chen@example");
        email.findViewById(R.id.btn_submit_new_email).performClick();
        assertEquals("请输入合法的邮箱地址", text(email, R.id.txt_email_remind));
        ((EditText) email.findViewById(R.id.edt_reset_email)).setText("chen@example.com");
        email.findViewById(R.id.btn_submit_new_email).performClick();
        Backend.until(email::isFinishing);
        // The nickname submit is not waited on; its value is read only after the profile comes
        // back to the front.
        Activity nickname = edit(profile, R.id.lay_user_nickname, SetNicknameActivity.class, R.id.set_nickname_edit, "小陈");
        nickname.findViewById(R.id.set_nickname_btn_submit).performClick();

        // The controller walks the profile back to the foreground, as after closing the edit
        // screens, and the three new values are read from it.
        profile.pause().stop().restart().start().resume();
        assertEquals("王府井旗舰店", text(profile.get(), R.id.txt_personalGroupName));
        assertEquals("chen@example.com", text(profile.get(), R.id.txt_email));
        assertEquals("小陈", text(profile.get(), R.id.txt_set_nickname));
    }

    /** A photo from the camera, cropped, is uploaded; the head shown and cached is the new one. */
    @Test
    public void uploadsAvatarFromCamera() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage card
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Camera and storage permissions are granted before the head row is clicked, as the camera
        // path needs both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.lay_img_head).performClick();
        // The head row opens a popup window; its camera button starts the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_from_cameral).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names its output file in EXTRA_OUTPUT; the test writes a 400x300 JPEG
        // there in the camera's place.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A RESULT_OK from the camera makes the profile start a crop intent.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop returns a 300x300 bitmap under "data"; the head is then uploaded and cached as
        // HeadImage.jpg, whose existence ends the test.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        File head = new File(Environment.getExternalStorageDirectory(), "QRCodeGo2/HeadImage.jpg");
        Backend.until(head::exists);
    }

    /** The bound WeChat wallet unbinds after asking; an unbound one opens the binding page with the phone number. */
    @Test
    public void unbindsWalletThenOffersBinding() throws Exception {
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Backend.until(() -> "陈丽".equals(text(profile, R.id.weixin_name)));
        // With a wallet bound, the row asks first; the dialog's right button confirms the
        // unbinding.
        profile.findViewById(R.id.lay_my_qrcode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        Backend.until(() -> "未绑定".equals(text(profile, R.id.weixin_name)));
        // Once unbound, the same row opens AGXBWebViewActivity, whose URL is downWX with the
        // user's phone number added as a query parameter.
        profile.findViewById(R.id.lay_my_qrcode).performClick();
        Intent bind = shadowOf(profile).getNextStartedActivity();
        assertEquals(AGXBWebViewActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(Config.getStr("downWX") + "?phoneNumber=13800000002", bind.getStringExtra("URL"));

        // A new profile instance shows the wallet as unbound, so the unbinding was kept by the
        // server.
        Activity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Backend.until(() -> "未绑定".equals(text(again, R.id.weixin_name)));
    }

    /** Clicks the profile row, opens its screen and types the value. */
    private static Activity edit(ActivityController<UserInfoActivity> profile, int row, Class<? extends Activity> screen, int field, String value) {
        profile.get().findViewById(row).performClick();
        // The edit screen is built from the intent the row's click recorded, so it gets whatever
        // extras the profile put there.
        Activity edit = Robolectric.buildActivity(screen, shadowOf(profile.get()).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(field)).setText(value);
        return edit;
    }

    /**
     * Reads a view's text as a String; the id must name a TextView, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
