/*
 * Runs the app-lock gesture screen. From the entry type and the stored "LoginGesture" and "isExit"
 * shared info, it decides whether to move straight on, ask for a new pattern twice, or check an
 * existing one. The state field selects which page the views show. It also selects which handler a
 * finished stroke (ACTION_UP) and the bottom button go to. Pages move SETTING → SETTING_CONFIRM →
 * next screen, CONFIRM → next screen, or RESET_CONFIRM → SETTING. Each wrong check spends a stored
 * retry count, and the user is sent to a fresh login once the count runs out.
 */
package com.unicom.zing.qrgo.activities.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.developer.BindDeveloperActivity;
import com.unicom.zing.qrgo.entities.login.AppLockEntryType;
import com.unicom.zing.qrgo.services.upgrade.CheckForUpdatesService;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.widget.IOSStyleDialog;
import com.unicom.zing.qrgo.widget.NinePointLineView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GesturePasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_KEY_ENTRY_TYPE = "entryType";
    /**
     * Wrong checks allowed before re-login. With 4, the user sees warnings for 4, 3, 2 and 1
     * chances, and the fifth wrong pattern (count 0) opens LoginActivity.
     */
    private static final Integer DEFAULT_GESTURE_RETRY_COUNT = 4;

    /**
     * Values of state. Each one selects the page layout, the ACTION_UP handler and the
     * bottom-button action.
     */
    public static final int SETTING = 0;
    public static final int SETTING_CONFIRM = 1;
    public static final int CONFIRM = 2;
    public static final int RESET_CONFIRM = 3;

    private QRGApplication appContext;
    private AppLockEntryType mEntryType;
    private NinePointLineView ninePointLineView;
    private RelativeLayout mHeadNineLay,mHeadUserLay,mHeadResetConfirmLay,mWrongLay,mBottomLay;
    private TextView mHeadNineRemindText,mWrongText,mBottomText,mHeadPhoneText;
    private ImageView[] mHeadNineImgs = new ImageView[9];
    private ImageView mHeadIcon;

    /**
     * state is the current page. count holds the retry count that getGestureRestCount loads just
     * before a wrong pattern is counted.
     */
    private int state = SETTING, count;
    /**
     * Pattern from the last finished stroke, as returned by NinePointLineView.getReturnString.
     * updateHeadGesture treats each character as a point index from 0 to 8.
     */
    private String lockString;

    /**
     * Passes the entry type as its string value, which onCreate turns back into the enum with
     * AppLockEntryType.from.
     */
    public static void start(final Activity mContext, AppLockEntryType mEntryType) {
        Intent mIntent = new Intent(mContext, GesturePasswordActivity.class);
        mIntent.putExtra(EXTRA_KEY_ENTRY_TYPE, mEntryType.getValue());
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aty_gesture_password);

        appContext = (QRGApplication) getApplication();

        mEntryType = AppLockEntryType.from(getIntent().getStringExtra(EXTRA_KEY_ENTRY_TYPE));

        // The skip path never calls init, so no views are looked up and no touch or click
        // listeners are set.
        if (shouldSkip()) {
            appContext.cleanSharedInfo("isExit");
            gotoNextActivity();
        }
        else {
            // Once the application reports a successful update, the listener unregisters itself
            // and builds the page. onFailed does nothing, so init is not called on that path.
            application.setUpdateListener(new QRGApplication.OnUpdateListener() {
                @Override
                public void onSuccess() {
                    application.setUpdateListener(null);
                    init();
                }

                @Override
                public void onFailed() {
                }
            });
            // A returning user with a stored lock first gets the update-check service, and init
            // waits for the listener. Otherwise the listener is dropped and the page is built at
            // once.
            if (shouldSkipLogin()) {
                appContext.cleanSharedInfo("isExit");
                Intent mIntent = new Intent(GesturePasswordActivity.this,CheckForUpdatesService.class);
                startService(mIntent);
            }
            else {
                application.setUpdateListener(null);
                init();
            }
            // Cleared only after shouldSkipLogin has run, because isManualLogout reads this stored
            // value.
            appContext.cleanSharedInfo("isExit");
        }
    }

    /**
     * 之前已登录过，没有手动退出的情况，直接显示手势密码页面
     */
    private boolean shouldSkipLogin() {
        if (isManualLogout()) {
            return false;
        }
        else {
            return hasGestureLock();
        }
    }

    /**
     * 是否手动退出
     */
    private boolean isManualLogout() {
        if (null != application.getSharedInfo("isExit")) {
            String isExit = application.getSharedInfo("isExit").get("isExit");
            return "true".equals(isExit);
        }
        else {
            return false;
        }
    }

    /**
     * 判断是否已设置手势密码
     */
    private boolean hasGestureLock() {
        String key = application.getSharedInfo("LoginGesture").get("KEY");
        // Requires more than 3 characters, which matches the 4-point minimum that onSettingUp
        // enforces.
        return null != key && 3 < key.length();
    }

    private boolean shouldSkip() {
        // Parsed as (notChange && skipFlag) ? true : (isExit && key set). It skips when the user
        // chose to skip setting a lock and did not come to change it. It also skips when the user
        // logged out by hand but already has a lock.
        return !mEntryType.equals(AppLockEntryType.CHANGE) &&
                "true".equals(getGestureInfo().get("skipSettingAppLock")) ?
                true : "true".equals(appContext.getSharedInfo("isExit").get("isExit"))
                && StringUtils.isNotBlank(getGestureInfo().get("KEY"));
    }

    private void gotoNextActivity() {
        // From CHANGE the screen only closes. Every other entry type continues to
        // BindDeveloperActivity.
        if (!mEntryType.equals(AppLockEntryType.CHANGE)) {
            BindDeveloperActivity.start(this, true);
        }

        finish();
    }

    private void init() {
        findViews();

        // CHANGE with a stored key first checks the old pattern. LOGIN always sets a new one and
        // clears any stored gesture data. Every other entry type checks the stored pattern.
        if (AppLockEntryType.CHANGE.equals(mEntryType)) {
            if (StringUtils.isNotBlank(getGestureInfo().get("KEY"))) {
                goReSetConfirmPage();
            } else {
                goSettingPage();
            }
        } else if (AppLockEntryType.LOGIN.equals(mEntryType)) {
            goSettingPage();
            cleanGestureInfo();
        } else {
            goConfirmPage();
        }

        mBottomLay.setOnClickListener(this);
        // Only ACTION_UP is handled, after a whole stroke. Returning false leaves the event to
        // NinePointLineView's own touch handling, so drawing still works.
        ninePointLineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lockString = ninePointLineView.getReturnString();
                    switch (state){
                        case SETTING:
                            onSettingUp();
                            break;
                        case SETTING_CONFIRM:
                            onSettingConfirmUp();
                            break;
                        case CONFIRM:
                            onConfirmUp();
                            break;
                        // RESET_CONFIRM shares the check with CONFIRM. On success, onConfirmUp
                        // tells the two apart by state.
                        case RESET_CONFIRM:
                            onConfirmUp();
                            break;
                    }
                }
                return false;
            }
        });
    }

    private void onSettingUp(){
        // A pattern of fewer than 4 points stays on this page with an error. A valid one is kept
        // as TEMP_KEY until the second drawing matches it.
        if (lockString.length() >= 4){
            saveGestureInfo("TEMP_KEY",lockString);
            goSettingConfirmPage();
        } else {
            mWrongText.setText("至少连接4个点,请重新绘制");
            mWrongLay.setVisibility(View.VISIBLE);
        }
    }

    private void onSettingConfirmUp(){
        // A match with TEMP_KEY commits the pattern as KEY and blanks the skip flag, so shouldSkip
        // no longer skips on that flag. A mismatch stays on SETTING_CONFIRM.
        if (lockString.equals(getGestureInfo().get("TEMP_KEY"))) {
            Toast.makeText(GesturePasswordActivity.this, "设置成功", Toast.LENGTH_LONG).show();
            saveGestureInfo("KEY",lockString);
            saveGestureInfo("skipSettingAppLock", "");
            gotoNextActivity();
        } else {
            ninePointLineView.setWrongPic();
            mWrongText.setText("与上次绘制不一致,请重新绘制");
            mWrongLay.setVisibility(View.VISIBLE);
        }
    }

    private void onConfirmUp(){
        if (lockString.equals(getGestureInfo().get("KEY"))){
            if(state == CONFIRM){
                gotoNextActivity();
            }else if (state == RESET_CONFIRM){
                goSettingPage();
            }
            // Any correct pattern restores the full retry count. This still runs after
            // gotoNextActivity, because finish does not stop the method.
            saveGestureInfo("restCount",String.valueOf(DEFAULT_GESTURE_RETRY_COUNT));
        }
        else if(lockString.length() == 0){}
        else {
            ninePointLineView.setWrongPic();
            // Loads count from restCount, defaulting to DEFAULT_GESTURE_RETRY_COUNT.
            getGestureRestCount();
            if(count <= 0){
                gotoReLogin();
            }else{
                // The post-decrement shows the current count but stores one less. With count 2,
                // the text says 2 chances and restCount becomes 1.
                mWrongText.setText("手势密码错误,您还有" + count-- + "次机会");
                mWrongLay.setVisibility(View.VISIBLE);
                saveGestureInfo("restCount",String.valueOf(count));
            }
        }
    }

    private void findViews() {
        mHeadNineLay = (RelativeLayout) findViewById(R.id.nine_head);
        mHeadNineRemindText = (TextView) findViewById(R.id.remindText);
        // The nine header images are stored in order 0 to 8, so pattern digits index them
        // directly.
        int[] mHeadNineImgIds = {R.id.headimage0,R.id.headimage1,R.id.headimage2,R.id.headimage3,R.id.headimage4,R.id.headimage5,R.id.headimage6,R.id.headimage7,R.id.headimage8};
        for (int i = 0; i < mHeadNineImgIds.length; i++) {
            mHeadNineImgs[i] = (ImageView) findViewById(mHeadNineImgIds[i]);
        }

        mHeadUserLay = (RelativeLayout) findViewById(R.id.user_head);
        mHeadIcon = (ImageView) findViewById(R.id.img_head_icon);
        mHeadPhoneText = (TextView) findViewById(R.id.txt_user_phone);

        mHeadResetConfirmLay = (RelativeLayout) findViewById(R.id.reset_confirm_head);
        mWrongLay = (RelativeLayout) findViewById(R.id.wrong_lay);
        mWrongText = (TextView) findViewById(R.id.wrong_text);
        mBottomLay = (RelativeLayout) findViewById(R.id.bottom_lay);
        mBottomText = (TextView) findViewById(R.id.bottom_text);

        ninePointLineView = (NinePointLineView) findViewById(R.id.nine_view);
    }

    private void goSettingPage(){
        mHeadNineLay.setVisibility(View.VISIBLE);
        mHeadUserLay.setVisibility(View.GONE);
        mHeadResetConfirmLay.setVisibility(View.GONE);
        mHeadNineRemindText.setText("绘制解锁图案");
        mWrongLay.setVisibility(View.GONE);
        mBottomText.setText("跳过");
        // Resetting the header preview here also clears it when the bottom button restarts setting
        // from SETTING_CONFIRM.
        state = SETTING;
        updateHeadGesture("");
    }

    private void goSettingConfirmPage(){
        mHeadNineLay.setVisibility(View.VISIBLE);
        mHeadUserLay.setVisibility(View.GONE);
        mHeadResetConfirmLay.setVisibility(View.GONE);
        mHeadNineRemindText.setText("再次绘制解锁图案");
        mWrongLay.setVisibility(View.GONE);
        mBottomText.setText("重新设置手势");
        state = SETTING_CONFIRM;
        // Lights the header points of the first drawing as a guide for the second.
        updateHeadGesture(lockString);
    }

    private void goConfirmPage(){
        mHeadNineLay.setVisibility(View.GONE);
        mHeadUserLay.setVisibility(View.VISIBLE);
        mHeadResetConfirmLay.setVisibility(View.GONE);
        mWrongLay.setVisibility(View.GONE);
        mBottomText.setText("忘记登录手势");
        setUserHeadIcon();
        setUserPhone();
        state = CONFIRM;
    }

    private void setUserHeadIcon(){
        // Shows the head image from external storage when the file exists, otherwise the default
        // icon. If the file cannot be opened after the exists check, the error is only logged.
        File temp = new File(Environment.getExternalStorageDirectory() + "/QRCodeGo2/HeadImage.jpg");
        if (temp.exists()){
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(temp));
                mHeadIcon.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }else {
            Drawable drawable = getResources().getDrawable(R.drawable.default_head_icon);
            mHeadIcon.setImageDrawable(drawable);
        }
    }

    private void setUserPhone(){
        String tel = appContext.getSharedInfo("userLogin").get("userPhoneNum");
        // Masks the characters at index 3 to 6, so 13812345678 becomes 138****5678.
        mHeadPhoneText.setText(StringUtils.overlay(tel, "****", 3, 7));
    }

    private void goReSetConfirmPage(){
        mHeadNineLay.setVisibility(View.GONE);
        mHeadUserLay.setVisibility(View.GONE);
        mHeadResetConfirmLay.setVisibility(View.VISIBLE);
        mWrongLay.setVisibility(View.GONE);
        mBottomText.setText("忘记登录手势");
        state = RESET_CONFIRM;
    }

    private void gotoReLogin(){
        // Clears all stored gesture data, including KEY and restCount, before opening
        // LoginActivity.
        cleanGestureInfo();
        Intent mIntent = new Intent(GesturePasswordActivity.this, LoginActivity.class);
        startActivity(mIntent);
        finish();
    }

    public void updateHeadGesture(String temp){
        // Empty input resets all nine images to before_remind. Otherwise each digit lights its
        // image: "0124" lights images 0, 1, 2 and 4, and images not named keep their current
        // picture.
        if("".equals(temp)){
            for(int i = 0;i < 9;i++){
                mHeadNineImgs[i].setImageResource(R.drawable.before_remind);
            }

        } else {
            int len = temp.length();
            for(int i = 0;i < len;i++){
                mHeadNineImgs[temp.charAt(i) - '0'].setImageResource(R.drawable.after_remind);
            }
        }
    }

    private void getGestureRestCount(){
        String currentCount = getGestureInfo().get("restCount");
        // A blank stored value starts from the default and writes it back.
        if(StringUtils.isBlank(currentCount)){
            count = DEFAULT_GESTURE_RETRY_COUNT;
            saveGestureInfo("restCount",String.valueOf(count));
        }else{
            count = Integer.valueOf(currentCount).intValue();
        }

    }

    @Override
    public void onClick(View v) {
        // The bottom button's meaning follows state: skip setting, restart setting, or forget the
        // pattern and log in again.
        switch (state){
            case GesturePasswordActivity.SETTING:
                dialog("手势密码可以保护你的账户安全，确定跳过吗？", "确认","取消", "跳过");
                break;
            case GesturePasswordActivity.SETTING_CONFIRM:
                goSettingPage();
                break;
            case GesturePasswordActivity.CONFIRM:
                dialog("忘记登陆手势，需要重新登陆", "重新登陆","取消", "重新登陆");
                break;
            case GesturePasswordActivity.RESET_CONFIRM:
                dialog("忘记登陆手势，需要重新登陆", "重新登陆","取消", "重新登陆");
                break;
        }
    }

    protected void dialog(String message, String positiveTip, String negativeTip, final String doTip) {
        IOSStyleDialog.Builder builder = new IOSStyleDialog.Builder(this);
        builder.setMessage(message);

        // doTip picks the confirm action by its text. For skip, the skip flag is set and KEY is
        // blanked, so shouldSkip lets later non-CHANGE launches through.
        if (doTip.equals("跳过")) {
            builder.setRightButton(positiveTip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    saveGestureInfo("skipSettingAppLock", "true");
                    saveGestureInfo("KEY","");
                    gotoNextActivity();
                }
            });
        }
        else if (doTip.equals("重新登陆")) {
            builder.setRightButton(positiveTip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    gotoReLogin();
                }
            });
        }
        // The cancel button has no listener.
        builder.setLeftButton(negativeTip,null);
        builder.setMessageStyleSetter(new IOSStyleDialog.Builder.OnSetTextStyle() {
            @Override
            public void setStyle(TextView textView) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                textView.setPadding(0, Util.dp2px(25f), 0, Util.dp2px(20f));
            }
        });
        builder.create().show();
    }

    private void saveGestureInfo(String key, String value) {
        // Each call saves a single key under "LoginGesture". How it combines with keys already
        // stored depends on saveSharedInfo.
        Map<String, String> info = new HashMap<>();
        info.put(key, value);
        appContext.saveSharedInfo("LoginGesture", info);
    }

    private Map<String, String> getGestureInfo() {
        return appContext.getSharedInfo("LoginGesture");
    }

    public void cleanGestureInfo() {
        appContext.cleanSharedInfo("LoginGesture");
    }
}
