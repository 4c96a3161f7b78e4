/*
 * Runs the first step of phone-number verification: the phone field is prefilled from the
 * launching intent, the user types the characters of a locally drawn picture code, requests an SMS
 * code, then submits it. Every click goes through onClick, which runs checkPhoneAndRandonCode
 * before either backend call and shows any error in mTipText. A successful SMS request starts a
 * 60-second countdown on mHandler that locks the request button. A successful code check saves the
 * phone and SMS code under USER_CHECK_CAPTCHA, opens LoginConfirmStep2Activity and finishes this
 * screen.
 */
package com.unicom.zing.qrgo.activities.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.util.Code;
import com.unicom.zing.qrgo.util.DeviceIdFactory;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 手机号认证第一步
 */

public class LoginConfirmStep1Activity extends BaseActivity implements View.OnFocusChangeListener,View.OnClickListener{

	public static final String TAG = LoginConfirmStep1Activity.class.getName();
	
	private EditText mEditTextUserPhone;    //	用户手机号码
	private EditText mEditTextVerifyRandomCode;		//		验证图片验证码
	private EditText mEditTextVerifyPhoneCode;		//		验证手机码


	private TextView mTextProStep;	//返回文本
	private TextView mTipText; 	//  提示文本
	private ImageView mImageProStep;  //返回图标
	private ImageView mShowRandomCodeImage;   // 展示随机图片验证码
	
	private Button mBtnGetPhoneCode;		//	获取手机验证码    
	private Button mBtnSure;			//		确定按钮

	private RelativeLayout userPhoneLay;		// 用户账号集合容器
	private RelativeLayout randomCodeLay;		// 验证码集合容器
	private RelativeLayout phoneCodeLay;     //  手机验证码集合容器

	private ImageView mIcoUserPhone;			//用户账号图标
	private ImageView mIcoVerifyRandomCode;  	// 验证码图标
	private ImageView mIcoVerifyPhoneCode;		//手机验证码

	private View mBtnCleanUserPhone;



	/**
	 * Set by checkPhoneAndRandonCode on each validation, so it holds the result of the latest
	 * click rather than the current text.
	 */
	private boolean isLegalNumber;			//	是否是合法的手机号码
	private boolean isRightRandomCode;		//是否是正确的图片验证码

	/**
	 * Filled by checkPhoneCodeIsLegal with the raw SMS code text each time it runs.
	 */
	private String checkPhoneCodeStr;  // 验证手机验证码的字符串

	// loadingDialog
	private ProgressDialog mProgressDialog;


	/*短信验证码的位数*/
	private static final int VERIFY_CODE_LENGTH = 6;


	// 设置锁定变量，用以控制计时器时间
	private boolean mSendVerifyCodeLock = false;
	/**
	 * Created with the activity, so mCountdown runs on the thread that built the activity, which
	 * is the one allowed to touch mBtnGetPhoneCode.
	 */
	private Handler mHandler = new Handler();
	/**获取验证码限制时间*/
	public static final int LOCK_TIME = 60;
	private int mTimer = LOCK_TIME;	// 初始锁定60秒
	/**
	 * Each tick shows the current value, then decrements it; with mTimer at 60 the button reads
	 * 60秒, 59秒 … 1秒, and the tick that shows 1 drops mTimer to 0 and clears the lock. The next
	 * tick, about 60 seconds after the start, takes the else branch: it resets mTimer, re-enables
	 * the button and stops re-posting, which ends the loop.
	 */
	private Runnable mCountdown = new Runnable() {
		@Override
		public void run() {
			if (mSendVerifyCodeLock) {
				mBtnGetPhoneCode.setClickable(false);
				mBtnGetPhoneCode.setText(mTimer + "秒");
				mTimer--;
				if (mTimer < 1) {
					mSendVerifyCodeLock = false;
				}
				// 每隔1秒执行run方法
				mHandler.postDelayed(this, 1000);
			} else {	// 计时时间到了
				mTimer = LOCK_TIME;
				mBtnGetPhoneCode.setClickable(true);
				mBtnGetPhoneCode.setText("重新获取");
			}
		}
	};

	private BackendService mService;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_login_reset_code_step1);

		//			控件的初始化操作
		mEditTextUserPhone = (EditText) findViewById(R.id.edt_user_name);     //	用户手机号码
		mEditTextVerifyRandomCode = (EditText) findViewById(R.id.edt_verify_random_code);  //获取输入的验证码
		mEditTextVerifyPhoneCode = (EditText)findViewById(R.id.edt_verify_phone_code); //	验证手机码
		mTextProStep = (TextView)findViewById(R.id.text_go_back);   //		返回文本
		mTipText = (TextView) findViewById(R.id.txt_remind_msg_type);   //	提示文本
		mImageProStep = (ImageView) findViewById(R.id.img_go_back);  //返回图标
		mShowRandomCodeImage = (ImageView) findViewById(R.id.iv_showVerifyRandomCode); //获取图片验证码并显示
		mBtnGetPhoneCode = (Button)findViewById(R.id.btn_get_verify_phone_code);  //	 获取手机验证码
		mBtnSure = (Button)findViewById(R.id.btn_sure);
		userPhoneLay = (RelativeLayout)findViewById(R.id.userLay);
		randomCodeLay = (RelativeLayout) findViewById(R.id.verifyRandomCodeLay);
		phoneCodeLay = (RelativeLayout) findViewById(R.id.verifyPhoneCodeLay);
		mIcoUserPhone = (ImageView)findViewById(R.id.img_hint_user);
		mIcoVerifyRandomCode = (ImageView) findViewById(R.id.img_hint_verify_random_code);
		mIcoVerifyPhoneCode = (ImageView) findViewById(R.id.img_hint_verify_phone_code);
		mBtnCleanUserPhone = findViewById(R.id.deleteText);      //清空用户的手机号
		//获取图片验证码
		mShowRandomCodeImage.setImageBitmap(Code.getInstance().createBitmap());
		// realCode is read right after createBitmap and lowercased, so it pairs with the image
		// just shown and can be compared without regard to case.
		realCode = Code.getInstance().getCode().toLowerCase();

		mImageProStep.setOnClickListener(this);
		mTextProStep.setOnClickListener(this);
		mBtnSure.setOnClickListener(this);
		mShowRandomCodeImage.setOnClickListener(this);
		mBtnGetPhoneCode.setOnClickListener(this);
		mBtnCleanUserPhone.setOnClickListener(this);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Expects the launching intent to carry a "userPhone" extra; getExtras() is dereferenced
		// directly.
		String userPhone = bundle.getString("userPhone");
		mEditTextUserPhone.setText(userPhone);



    }


	@Override
	public void onClick(View view) {

		final int viewId = view.getId();
		// Clears the previous message on every click, so a stale error never stays next to a new
		// action.
		mTipText.setText("");

		if(viewId == mBtnCleanUserPhone.getId()){
			mEditTextUserPhone.setText("");
		}
		else if(viewId == mShowRandomCodeImage.getId()){//重新生成图片验证码
			refleshRandomCodeImage();
		}
		else if(viewId == mBtnGetPhoneCode.getId()){ //点击获取手机验证码,验证用户手机号码
			// The lock also blocks a new request while the countdown runs, even though the button
			// is already made non-clickable then.
			if(checkPhoneAndRandonCode() && !mSendVerifyCodeLock){
				getTempPassCode();                    //发送短信验证码
				mEditTextVerifyPhoneCode.requestFocus();
			}
		}
		else if(viewId == mBtnSure.getId()){           //点击确定，验证手机验证码是否正确，转入下一个界面
			// && short-circuits, so the SMS-code length check and its message only happen once
			// phone and picture code both pass.
			if(checkPhoneAndRandonCode() && checkPhoneCodeIsLegal()) {
				String userPhoneNum = mEditTextUserPhone.getText().toString();
				String checkCodeStr = mEditTextVerifyPhoneCode.getText().toString();
				checkCaptcha(userPhoneNum, checkCodeStr);
			}
		}
		else if(viewId == mTextProStep.getId()
				|| viewId == mImageProStep.getId()){
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private String realCode;	//生成的验证码
	private void refleshRandomCodeImage(){		//点击生成图片验证码
		mShowRandomCodeImage.setImageBitmap(Code.getInstance().createBitmap());
		realCode = Code.getInstance().getCode().toLowerCase();  //获取生成验证码
	}


	/**
	 * Phone errors take priority over picture-code errors; a wrong picture code also redraws the
	 * image, so the user must type the new one. Returns true only when both checks pass.
	 */
	private boolean checkPhoneAndRandonCode(){
		boolean status = false;
		isLegalNumber = checkUserPhone();            //验证用户手机号码是否正确
		isRightRandomCode = checkVerifyRandomCode(); //验证图片验证码
		if(!isLegalNumber){
			mTipText.setText("用户号码有误，请重试");
			mTipText.setVisibility(View.VISIBLE);
		}else if(!isRightRandomCode){
			mTipText.setText("图片验证码有误，请重试");
			mTipText.setVisibility(View.VISIBLE);
			refleshRandomCodeImage();
		}else if(isLegalNumber && isRightRandomCode){
			status = true;
		}else{
			mTipText.setText("发生了未知错误");
			mTipText.setVisibility(View.VISIBLE);
		}

		return status;
	}


	/***
	 * 判断是否是合法的手机号码
	 * @return
	 */
	private boolean checkUserPhone(){

		String userPhoneNum = mEditTextUserPhone.getText().toString();   //当前的手机号码
		// Accepts exactly 11 digits beginning with 1; a 10-digit input or one with spaces or a
		// leading + fails.
		String regex = "^1\\d{10}$";
		Util.i("num regex check result:"+userPhoneNum.matches(regex));
		return (!userPhoneNum.isEmpty() && userPhoneNum.matches(regex));
	}
	/**
	 * 	是否是合法的图片验证码
	 * @return
	 */
	private boolean checkVerifyRandomCode(){
		// Both sides are lowercase, so typing "aB3x" matches a code drawn as "Ab3X".
		String verifyCode = mEditTextVerifyRandomCode.getText().toString().toLowerCase(); // 转成小写的字符
		return verifyCode.equals(realCode);   //相同则返回true
	}
	/**
	 * 验证短信的验证码是否合法
	 */
	private boolean checkPhoneCodeIsLegal(){
		boolean status = false;
		checkPhoneCodeStr = mEditTextVerifyPhoneCode.getText().toString();
		// isBlank treats whitespace-only input as empty; otherwise the length must equal
		// VERIFY_CODE_LENGTH exactly, so 5 or 7 characters both fail.
		if(StringUtils.isBlank(checkPhoneCodeStr)){
			mTipText.setText("短信验证码不能为空");
			mTipText.setVisibility(View.VISIBLE);
		}
		else if(VERIFY_CODE_LENGTH != checkPhoneCodeStr.length()){
			mTipText.setText("短信验证码长度不正确");
			mTipText.setVisibility(View.VISIBLE);
		}else{
			mTipText.setText("");
			status = true;
		}

		return status;
	}

	/**
	 * 根据获取的手机号码，发送短信验证码到手机
	 */
	public void getTempPassCode() {
		//获取电话号码
		String phoneNo = mEditTextUserPhone.getText().toString();
		//发送请求
		BackendService service = new BackendService(this)
				.showProgressDialog(true).silence(true);
		// The callback is attached before captcha4ModifyPassword sends the request, so the
		// response has a handler when it arrives.
		service.callback(new BackendServiceCallback() {
			@Override
			@SuppressWarnings("unchecked")
			protected void handleSuccess(Map<String, Object> response) {
				mTipText.setText("短信验证码已发送，请注意查收");
				mTipText.setVisibility(View.VISIBLE);
				// The countdown and the hiding of the clear button happen only after the backend
				// accepts the request, so a failed send leaves the button usable at once.
				countdown();
				mBtnCleanUserPhone.setVisibility(View.GONE);
			}

			@Override
			protected void onCommonBizFailure(String desc) {
				mTipText.setText(desc);
				mTipText.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onNetworkFailure() {
				mTipText.setText(R.string.network_error);
				mTipText.setVisibility(View.VISIBLE);
			}			
		});
		service.captcha4ModifyPassword(phoneNo);
	}

	/**
	 * 	验证短信验证码
	 *  parame:deviceToken			(设备标识 )					
	 *         deviceType(android)
	 */
	public void checkCaptcha(String userPhoneNum, String checkCodeStr) {

		HashMap<String, String> saveMap=new HashMap<String, String>();
		saveMap.put("userPhoneNum", userPhoneNum);
		saveMap.put("checkCodeStr", checkCodeStr);

		// The phone and SMS code are saved before the request is sent, so they are stored whether
		// or not the check succeeds.
		application.saveSharedInfo(USER_CHECK_CAPTCHA, saveMap);

		Map<String, String> parameters = new HashMap<String, String>();
		// The request parameters carry only the device identifier and the fixed type "android".
		parameters.put("deviceToken", new DeviceIdFactory(application).getDeviceId());
		parameters.put("deviceType", "android");

		mService = new BackendService(this);
		// Kept in mShService-free form as mService so the failure callbacks below can reach it to
		// dismiss its progress dialog.
		mService.showProgressDialog(true).parameters(parameters).callback(new BackendServiceCallback() {
			@Override
			@SuppressWarnings("unchecked")
			protected void handleSuccess(Map<String, Object> response) {

				// On success the phone and SMS code are handed to step 2 as extras, then this
				// activity finishes.
				Intent intent = new Intent();
				intent.putExtra("userPhone",mEditTextUserPhone.getText().toString());
				intent.putExtra("phoneVerifyCode", mEditTextVerifyPhoneCode.getText().toString());
				intent.setClass(LoginConfirmStep1Activity.this, LoginConfirmStep2Activity.class);
				startActivityForResult(intent, 1000);
				finish();
			}

			@Override
			protected void onFinish() {
			}

			@Override
			protected void onCommonBizFailure(String desc) {
				// The dialog is dismissed here by hand before the backend message is shown.
				mService.dismissProgressDialog();
				mTipText.setText(desc);
				mTipText.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onNetworkFailure() {
				// Dismisses the dialog itself, then leaves the rest of the network-error handling
				// to the base callback.
				mService.dismissProgressDialog();//手动关掉进度框
				super.onNetworkFailure();
			}	
		});
		mService.checkCaptcha();
	}


	/**
	 * 倒计时控制手机验证码不能太快调用.
	 */
	private void countdown() {
		// The lock is set before posting, so the first run of mCountdown takes the counting branch
		// instead of resetting.
		mSendVerifyCodeLock = true;
		mHandler.post(mCountdown);
	}



	/**
	 * Maps a focus key to one highlighted row; the clear button shows only for a non-empty phone
	 * field, and any unknown key returns all rows to their normal look.
	 */
	private void changeLay(String where){

		switch (where){
			case "userName":
				highlightUserNameIcon();
				if(mEditTextUserPhone.getText().length() == 0){
					mBtnCleanUserPhone.setVisibility(View.GONE);
				}else{
					mBtnCleanUserPhone.setVisibility(View.VISIBLE);
				}
				break;
			case "randomCode":
				highlightRandomCodeIcon();
				mBtnCleanUserPhone.setVisibility(View.GONE);
				break;
			case "phoneCode":
				highlightPhoneCodeIcon();
				mBtnCleanUserPhone.setVisibility(View.GONE);
				break;
			default:
				restoreLoginIcon();
				break;
		}

	}


	/** 高亮用户图标 */
	private void highlightUserNameIcon(){
		// Each highlight method sets all three backgrounds and all three icons, so the visible
		// state never depends on which row was highlighted before.
		userPhoneLay.setBackgroundResource(R.drawable.soft_conner);
		randomCodeLay.setBackgroundResource(R.drawable.soft_conner_gray);
		phoneCodeLay.setBackgroundResource(R.drawable.soft_conner_gray);
		mIcoUserPhone.setImageResource(R.drawable.hint_phone_num_edt);
		mIcoVerifyRandomCode.setImageResource(R.drawable.hint_random_picture_code);
		mIcoVerifyPhoneCode.setImageResource(R.drawable.hint_random_phone_code);
	}

	/** 高亮验证码图标 */
	private void highlightRandomCodeIcon(){

		userPhoneLay.setBackgroundResource(R.drawable.soft_conner_gray);
		randomCodeLay.setBackgroundResource(R.drawable.soft_conner);
		phoneCodeLay.setBackgroundResource(R.drawable.soft_conner_gray);
		mIcoUserPhone.setImageResource(R.drawable.hint_phone_num);
		mIcoVerifyRandomCode.setImageResource(R.drawable.hint_random_picture_code_edt);
		mIcoVerifyPhoneCode.setImageResource(R.drawable.hint_random_phone_code);
	}

	/**高亮手机验证码图标*/
	private void highlightPhoneCodeIcon(){

		userPhoneLay.setBackgroundResource(R.drawable.soft_conner_gray);
		randomCodeLay.setBackgroundResource(R.drawable.soft_conner_gray);
		phoneCodeLay.setBackgroundResource(R.drawable.soft_conner);
		mIcoUserPhone.setImageResource(R.drawable.hint_phone_num);
		mIcoVerifyRandomCode.setImageResource(R.drawable.hint_random_picture_code);
		mIcoVerifyPhoneCode.setImageResource(R.drawable.hint_random_phone_code_edt);

	}
	/** 恢复登录界面图标 */
	private void restoreLoginIcon(){

		userPhoneLay.setBackgroundResource(R.drawable.soft_conner_gray);
		randomCodeLay.setBackgroundResource(R.drawable.soft_conner_gray);
		phoneCodeLay.setBackgroundResource(R.drawable.soft_conner_gray);
		mIcoUserPhone.setImageResource(R.drawable.hint_phone_num);
		mIcoVerifyRandomCode.setImageResource(R.drawable.hint_random_picture_code);
		mIcoVerifyPhoneCode.setImageResource(R.drawable.hint_random_phone_code);
	}

	/**
	 * EditText视图的焦点发生改变监听
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Maps each EditText id to its changeLay key; focus changes on any other view are ignored.
		switch (v.getId()){
			case R.id.edt_user_name:
				changeLay("userName");
				break;
			case R.id.edt_verify_phone_code:
				changeLay("phoneCode");
				break;
			case R.id.edt_verify_random_code:
				changeLay("randomCode");
				break;

			default:
				break;
		}
	}

	/**
	 * Key under which checkCaptcha stores the phone number and SMS code through
	 * application.saveSharedInfo.
	 */
	public static final String USER_CHECK_CAPTCHA = "checkCaptcha";	//短信验证信息的存储键
}
