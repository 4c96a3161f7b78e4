/*
 * Runs a nine-point gesture lock screen as a small state machine held in stage: SETTING takes a
 * first pattern, SETTING_CONFIRM takes the same pattern again, and CONFIRM checks a drawn pattern
 * against the saved one. Each finger lift on the pattern view runs three steps in order: onUp
 * checks the draw against the current stage, changeHeadLay saves it and moves the stage on, and
 * changeDisplay swaps the header and buttons. The pattern and its Confirmed flag are kept in
 * shared info under KEY_NAME, and the number of tries left is kept under "LoginGesture" as
 * restCount. A success, a skip or the end of a CHANGE flow leaves through gotoNextActivity, while
 * running out of tries clears the pattern and opens LoginActivity.
 */
package com.unicom.zing.qrgo.activities.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.developer.BindDeveloperActivity;
import com.unicom.zing.qrgo.entities.login.AppLockEntryType;
import com.unicom.zing.qrgo.util.UserDataReader;
import com.unicom.zing.qrgo.util.UserDataWriter;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.widget.IOSStyleDialog;
import com.unicom.zing.qrgo.widget.NinePointLineView;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SignUnlockActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_KEY_ENTRY_TYPE = "entryType";
    /**
     * Starting number of wrong tries in CONFIRM. With 4, the wrong-pattern messages count down 4,
     * 3, 2, 1, and the fifth wrong pattern resets the lock (see onUp).
     */
    private static final Integer DEFAULT_GESTURE_RETRY_COUNT = 4;

    /**
     * Values of stage: SETTING is a first draw, SETTING_CONFIRM is a redraw that must match it,
     * and CONFIRM is a check against the saved pattern.
     */
    public static final int SETTING = 0;
    public static final int SETTING_CONFIRM = 1;
    public static final int CONFIRM = 2;
    public static final int RESET_SING = 3;

    public static final String KEY_NAME = "NineDrawKey";

    private RelativeLayout normalHead, validateHead;
    private LinearLayout userIconHead;
    private TextView remindText, wrongText, resetConfirmText, userPhoneText;
    /**
     * Nine small hint dots above the pad; a digit in the pattern string is the index of the dot it
     * lights.
     */
    private ImageView[] headImage = new ImageView[9];
    private ImageView userIcon;
    private Button skipBtn, forgetBtn;
    private NinePointLineView ninePointLineView;
    private int stage = SETTING;
    /**
     * Tries left. It is loaded from restCount before shouldSkip reads it and lowered after each
     * wrong CONFIRM draw.
     */
    private int count;
    /**
     * True while a CHANGE flow still has to verify the old pattern before a new one is drawn.
     */
    private boolean reset;
    private String lockString, tempGestureLock;
    /**
     * Set once the old pattern is matched during a CHANGE flow; changeHeadLay then moves the stage
     * back to SETTING.
     */
    private boolean isConfirm = false;
    private QRGApplication appContext;

    private AppLockEntryType mEntryType;

    /**
     * The entry type travels as its string value and is turned back into an AppLockEntryType in
     * onCreate.
     */
    public static void start(Activity fromActivity, AppLockEntryType entryType) {
        Intent intent = new Intent(fromActivity, SignUnlockActivity.class);
        intent.putExtra(EXTRA_KEY_ENTRY_TYPE, entryType.getValue());
        fromActivity.startActivity(intent);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appContext = (QRGApplication) getApplication();
        // Must run before shouldSkip, which reads count for the RELOGIN case.
        reloadGestureRestCount();
        mEntryType = AppLockEntryType.from(getIntent().getStringExtra(EXTRA_KEY_ENTRY_TYPE));
        reset = mEntryType.equals(AppLockEntryType.CHANGE);
        // When the screen is skipped, initView never runs, so the view fields stay null;
        // gotoNextActivity uses none of them.
        if (shouldSkip()) {
            gotoNextActivity();
        } else {
            initView();
        }
    }

    private Map<String, String> loadGestureInfo() {
        return appContext.getSharedInfo("LoginGesture");
    }

    private String getGestureSharedValue(String key) {
        return loadGestureInfo().get(key);
    }

    /**
     * Reads, changes and writes back the whole LoginGesture map, so its other keys are kept.
     */
    private void updateGestureInfo(String key, String value) {
        Map<String, String> sharedGestureInfo = loadGestureInfo();
        sharedGestureInfo.put(key, value);
        appContext.saveSharedInfo("LoginGesture", sharedGestureInfo);
    }

    /**
     * Stores null for the key; reloadGestureRestCount reads that as blank and restores the default
     * count.
     */
    private void resetGestureValue(String key) {
        updateGestureInfo(key, null);
    }

    // 判断是否需要跳过设置手势密码
    private boolean shouldSkip() {
        // RELOGIN skips while tries remain (count above zero), and any entry other than CHANGE
        // also skips when the user chose earlier to skip setting a lock. CHANGE never skips, so
        // the pattern screen can always be reached to change the pattern.
        return (mEntryType.equals(AppLockEntryType.RELOGIN) && count > 0)
                || (!mEntryType.equals(AppLockEntryType.CHANGE) && UserDataReader.skipSettingAppLock());
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void reloadGestureRestCount() {
        // A blank or missing value starts a fresh budget and writes it back. Otherwise the stored
        // text is parsed, and text that is not a whole number makes Integer.valueOf throw
        // NumberFormatException.
        String currentCount = getGestureSharedValue("restCount");
        if (StringUtils.isBlank(currentCount)) {
            count = DEFAULT_GESTURE_RETRY_COUNT;
            updateGestureInfo("restCount", String.valueOf(DEFAULT_GESTURE_RETRY_COUNT));
        } else {
            count = Integer.valueOf(currentCount);
        }
    }

    //	初始化控件
    private void initView() {
        // Views must be bound first, because checkStage and the touch listener both use them.
        findViews();
        skipBtn.setOnClickListener(this);
        forgetBtn.setOnClickListener(this);
        Util.i("headLay" + headImage.toString());
        checkStage();
        ninePointLineView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift counts as a finished pattern. Returning false lets the view
                // still handle the touch itself, so it can keep drawing its lines.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Util.i("$$$$$$$$stage:" + stage);
                    lockString = ninePointLineView.getReturnString();
                    // Order matters: onUp judges the draw against the current stage, and only then
                    // does changeHeadLay save it and move the stage on. Swapped, a first draw
                    // would already be judged as a mismatched redraw.
                    onUp();
                    changeHeadLay();
                    changeDisplay();
                    // A CHANGE flow drops its reset mode once no gesture info is stored under
                    // KEY_NAME.
                    if (reset && appContext.getSharedInfo(KEY_NAME) == null) {
                        reset = false;
                    }
                }
                return false;
            }
        });
    }

    private void checkStage() {
        // 判断是否已经设置过手势密码
        boolean isConfirmed = ("true".equals(appContext.getSharedInfo(KEY_NAME).get("Confirmed")));
        String savedPassword = getSavedGesturePassword();
        boolean hasSavedPassword = savedPassword != null && savedPassword.length() > 0;

        // 如果已经设置过手势密码，进入验证阶段
        if (isConfirmed && hasSavedPassword) {
            stage = CONFIRM;
            Util.i("" + stage);
            changeHeadLay();
        }

//进入应用需要初始化显示布局
        changeDisplay();
    }

    // 绘制手势后执行的逻辑验证
    private void onUp() {
        wrongText.setVisibility(View.INVISIBLE);
        if (stage == SETTING) {// 绘制解锁图案
            // Patterns under four points only get a tip here. changeHeadLay ignores them too, so
            // the stage stays SETTING.
            if (lockString.length() < 4) {
                showTip("\u4e0d\u80fd\u5c11\u4e8e4\u4e2a");
            }
        } else if (stage == CONFIRM) {// 验证解锁图案
            String localLockStr = getSavedGesturePassword();
            if (lockString.equals(localLockStr)) {
                // In a CHANGE flow a match only marks the old pattern as verified, and
                // changeHeadLay then restarts setting. Otherwise restCount is cleared, so the next
                // launch restores the full budget, and the screen moves on.
                if (reset) {
                    isConfirm = true;
                } else {
                    // 验证解锁成功
                    resetGestureValue("restCount");
                    gotoNextActivity();
                }
            } else {
                // count is checked before this draw lowers it. Once four wrong draws have brought
                // count to 0, the fifth clears the pattern and stores restCount 0, so a RELOGIN
                // entry no longer skips, and it sends the user to LoginActivity.
                if (count <= 0) {
                    cleanLockString();
                    // 机会用完，清除手势锁并跳转登录界面
                    showTip("\u64cd\u4f5c\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u767b\u9646,\u624b\u52bf\u9501\u5c06\u91cd\u7f6e\uff01");
                    updateGestureInfo("restCount", "0");
                    Intent intent = new Intent(SignUnlockActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    updateHeadDisplay();
                }
            }
        } else if (stage == SETTING_CONFIRM) {// 输入错误
            // Shown after every redraw lift; changeHeadLay hides it again when the redraw matches
            // the first pattern.
            wrongText.setText("\u4e0e\u4e0a\u6b21\u7ed8\u5236\u4e0d\u4e00\u81f4\u8bf7\u91cd\u65b0\u7ed8\u5236");
            wrongText.setVisibility(View.VISIBLE);
        }
    }

    private void updateHeadDisplay() {
        // During a CHANGE flow the message goes into the validate header and count is lowered only
        // in memory; other entries mark the pad as wrong and also save the new count. The
        // post-decrement shows the value before lowering: with count 2 the text shows 2 and
        // restCount becomes 1.
        if (stage == CONFIRM && mEntryType == AppLockEntryType.CHANGE) {
            wrongText.setVisibility(View.INVISIBLE);
            resetConfirmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            resetConfirmText.setText("\u624b\u52bf\u5bc6\u7801\u9519\u8bef\uff0c\u60a8\u8fd8\u6709" + count-- + "\u6b21\u673a\u4f1a\uff01");
            resetConfirmText.setTextColor(Color.RED);
        } else {
            ninePointLineView.setWrongPic();
            wrongText.setVisibility(View.VISIBLE);
            wrongText.setText("\u624b\u52bf\u5bc6\u7801\u9519\u8bef\uff0c\u60a8\u8fd8\u6709" + count-- + "\u6b21\u673a\u4f1a\uff01");
            updateGestureInfo("restCount", String.valueOf(count));
        }
    }

    /**
     * @return 保存的手势密码
     * @Description(): (得到保存的手势密码)
     */
    private String getSavedGesturePassword() {
        // Reads the KEY entry of the KEY_NAME map, which the first SETTING draw writes.
        return appContext.getSharedInfo(KEY_NAME).get("KEY");
    }

    /**
     * @Description:(初始化组件)
     */
    private void findViews() {
        // The position in this array matches the digit the pattern string uses for that point.
        int[] headImageId = new int[]{
                R.id.headimage0,
                R.id.headimage1,
                R.id.headimage2,
                R.id.headimage3,
                R.id.headimage4,
                R.id.headimage5,
                R.id.headimage6,
                R.id.headimage7,
                R.id.headimage8};
        for (int i = 0; i < headImage.length; i++) {
            headImage[i] = (ImageView) findViewById(headImageId[i]);
        }
        skipBtn = (Button) findViewById(R.id.btn_skip);
        forgetBtn = (Button) findViewById(R.id.btn_forget);
        normalHead = (RelativeLayout) findViewById(R.id.item_nine_pot_head);
        validateHead = (RelativeLayout) findViewById(R.id.validate_head);
        userIconHead = (LinearLayout) findViewById(R.id.user_icon_head);
        ninePointLineView = (NinePointLineView) findViewById(R.id.nineView);
        remindText = (TextView) findViewById(R.id.remindText);
        wrongText = (TextView) findViewById(R.id.wrongText);
        resetConfirmText = (TextView) findViewById(R.id.confirm_text_display);
        userIcon = (ImageView) findViewById(R.id.ico_left);
        userPhoneText = (TextView) findViewById(R.id.txt_user_phone);
    }

    /*非修改手势时跳转至绑定开发者页面，然后关闭当前页面*/
    private void gotoNextActivity() {
        // A CHANGE flow just closes and returns to the screen that opened it; every other entry
        // goes on to BindDeveloperActivity.
        if (!mEntryType.equals(AppLockEntryType.CHANGE)) {
            BindDeveloperActivity.start(this, true);
        }
        finish();
    }

    /**
     * @Description:(画完密码之后将其不空置于定点圆顶部)
     */
    private void changeHeadLay() {
        Map<String, String> info = new HashMap<>();
        // Draws of fewer than four points change nothing, while a null lockString still goes
        // through the switch.
        if (lockString != null && lockString.length() < 4) {
        } else {
            switch (stage) {
                case SETTING:
                    wrongText.setVisibility(4);
                    // Only "KEY" is written. saveSharedInfo merges, so an earlier "Confirmed" flag
                    // (from a skip or a former pattern) stays set, and checkStage can then treat
                    // this unconfirmed pattern as set.
                    info.put("KEY", lockString);
                    appContext.saveSharedInfo(KEY_NAME, info);
                    remindText.setText("\u518d\u6b21\u7ed8\u5236\u89e3\u9501\u56fe\u6848");
                    stage = SETTING_CONFIRM;
                    changeDisplay();
                    // The hint dots keep the first pattern in view while the user redraws it.
                    updateGestureHint(lockString);
                    break;
                case SETTING_CONFIRM:
                    // The redraw is read from the view again and compared with the KEY that the
                    // SETTING draw just saved.
                    String temp = ninePointLineView.getReturnString();
                    if (temp.equals(getSavedGesturePassword())) {
                        showTip("\u8bbe\u7f6e\u6210\u529f");
                        // Adds "Confirmed" next to the "KEY" saved by the first draw
                        // (saveSharedInfo merges).
                        info.put("Confirmed", "true");
                        appContext.saveSharedInfo(KEY_NAME, info);
                        wrongText.setVisibility(View.INVISIBLE);
                        // 第一次绘制正确，清除当前被锁失败次数
                        resetGestureValue("restCount");
                        // 第一次绘制正确，重置SharedPreferences中跳过手势登录配置信息
                        UserDataWriter.skipSettingAppLock(this, false);
                        gotoNextActivity();
                    } else {
                        ninePointLineView.setWrongPic();
                        wrongText.setVisibility(View.VISIBLE);
                    }
                    break;
                case CONFIRM:
                    // After the old pattern matched in a CHANGE flow, the screen goes back to the
                    // first-draw state with empty hint dots.
                    if (reset && isConfirm) {
                        stage = SETTING;
                        remindText.setText(R.string.unlockpainting);
                        lockString = "";
                        changeDisplay();
                        updateGestureHint(lockString);
                        wrongText.setVisibility(4);
                    }

                    if (!StringUtils.isBlank(lockString)) {
                        changeDisplay();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * An empty string resets all nine dots. Otherwise each character must be a digit from 0 to 8
     * and lights the dot at that index; for example, "0148" lights dots 0, 1, 4 and 8, and dots
     * lit by an earlier call stay lit.
     */
    public void updateGestureHint(String temp) {
        if ("".equals(temp)) {
            for (int i = 0; i < 9; i++) {
                headImage[i].setImageResource(R.drawable.before_remind);
            }
        } else {
            int len = temp.length();
            for (int i = 0; i < len; i++) {
                headImage[temp.charAt(i) - '0'].setImageResource(R.drawable.after_remind);
            }
        }
    }


    /**
     * @Description:(根据需要改变布局显示)
     */

    public void changeDisplay() {
        // CONFIRM shows the user icon and masked phone only for a LOGIN entry and shows the
        // validate header for other entries, both with the forget button. SETTING offers skip, and
        // SETTING_CONFIRM swaps skip for the reset button, which onClick handles as a restart.
        if (stage == CONFIRM) {
            if (AppLockEntryType.LOGIN.equals(mEntryType)) {
                userIconHead.setVisibility(View.VISIBLE);
                setHeadIconDisplay();
                normalHead.setVisibility(View.GONE);
                validateHead.setVisibility(View.GONE);
            } else {
                userIconHead.setVisibility(View.GONE);
                normalHead.setVisibility(View.GONE);
                validateHead.setVisibility(View.VISIBLE);
            }
            forgetBtn.setVisibility(View.VISIBLE);
            forgetBtn.setText(R.string.forget_pass_line);
            forgetBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            skipBtn.setVisibility(View.GONE);
        } else if (stage == SETTING) {
            userIconHead.setVisibility(View.GONE);
            normalHead.setVisibility(View.VISIBLE);
            validateHead.setVisibility(View.GONE);
            forgetBtn.setVisibility(View.GONE);
            skipBtn.setVisibility(View.VISIBLE);
        } else {
            userIconHead.setVisibility(View.GONE);
            normalHead.setVisibility(View.VISIBLE);
            validateHead.setVisibility(View.GONE);
            forgetBtn.setVisibility(View.VISIBLE);
            forgetBtn.setText(R.string.reset_pass_line);
            forgetBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            skipBtn.setVisibility(View.GONE);
        }
    }

    private void setHeadIconDisplay() {
        Map<String, String> userInfo = appContext.getSharedInfo("userLogin");
        String tel = userInfo.get("userPhoneNum");
        // Characters 3 to 6 are replaced by four asterisks, so an eleven-character value such as
        // abcdefghijk shows as abc****hijk.
        userPhoneText.setText(StringUtils.overlay(tel, "****", 3, 7));
    }

    /**
     * @param message        提示内容
     * @param positiveString 确认按钮显示文字
     * @param negativeString 取消按钮显示文字
     * @param doTip          决定确认按钮操作的标识
     * @Description(): (弹出确认对话框)
     */
    protected void dialog(String message, String positiveString, String negativeString, String doTip) {
        IOSStyleDialog.Builder builder = new IOSStyleDialog.Builder(this);
        builder.setMessage(message);
        // The tag string picks the right-button action, in the branches marked inside as skip,
        // relogin and login with another account. A tag that matches none gets no right-button
        // action set.
        if (doTip.equals("\u8df3\u8fc7")) {
            builder.setRightButton(positiveString, new DialogInterface.OnClickListener() {
                // 跳过设置手势
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Marks the lock as handled without a pattern. Together with the skip flag,
                    // this lets shouldSkip bypass the screen next time for every entry except
                    // CHANGE.
                    Map<String, String> info = new HashMap<>();
                    info.put("Confirmed", "true");
                    appContext.saveSharedInfo(KEY_NAME, info);
                    // 第一次绘制跳过 ，替换原跳过标记
                    UserDataWriter.skipSettingAppLock(SignUnlockActivity.this, true);
                    gotoNextActivity();
                }
            });
        } else if (doTip.equals("\u91cd\u65b0\u767b\u9646")) {
            builder.setRightButton(positiveString, new DialogInterface.OnClickListener() {
                // 重新登陆
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cleanLockString();
                    Intent intent = new Intent(SignUnlockActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else if (doTip.equals("\u767b\u9646\u5176\u4ed6")) {
            builder.setRightButton(positiveString, new DialogInterface.OnClickListener() {
                // 登陆其他账号
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cleanLockString();
                    Intent intent = new Intent(SignUnlockActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        builder.setLeftButton(negativeString, null);
        builder.setMessageStyleSetter(new IOSStyleDialog.Builder.OnSetTextStyle() {
            @Override
            public void setStyle(TextView view) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                view.setPadding(0, Util.dp2px(25), 0, Util.dp2px(20));
            }
        });
        builder.create().show();
    }


    /**
     * @Description(): (清除当前保存手势锁)
     */
    public void cleanLockString() {
        // Clears the shared info under KEY_NAME, which holds both the pattern and its Confirmed
        // flag.
        appContext.cleanSharedInfo(KEY_NAME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forget:
                // In SETTING_CONFIRM this button acts as a reset: it drops the first pattern and
                // starts a fresh first draw. In the other stages it means the pattern is forgotten
                // and offers a new login.
                if (stage == SETTING_CONFIRM) {
                    stage = SETTING;
                    remindText.setText(R.string.unlockpainting);
                    lockString = "";
                    // 如果重新绘制，则清除上次绘制的保存信息
                    cleanLockString();
                    changeDisplay();
                    updateGestureHint(lockString);
                    wrongText.setVisibility(4);
                } else {
                    dialog("\u5fd8\u8bb0\u767b\u9646\u624b\u52bf\uff0c\u9700\u8981\u91cd\u65b0\u767b\u9646", "\u91cd\u65b0\u767b\u9646", "\u53d6\u6d88", "\u91cd\u65b0\u767b\u9646");
                }
                break;
            case R.id.btn_skip:
                dialog("\u624b\u52bf\u5bc6\u7801\u53ef\u4ee5\u4fdd\u62a4\u4f60\u7684\u8d26\u6237\u5b89\u5168\uff0c\u786e\u5b9a\u8df3\u8fc7\u5417\uff1f", "\u786e\u8ba4", "\u53d6\u6d88", "\u8df3\u8fc7");
                break;
            default:
                break;
        }
    }
}
