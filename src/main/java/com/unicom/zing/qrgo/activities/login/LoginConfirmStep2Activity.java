/*
 * Second step of a password reset: it shows the phone number handed over in the launching intent,
 * lets the user type and repeat a new password, and submits it. Each edit of the new-password
 * field goes through EditChangedListener to changeCodeStrongBar, which updates a strength bar and
 * label. The confirm button runs the length check and then the match check, and only when both
 * pass does confirmModify run. confirmModify saves the phone, the verification code and the hashed
 * password under USER_MODIFY_PASSWORD, then starts the backend call. Its callbacks either close
 * the screen through a dialog or show the error in mTipText.
 */
package com.unicom.zing.qrgo.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.util.ConfirmDialog;
import com.unicom.zing.qrgo.util.DeviceIdFactory;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.util.workbench.menu.CheckPasswordStrong;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Function:完成忘记密码理和重置密码界面
 */
public class LoginConfirmStep2Activity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

    /* 日志TAG */
    public static final String TAG = LoginConfirmStep2Activity.class.getName();
    /* 修改密码用户配置key */
    public static final String USER_MODIFY_PASSWORD = "modifyPassword";

    /* 手机号 */
    private EditText mEditTextUserPhone;
    /* 新密码 */
    private EditText mEditTextNewCode;
    /* 确认密码 */
    private EditText mEditTextVerifyCode;
    private TextView mTextProStep;
    private ImageView mImageProStep;
    private Button mBtnSure;
    /**
     * Text of the confirmation field, last read by check2CodeIsSame.
     */
    private String verifyCode;
    /**
     * Shared scratch value that checkNewCodeLength, check2CodeIsSame and afterTextChanged each
     * overwrite with the current new-password text before using it.
     */
    private String newCode;
    private TextView mTipText;

    private RelativeLayout newCodeLay;
    private RelativeLayout verifyCodeLay;

    private ImageView mIcoNewCode;
    private ImageView mIcoVerifyCode;

    private ProgressBar mCodeStrongBar;
    private TextView mTextCodeStrong;

    /**
     * Strength label and bar value computed together by changeCodeStrongBar, for example "中" and
     * 60 for a "mid" result.
     */
    private String retCodeStrong;
    private int codeStrongInt;
    /**
     * Created anew on each submit; the callbacks read this field to dismiss the progress dialog
     * the same service opened.
     */
    private BackendService mService;
    /**
     * Verification code from the "phoneVerifyCode" intent extra, later saved as "checkCodeStr"
     * next to the new password.
     */
    private String mProPhoneVerifyCode;

    /**
     * Each checkbox toggles plain-text display of one password field through checkWatchPwd.
     */
    private CheckBox cbWatchPwd;
    private CheckBox cbWatchPwdAgain;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_login_reset_code_step2);
        mEditTextUserPhone = (EditText) findViewById(R.id.edt_user_name);
        mEditTextNewCode = (EditText) findViewById(R.id.edt_new_code);
        mEditTextVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
        mTextProStep = (TextView) findViewById(R.id.text_go_back);
        mImageProStep = (ImageView) findViewById(R.id.img_go_back);
        mTipText = (TextView) findViewById(R.id.txt_remind_msg_type);
        mBtnSure = (Button) findViewById(R.id.btn_sure);
        newCodeLay = (RelativeLayout) findViewById(R.id.newCodeLay);
        verifyCodeLay = (RelativeLayout) findViewById(R.id.verifyCodeLay);
        mIcoNewCode = (ImageView) findViewById(R.id.img_hint_new_code);
        mIcoVerifyCode = (ImageView) findViewById(R.id.img_hint_verify_code);

        mCodeStrongBar = (ProgressBar) findViewById(R.id.codeStrongBarAbove);
        mTextCodeStrong = (TextView) findViewById(R.id.codeStrongText);
        
        cbWatchPwd = (CheckBox) findViewById(R.id.cb_watch_newpwd);//checkBox controlling display of the new password
        cbWatchPwdAgain = (CheckBox) findViewById(R.id.cb_watch_newpwd_again);//checkBox controlling display of the repeated new password
       
        mImageProStep.setOnClickListener(this);
        mTextProStep.setOnClickListener(this);
        mBtnSure.setOnClickListener(this);
        // Only the new-password field has a watcher, so typing in the confirmation field never
        // changes the strength bar.
        mEditTextNewCode.addTextChangedListener(new EditChangedListener());
        //checkbox mostra password
        cbWatchPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkWatchPwd(mEditTextNewCode,isChecked);
			}
        });
        cbWatchPwdAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkWatchPwd(mEditTextVerifyCode,isChecked);
			}
        });
        // The extras must carry "userPhone" and "phoneVerifyCode"; the phone goes only into the
        // phone field, which onClick later reads back as the number to submit.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String userPhone = bundle.getString("userPhone");
        mProPhoneVerifyCode = bundle.getString("phoneVerifyCode");
        mEditTextUserPhone.setText(userPhone);
        mEditTextNewCode.requestFocus();
    }
    /**
    * Function:   查看密码
    */  
	private void checkWatchPwd(EditText et,boolean isChecked) {
		// Checked switches the field to the visible-password variation; unchecked sets text class
		// plus password variation again so the characters are masked.
		if(isChecked){
			et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else{
			et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
    @Override
    public void onClick(View v) {
        int id = v.getId();
        /*点击“继续”的按钮事件*/
        if (id == mBtnSure.getId()){

            // Short-circuit order means a failed length check skips the match check, so mTipText
            // shows only the first problem found.
            if (checkNewCodeLength() && checkNewCodeIsLegal() && check2CodeIsSame()) {
                String userPhoneNum = mEditTextUserPhone.getText().toString();
                String newCode = mEditTextNewCode.getText().toString();
                confirmModify(userPhoneNum, newCode);
            }
            // Focus goes back to the new-password field whether or not the request was sent.
            mEditTextNewCode.requestFocus();

        }else if (id == mTextProStep.getId() || id == mImageProStep.getId()) {

            super.onBackPressed();

        }
    }

    private boolean checkNewCodeLength() {
        boolean flag = false;
        newCode = mEditTextNewCode.getText().toString();

        /*长度限制*/
        if (mTipText.getText() == "密码不合规则"){
            mTipText.setText("密码不合规则");

        } else if (newCode == null || newCode.length() == 0){
            mTipText.setText("密码不能为空，请重试");

        } else if (newCode.length() >= 6  && newCode.length() <= 16) {
            flag = true;

        } else if (newCode.length() < 6){
            mTipText.setText("密码不能少于6位，请重试");

        } else {
            mTipText.setText("密码不能超过16位，请重试");
        }

        return flag;
    }

    private boolean checkNewCodeIsLegal() {

        return true;
    }

    private boolean check2CodeIsSame() {
        boolean flag = false;
        newCode = mEditTextNewCode.getText().toString();
        verifyCode = mEditTextVerifyCode.getText().toString();

        // Exact, case-sensitive comparison; "abc123" and "ABC123" count as different and set the
        // mismatch tip.
        if (newCode.equals(verifyCode)) {
            flag = true;

        } else {
            mTipText.setText("两次密码输入不一致，请重试");
        }

        return flag;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Routes the focused field's id to changeLay under a short name; other ids do nothing.
        switch (v.getId()) {
            case R.id.edt_new_code:
                changeLay("newCode");
                break;
            case R.id.edt_verify_code:
                changeLay("verifyCode");
                break;
            default:
        }
    }

    /**
     * Function:改变强度条
     */

    private void changeCodeStrongBar() {
        // Rates the current text with CheckPasswordStrong and maps the returned string to a bar
        // value and label. The tip is cleared first, so after this method only a "密码不匹配" result
        // leaves a message behind.
        String newCodeString = mEditTextNewCode.getText().toString();
        String newCodeStrong = new CheckPasswordStrong().passwordStrong(newCodeString);
        mTipText.setText("");
        switch (newCodeStrong) {

            case "密码不能为空":
                codeStrongInt = 5;
                retCodeStrong = "";
                break;

            case "low":
                codeStrongInt = 30;
                retCodeStrong = "弱";
                break;

            case "mid":
                codeStrongInt = 60;
                retCodeStrong = "中";
                break;

            case "strong":
                codeStrongInt = 100;
                retCodeStrong = "强";
                break;

            // This result alone writes the rule-violation tip that checkNewCodeLength looks for.
            case "密码不匹配":
                codeStrongInt = 5;
                retCodeStrong = "";
                mTipText.setText("密码不合规则");
                break;

            // Any result string not listed above is shown like an empty password: value 5 and no
            // label.
            default:
                codeStrongInt = 5;
                retCodeStrong = "";
                break;

        }

        mCodeStrongBar.setProgress(codeStrongInt);
        mTextCodeStrong.setText(retCodeStrong);
    }

	/**
     * Function: 改变焦点变色 (currently does nothing for any field)
     * @param what name of the focused field
     */
    private void changeLay(String what) {
        switch (what) {
            case "newCode":
                break;
            case "verifyCode":
                break;
            default:
                break;
        }
    }

    /**
     * Marks the new-password row as active: its background and icon switch to the highlighted
     * drawables, and the confirmation row gets the gray ones.
     */
    private void highlightNewCodeIcon(){
        newCodeLay.setBackgroundResource(R.drawable.soft_conner);
        verifyCodeLay.setBackgroundResource(R.drawable.soft_conner_gray);
        mIcoNewCode.setImageResource(R.drawable.hint_passcode_edt);
        mIcoVerifyCode.setImageResource(R.drawable.hint_passcode);
    }

    /**
     * Mirror of highlightNewCodeIcon, highlighting the confirmation row instead.
     */
    private void highlightVerifyCodeIcon(){
        newCodeLay.setBackgroundResource(R.drawable.soft_conner_gray);
        verifyCodeLay.setBackgroundResource(R.drawable.soft_conner);
        mIcoNewCode.setImageResource(R.drawable.hint_passcode);
        mIcoVerifyCode.setImageResource(R.drawable.hint_passcode_edt);
    }

    /**
     * Puts both rows back to the gray background and plain icon.
     */
    private void restoreLoginIcon(){
        newCodeLay.setBackgroundResource(R.drawable.soft_conner_gray);
        verifyCodeLay.setBackgroundResource(R.drawable.soft_conner_gray);
        mIcoNewCode.setImageResource(R.drawable.hint_passcode);
        mIcoVerifyCode.setImageResource(R.drawable.hint_passcode);
    }
    /**
     * Function:  调用后台接口进行修改登录密码
     * @param userPhoneNum	//手机号码
     * @param newCode		//新密码
     */
    public void confirmModify(String userPhoneNum, String newCode) {
        {/*配置缓存*/
            // The entry is saved before the network call and whatever its outcome; the password is
            // stored only after passing through Util.MD5recoding.
            HashMap<String, String> saveMap = new HashMap<String, String>();
            saveMap.put("userPhoneNum", userPhoneNum);
            saveMap.put("checkCodeStr", mProPhoneVerifyCode);
            saveMap.put("password", Util.MD5recoding(newCode));
            application.saveSharedInfo(USER_MODIFY_PASSWORD, saveMap);
        }

        {/*通过网络后台接口实现逻辑*/
            // Request parameters hold only the device token and the fixed type "android"; phone
            // and password are not put in this map.
            Map<String, String> paramsMap = new HashMap<String, String>();
            {/*Header*/
                DeviceIdFactory deviceIdFactory = new DeviceIdFactory(application);
                String deviceToken = deviceIdFactory.getDeviceId();
                paramsMap.put("deviceToken",deviceToken);
                paramsMap.put("deviceType","android");
            }

            // The callback must be attached before modifyPassword starts the request, so the
            // chained setup comes first.
            mService = new BackendService(this);
            mService.showProgressDialog(true).parameters(paramsMap).callback(new BackendServiceCallback() {
                @Override
                protected void handleSuccess(Map<String, Object> result) {
                    // The dialog cannot be cancelled, so the user leaves only through its confirm
                    // action, which finishes this activity.
                    ConfirmDialog confirmDialog = new ConfirmDialog(LoginConfirmStep2Activity.this);
                    confirmDialog.setCancelable(false);
                    confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            finish();
                        }
                    });
                    confirmDialog.show();

                }

                @Override
                protected void onFinish() {
                }

                @Override
                protected void onCommonBizFailure(String desc) {
                    // A business error dismisses the progress dialog and shows the server's
                    // description in the tip, made visible in case it was hidden.
                    mService.dismissProgressDialog();
                    mTipText.setText(desc);
                    mTipText.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onNetworkFailure() {
                    // Dismisses the dialog first, then leaves the rest of the network-error
                    // handling to the base callback.
                    mService.dismissProgressDialog();
                    super.onNetworkFailure();
                }
            });
            mService.modifyPassword();
        }
    }

    /**
     * Watches the new-password field: before each change the tip is cleared, and after it the
     * strength bar is recomputed.
     */
    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            /*编辑框状态改变前操作*/
            mTipText.setText("");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            /*Edit后操作*/
            mTextCodeStrong.setText("");
            /*密码是否合适*/
            changeCodeStrongBar();
            // Emptying the new password also clears the confirmation field, so an old confirmation
            // cannot match a password typed later.
            newCode = mEditTextNewCode.getText().toString();
            if (newCode == null || newCode.length() == 0) {
                mEditTextVerifyCode.setText("");
            }
        }

    }
}
