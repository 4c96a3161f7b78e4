/*
 * Drives the phone-number login screen, which has two modes picked by radio buttons: a six-digit
 * code requested from the backend, or an account password. init may skip the form and open the
 * gesture lock screen when a stored gesture key exists and the user did not log out by hand.
 * Otherwise, submitting checks the form, saves the entered credentials to shared info and calls
 * BackendService. On success, saveInfo stores user and bound-device data and starts the update
 * service. When the application's update listener reports success, an AsyncTask saves the avatar
 * and goMainActivity finishes this activity.
 */
package com.unicom.zing.qrgo.activities.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.entities.login.AppLockEntryType;
import com.unicom.zing.qrgo.eventBusMessage.FinishActivityMessage;
import com.unicom.zing.qrgo.services.upgrade.CheckForUpdatesService;
import com.unicom.zing.qrgo.util.DeviceIdFactory;
import com.unicom.zing.qrgo.util.ImageUtil;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.util.WebUtil;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.IOSStyleDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Listens for focus and click events on its own views and also on the buttons of the dialog built
 * by showAlertDialog, all routed through onClick.
 */
public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

	public static final String SHOW_LOGOUT_DIALOG = "show_logout";
	public static final String SHOW_LOGINFAILURE_DIALOG = "show_loginfailure";
	/**
	 * Length of the resend lock in seconds; mTimer starts from it and mCountdown resets to it.
	 */
	public static final int LOCK_TIME = 60;
	private static final int VERIFY_CODE_LENGTH = 6;
	/**
	 * Static, so one value is shared by every instance; chooseLoginType treats 0 as code mode and
	 * 1 as password mode, and any other value leaves the input setup as the layout defines it.
	 */
	public static int LOGIN_TYPE = 0;
	private static final String loginTypeByRandomCode = "随机码快捷登录";
	private static final String loginTypeByAccount = "账号密码登录";
	public static final String USER_LOGIN_TEMP = "userLogin";
	public static final String USER_LOGIN_BY_PASSWORD = "userLoginByPassword";
	public static final String USER_LOGIN_BY_DIGEST_PASSWORD = "userLoginByDigestPassword";
	/**
	 * True while the countdown runs; onClick only requests a new code when it is false, and
	 * mCountdown clears it when the timer runs out.
	 */
	private boolean mSendVerifyCodeLock = false;
	/**
	 * Set by hasGestureLock when a usable gesture key is found; goMainActivity uses it to choose
	 * RELOGIN over LOGIN.
	 */
	private boolean mReLogin = false;
	private boolean isLegalNumber = false;
	private boolean isLegalCode = false;
	private boolean isLegalPassword = false;
	private Button btnLogin;
	private TextView tvGetVer;
	private TextView tvRestPwd;
	private EditText etTel,etVerCode;
	private RelativeLayout userLay;
	private ImageView ivDelTel;
	private CheckBox ivWatchPwd;
	private RadioButton rgVerCode;
	private RadioButton rgPwdCode;
	private BackendService mService;
	private AlertDialog alertDialog;
	private View messageDialog;
	private TextView messageTitle;
	private TextView messageInfo;
	private Button btn_negative;
	private Button btn_positive;
	private String userPhoneNum;
	private String checkCodeStr;
	private String passwordStr;
	private boolean isPwdClose;
	private String loginTypeStr;
	private FrameLayout splitLine;
	private Handler mHandler = new Handler();
	private int mTimer = LOCK_TIME;
	/**
	 * Runs once a second on mHandler. Trace with LOCK_TIME 60: the first run shows 60 and leaves
	 * mTimer at 59. The run that shows 1 drops mTimer to 0 and clears the lock. One second later
	 * the else branch resets mTimer to 60 and makes the control clickable again.
	 */
	private Runnable mCountdown = new Runnable() {

		@Override
		public void run() {
			if (mSendVerifyCodeLock) {
				tvGetVer.setClickable(false);
				tvGetVer.setText(mTimer + "秒");
				mTimer--;
				if (mTimer < 1) {
					mSendVerifyCodeLock = false;
				}
				// The runnable reposts itself, so it keeps running until the lock clears or
				// onDestroy removes it.
				mHandler.postDelayed(this, 1000);
			} else {
				mTimer = LOCK_TIME;
				tvGetVer.setClickable(true);
				tvGetVer.setText("重新获取");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_login_v2);
		init();

		// Posted after init, so it is sent even when init has already called finish() on the
		// gesture-lock path.
		EventBus.getDefault().post(new FinishActivityMessage(this));

		SystemBarTintManager sbm = new SystemBarTintManager(this);
		sbm.setStatusBarTintEnabled(true);
		sbm.setStatusBarTintResource(R.color.text_blue);

		// Both dialogs depend on boolean intent extras that default to false; if both extras are
		// set, both dialogs are shown.
		if (needShowLogoutDialog()) {
			showLogoutDialog();
		}

		if(needShowLoginFailureDialog()) {
			showLoginfailureDialog();
		}
		
	}
	private boolean needShowLogoutDialog() {
		return getIntent().getBooleanExtra(SHOW_LOGOUT_DIALOG, false);
	}

	private boolean needShowLoginFailureDialog() {
		return getIntent().getBooleanExtra(SHOW_LOGINFAILURE_DIALOG, false);
	}

	private void checkSimulator() {
	}

	/**
	 * Button layout depends on which labels are null. A null negative label shows only the
	 * positive button with its text. A null positive label shows only the negative one. With both
	 * labels given, both buttons and the split line show, but the buttons keep the layout's own
	 * text.
	 */
	private void showAlertDialog(final String title, final String message,
			final String ParamPositive, final String ParamNegative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		alertDialog = builder.create();
		messageDialog = getLayoutInflater().inflate(
				R.layout.item_dialog_version_update, null);
		messageTitle = (TextView) messageDialog
				.findViewById(R.id.txt_dialog_version_title);
		messageInfo = (TextView) messageDialog
				.findViewById(R.id.txt_new_function);
		splitLine = (FrameLayout) messageDialog
				.findViewById(R.id.lay_split_line);
		btn_positive = (Button) messageDialog.findViewById(R.id.btn_update_now);
		btn_positive.setOnClickListener(this);
		btn_negative = (Button) messageDialog.findViewById(R.id.btn_ask_later);
		btn_negative.setOnClickListener(this);
		// 初始化
		splitLine.setVisibility(View.GONE);
		btn_positive.setVisibility(View.GONE);
		btn_negative.setVisibility(View.GONE);
		messageTitle.setText(title);
		messageInfo.setText(message);
		if (ParamNegative == null) {
			btn_positive.setText(ParamPositive);
			btn_positive.setVisibility(View.VISIBLE);
		} else if (ParamPositive == null) {
			btn_negative.setText(ParamNegative);
			btn_negative.setVisibility(View.VISIBLE);
		} else {
			btn_negative.setVisibility(View.VISIBLE);
			btn_positive.setVisibility(View.VISIBLE);
			splitLine.setVisibility(View.VISIBLE);
		}
		alertDialog.show();// 必须放在显示区域的前面
		Window window = alertDialog.getWindow();
		// The inflated layout replaces the dialog window's content, so the builder's own title and
		// message are never used.
		window.setContentView(messageDialog);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void init() {

		// Returns before views are bound and listeners attached, so on this path the view fields
		// stay null.
		if (shouldSkipLogin()) {
			goMainActivity();
			return;
		}

		initViews();
		chooseLoginType();
		rgVerCode.setOnClickListener(this);
		rgPwdCode.setOnClickListener(this);
		etVerCode.setOnFocusChangeListener(this);
		etTel.setOnFocusChangeListener(this);
		ivDelTel.setOnClickListener(this);
		etTel.addTextChangedListener(new myTextWatcher());
		tvRestPwd.setOnClickListener(this);
		tvGetVer.setOnClickListener(this);
		btnLogin.setOnClickListener(this);

		// Prefills the phone field from the map saved by the last login or loginByPassword call.
		if (application.getSharedInfo(USER_LOGIN_TEMP) != null) {
			Map<String, String> temp = application
					.getSharedInfo(USER_LOGIN_TEMP);
			etTel.setText(temp.get("userPhoneNum"));
		}

		mSendVerifyCodeLock = false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_ver_code:
			changeLay("passCode");
			break;
		case R.id.et_tel:
			changeLay("userName");
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// Dispatch is by view id. The delete icon and the dialog's positive button are checked
		// first; every other view goes to the chain below.
		if (v.getId() == ivDelTel.getId()) {
			etTel.setText("");
		} else if (btn_positive != null && v.getId() == btn_positive.getId()) {
			throw new NullPointerException("该用户使用了模拟器登录，"
					+ etTel.getText().toString());
		} else {
			if (v.getId() == tvGetVer.getId()) {
				checkSimulator();
				if (!mSendVerifyCodeLock) {
					getTempPassCode();
					etVerCode.requestFocus();
				}
			} else {
				if (v.getId() == btnLogin.getId()) {
					checkSimulator();
					// With the code radio checked and a failing form, the else branch runs but
					// !isVerCode is false, so nothing is sent. Code login uses userPhoneNum and
					// checkCodeStr, which the validators set as a side effect.
					boolean isVerCode = rgVerCode.isChecked();
					if(isVerCode && checkSubmitForm()) {
						login(userPhoneNum, checkCodeStr);
					} else {
						if(!isVerCode && checkSubmitFormByAccount()) {
							// Password login reads the fields again rather than using passwordStr;
							// checkSubmitFormByAccount has just read the same text.
							loginByPassword(etTel.getText().toString(), etVerCode.getText().toString());
						}
					}

				}
				// Forwards the typed phone under the "userPhone" extra and starts the next screen
				// with request code 1000.
				if (v.getId() == tvRestPwd.getId()) {
					checkSimulator();
					Intent intent = new Intent();
					intent.putExtra("userPhone", etTel.getText().toString());
					intent.setClass(this,LoginConfirmStep1Activity.class);
					startActivityForResult(intent , 1000);
				}
				// Switching to password mode matches the input type to the eye checkbox's current
				// state and clears the field. The other radio is unchecked by hand, so the two act
				// as a pair.
				if (v.getId() == rgPwdCode.getId()) {
					ivWatchPwd.setVisibility(View.VISIBLE);
					tvGetVer.setVisibility(View.GONE);
					if (ivWatchPwd.isChecked()) {
						etVerCode
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						etVerCode
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					rgVerCode.setChecked(false);
					etVerCode.setText("");
					etVerCode.setHint("输入您的密码");
				}
				if (v.getId() == rgVerCode.getId()) {
					ivWatchPwd.setVisibility(View.GONE);
					tvGetVer.setVisibility(View.VISIBLE);
					// Code mode always shows the typed characters in plain text.
					etVerCode.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					rgPwdCode.setChecked(false);
					etVerCode.setText("");
					etVerCode.setHint("输入您的验证码");
				}
			}
		}
	}

	private void initViews() {
		rgVerCode = (RadioButton) findViewById(R.id.rg_vercode);
		rgPwdCode = (RadioButton)findViewById(R.id.rg_pwdcode);

		etTel = (EditText) findViewById(R.id.et_tel);
		etVerCode = (EditText) findViewById(R.id.et_ver_code);
		ivDelTel = (ImageView)findViewById(R.id.iv_del_tel);
		tvGetVer = (TextView) findViewById(R.id.tv_getVerCode);
		ivWatchPwd = (CheckBox) findViewById(R.id.cb_pwd_watch);
		btnLogin = (Button) findViewById(R.id.btn_login);
		tvRestPwd = (TextView) findViewById(R.id.tv_forget_pwd);


		// The eye checkbox switches between plain and masked input and swaps its own icon to
		// match.
		ivWatchPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etVerCode.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					ivWatchPwd.setBackgroundResource(R.drawable.open_eye);
				} else {
					etVerCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					ivWatchPwd.setBackgroundResource(R.drawable.close_eye);
				}

			}
		});
	}
	private void findViews() {
		userLay = (RelativeLayout)findViewById(R.id.userLay);
	}
	/**
	 * Sets the initial mode from the static LOGIN_TYPE; code mode limits the field to numbers.
	 */
	private void chooseLoginType() {
		if(LOGIN_TYPE == 0){
			tvGetVer.setVisibility(View.VISIBLE);
			ivWatchPwd.setVisibility(View.INVISIBLE);
			etVerCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		if(LOGIN_TYPE == 1){
			tvGetVer.setVisibility(View.INVISIBLE);
			ivWatchPwd.setVisibility(View.VISIBLE);
			etVerCode.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			etVerCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	/**
	 * A manual logout always shows the form. Otherwise the screen is skipped only when
	 * hasGestureLock finds a usable key.
	 */
	private boolean shouldSkipLogin() {
		boolean skip = false;

		if (isManualLogout()) {
			skip = false;  // 手动登出，直接进登陆界面
		} else {
			skip = hasGestureLock();
		}
		return skip;
	}

	private boolean isManualLogout() {
		boolean equals = false;
		// Only the exact string "true" under isExit counts as a manual logout; a missing entry
		// counts as no logout.
		if(application.getSharedInfo("isExit") != null){
			String isExit = application.getSharedInfo("isExit").get("isExit");
			equals =  "true".equals(isExit);
		}
		return equals;
	}

	private boolean hasGestureLock() {
		boolean hasLock = true;

		// A key counts as a gesture lock only if it is non-null and at least four characters long.
		// For example, a three-character key gives false and leaves mReLogin unchanged.
		String key = application.getSharedInfo("LoginGesture").get("KEY");
		if(key==null || 3>=key.length()){
			hasLock = false;
		}else{
			mReLogin = true;
		}

		return hasLock;
	}

	private void changeLay(String where) {
		switch (where) {
		case "userName":
			break;
		case "passCode":
			break;
		default:

		}
	}

	private void highlightUserNameIcon() {
		userLay.setBackgroundResource(R.drawable.soft_conner);
	}

	private void highlightPassCodeIcon() {
		userLay.setBackgroundResource(R.drawable.soft_conner_gray);
	}

	private void restoreLoginIcon() {
		userLay.setBackgroundResource(R.drawable.soft_conner);
	}

	/**
	 * Always finishes this activity after starting the gesture screen, so the login form never
	 * stays on the back stack.
	 */
	private void goMainActivity() {
		GesturePasswordActivity.start(LoginActivity.this,
				mReLogin ? AppLockEntryType.RELOGIN : AppLockEntryType.LOGIN);
		finish();
	}

	public void login(String userPhoneNum, String checkCodeStr) {

		// 保存登录信息用户的下一次重新登录
		HashMap<String, String> saveMap = new HashMap<String, String>();
		saveMap.put("userPhoneNum", userPhoneNum);
		saveMap.put("checkCodeStr", checkCodeStr);
		application.saveSharedInfo(USER_LOGIN_TEMP, saveMap);

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("deviceToken", new DeviceIdFactory(application)
		.getDeviceId());
		parameters.put("deviceType", "android");

		mService = new BackendService(this);
		mService.showProgressDialog(true).parameters(parameters)
		.callback(new BackendServiceCallback() {

			@Override
			protected void handleSuccess(Map<String, Object> response) {
				// 接口返回数据
				Map<String, String> userData = new HashMap<String, String>();
				// Each value is turned into a string by concatenation, so a null value is stored
				// as the text "null".
				for (Map.Entry<String, Object> entry : response.entrySet()) {
					userData.put(entry.getKey(), "" + entry.getValue());
				}
				// 登录成功,清除二维码图片
				try {
					// Deletes the cached QR image. Any exception is swallowed so that saveInfo
					// still runs.
					File qrImgFile = new File(
							Environment.getExternalStorageDirectory()
							+ "/QRCodeGo2/QRCodeImage.jpg");
					if (qrImgFile.exists()) {
						qrImgFile.delete();
					}
				} catch (Exception e) {
				}

				String token = userData.get("token");
				if (token != null) {
					WebUtil.ansyWebCookie(LoginActivity.this, token);
				}

				saveInfo(userData);

			}

			@Override
			protected void onFinish() {
				// NOOP
			}

			@Override
			protected void onCommonBizFailure(String desc) {
				// onFinish is empty, so the progress dialog is dismissed explicitly on these two
				// failure paths.
				mService.dismissProgressDialog();
				showTip(desc);
			}

			@Override
			protected void onNetworkFailure() {
				mService.dismissProgressDialog();
				super.onNetworkFailure();
			}

		});
		mService.login();
	}

	public void loginByPassword(String userPhoneNum, String password) {

		// 保存登录信息用户的下一次重新登录
		HashMap<String, String> saveMap = new HashMap<String, String>();
		saveMap.put("userPhoneNum", userPhoneNum);
		saveMap.put("password", Util.MD5recoding(password));
		application.saveSharedInfo(USER_LOGIN_TEMP, saveMap);
		application.saveSharedInfo(USER_LOGIN_BY_DIGEST_PASSWORD, saveMap);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("deviceToken", new DeviceIdFactory(application)
		.getDeviceId());
		parameters.put("deviceType", "android");

		mService = new BackendService(this);
		mService.showProgressDialog(true).parameters(parameters)
		.callback(new BackendServiceCallback() {

			@Override
			protected void handleSuccess(Map<String, Object> response) {
				// 接口返回数据
				Map<String, String> userData = new HashMap<String, String>();
				for (Map.Entry<String, Object> entry : response.entrySet()) {
					userData.put(entry.getKey(), "" + entry.getValue());
				}
				// 登录成功,清除二维码图片
				try {
					File qrImgFile = new File(
							Environment.getExternalStorageDirectory()
							+ "/QRCodeGo2/QRCodeImage.jpg");
					if (qrImgFile.exists()) {
						qrImgFile.delete();
					}
				} catch (Exception e) {
				}

				String token = userData.get("token");
				if (token != null) {
					WebUtil.ansyWebCookie(LoginActivity.this, token);
				}

				saveInfo(userData);

			}

			@Override
			protected void onFinish() {
				// NOOP
			}

			@Override
			protected void onCommonBizFailure(String desc) {
				showTip(desc);
				mService.dismissProgressDialog();
			}

			@Override
			protected void onNetworkFailure() {
				mService.dismissProgressDialog();
				super.onNetworkFailure();
			}

		});
		mService.loginByPassword(LoginActivity.this);
	}

	// Save user info
	private void saveInfo(final Map<String, String> userData) {
		// If the response uid matches the stored user's uid, stored data is kept and mReLogin may
		// turn true. For a new or different uid, clearAllInfo wipes everything, including the
		// gesture key. For example, a stored uid "a" with a response uid "b" clears LoginGesture,
		// so navigation uses LOGIN.
		Map<String, String> userInfo = (Map<String, String>) application
				.getSharedInfo("userInfo");
		if (userInfo != null && userData.containsKey("uid")
				&& userData.get("uid").equals(userInfo.get("uid"))) {
			// 同一用户，保留手势锁
			if (hasGestureLock()) {
				mReLogin = true;
			}
		} else {
			clearAllInfo();
		}
		application.setUserInfo(userData);
		application.saveSharedInfo("userInfo", userData);
		
		// save bound user info
		Map<String, String> boundUserInfo = new HashMap<String, String>();
		// Bound-device fields are written only when devId is present and non-empty. The returned
		// captcha is also copied into the saved login map as checkCodeStr.
		if (userData.containsKey("devId") && !userData.get("devId").isEmpty()) {
			boundUserInfo.put("isBound", "true");
			boundUserInfo.put("BoundID", userData.get("devId"));
			boundUserInfo.put("BoundName", userData.get("devName"));
			boundUserInfo.put("BoundPhone", userData.get("devPhoneNo"));
			boundUserInfo.put("GroupID", userData.get("groupId"));
			boundUserInfo.put("uid", userData.get("uid"));
			boundUserInfo.put("captcha", userData.get("captcha"));
			Map<String, String> userLoginMap = application.getSharedInfo(LoginActivity.USER_LOGIN_TEMP);
			userLoginMap.put("checkCodeStr",userData.get("captcha"));
			application.saveSharedInfo(LoginActivity.USER_LOGIN_TEMP,userLoginMap);
		}
		// phoneNo and userSource are always written, so BOUND_USER_INFO is replaced on every
		// successful login, bound or not.
		boundUserInfo.put("phoneNo", userData.get("phoneNo"));
		boundUserInfo.put("userSource", userData.get("userSource"));
		application.saveSharedInfo("BOUND_USER_INFO", boundUserInfo);
		
		// The listener removes itself on its first success so that later updates do not repeat the
		// avatar step. onFailed does nothing, so only a successful update leads on to navigation.
		application.setUpdateListener(new QRGApplication.OnUpdateListener() {

			@Override
			public void onSuccess() {
				application.setUpdateListener(null);
				saveAsyncInfo(application.getUserInfo());
			}

			@Override
			public void onFailed() {
			}

		});
		// The listener is registered before the service starts, so its first callback cannot be
		// missed.
		Intent intent = new Intent(LoginActivity.this, CheckForUpdatesService.class);
		startService(intent);
	}

	private void saveAsyncInfo(Map<String, String> userData) {
		String headIconUrl = userData.get("avatorUrl");
		new AsyncProcessor().execute(headIconUrl);
	}

	/**
	 * Removes four shared-info entries and the two cached images kept under resRoot.
	 */
	private void clearAllInfo() {
		application.cleanSharedInfo("userInfo");
		application.cleanSharedInfo("LoginGesture");
		application.cleanSharedInfo("BOUND_USER_INFO");
		application.cleanSharedInfo("skip");

		// 清除个人中心图片、设备绑定成功图片
		File headIcon = new File(resRoot + "/QRCodeGo2/HeadImage.jpg");
		File QRImage = new File(resRoot + "/QRCodeGo2/QRCodeImage.jpg");
		if (headIcon.exists()) headIcon.delete();
		if (QRImage.exists()) QRImage.delete();
	}

	/**
	 * checkUserPhone both validates the number and stores it in userPhoneNum. An invalid number
	 * only resets the lock and clickability; no request is sent.
	 */
	public void getTempPassCode() {
		if (checkUserPhone()) {
			// 通过发请求得到验证码
			String phoneNo = userPhoneNum;
			BackendService service = new BackendService(this)
			.showProgressDialog(true).silence(true);
			service.callback(new BackendServiceCallback() {

				@Override
				protected void handleSuccess(Map<String, Object> response) {
					showTip("随机密码已发送，请注意查收");
					// The resend countdown starts only after the backend confirms the send, not
					// when the control is tapped.
					countdown();
					// Posted through mHandler, which was created on the main thread with the
					// activity, so the view change happens on that thread.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							ivDelTel.setVisibility(View.GONE);
						}
					});
				}

				@Override
				protected void onCommonBizFailure(String desc) {
					showTip(desc);
				}

				@Override
				protected void onNetworkFailure() {
					Toast.makeText(LoginActivity.this,
							R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			});
			service.captcha(phoneNo);
		} else {
			mSendVerifyCodeLock = false;
			tvGetVer.setClickable(true);
		}
	}

	private void countdown() {
		mSendVerifyCodeLock = true;
		mHandler.post(mCountdown);
	}

	/**
	 * The code is checked before the phone, so both tips can appear with the phone tip last.
	 * userPhoneNum is logged after checkUserPhone has refreshed it.
	 */
	public boolean checkSubmitForm() {
		isLegalCode = checkPassCode();
		isLegalNumber = checkUserPhone();
		Util.i("*****mEditTextVerifyCode", userPhoneNum + "");
		return isLegalNumber && isLegalCode;
	}

	public boolean checkSubmitFormByAccount() {
		isLegalPassword = checkPassword();
		isLegalNumber = checkUserPhone();
		Util.i("*****mEditTextVerifyCode", userPhoneNum + "");
		return isLegalNumber && isLegalPassword;
	}

	/**
	 * isBlank also rejects whitespace-only input. A non-blank entry must be exactly
	 * VERIFY_CODE_LENGTH characters; for example, "12345" fails with the length tip.
	 */
	private boolean checkPassCode() {
		checkCodeStr = etVerCode.getText().toString();
		if (StringUtils.isBlank(checkCodeStr)) {
			showTip("验证码不能为空");
			return false;
		} else if (VERIFY_CODE_LENGTH != checkCodeStr.length()) {
			showTip("验证码长度不正确");
			return false;
		} else {
			return isLegalNumber ? true : true;
		}
	}
	/**
	 * Any non-blank password is accepted; no length or content rules apply.
	 */
	private boolean checkPassword() {
		passwordStr = etVerCode.getText().toString();
		if (StringUtils.isBlank(passwordStr)) {
			showTip("密码不能为空");
			return false;
		} else {
			return true;
		}

	}

	/**
	 * The regex accepts exactly eleven digits where the first is 1. Ten digits, or a number
	 * starting with 2, fails and shows the tip.
	 */
	private boolean checkUserPhone() {
		boolean legalNumber = false;
		userPhoneNum = etTel.getText().toString();
		// 可以用正则表达式的形式判断一下

		String regex = "^1\\d{10}$";

		Util.i("num regex check result:" + userPhoneNum.matches(regex));
		if (null != userPhoneNum && !"".equals(userPhoneNum) && userPhoneNum.matches(regex)) {
			legalNumber = true;
		} else {
			showTip("手机号码不存在");
			return false;
		}
		return legalNumber ? isLegalCode ? true : true : false;
	}

	/**
	 * Removing mCountdown stops the self-reposting timer from touching views after the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (mService != null) {
			mService.dismissProgressDialog();
		}
		mHandler.removeCallbacks(mCountdown);
		super.onDestroy();
	}

	private void showLogoutDialog() {
		IOSStyleDialog.Builder builder = new IOSStyleDialog.Builder(this);
		builder.setMessage(R.string.authentication_failure);
		builder.setRightButton(R.string.i_know, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Title and message come from optional string extras; if either is absent, the builder's
	 * default is used for it.
	 */
	private void showLoginfailureDialog() {
		IOSStyleDialog.Builder builder = new IOSStyleDialog.Builder(this);
		if (getIntent().getStringExtra("title") != null) {
			builder.setTitle(getIntent().getStringExtra("title"));
		}
		if (getIntent().getStringExtra("message") != null) {
			builder.setMessage(getIntent().getStringExtra("message"));
		}
		builder.setRightButton(R.string.i_know, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	public static void exitApp() {
		new Thread(new Runnable() {
			public void run() {
				System.exit(0);
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).start();
	}
	/**
	 * Fetches the avatar bitmap off the main thread. onPostExecute then writes it as a JPEG on the
	 * main thread and navigates on.
	 */
	class AsyncProcessor extends AsyncTask<String, Void, Map> {

		@Override
		protected Map doInBackground(String... params) {
			Map data = new HashMap();

			// 头像
			data.put("headIconBitmap",
					ImageUtil.getBitmapFromUrl((String) params[0]));

			return data;
		}

		@Override
		protected void onPostExecute(Map data) {

			// 头像
			String headIconPath = Environment.getExternalStorageDirectory()
					+ "/QRCodeGo2/HeadImage.jpg";
			Bitmap headIconBitmap = (Bitmap) data.get("headIconBitmap");
			ImageUtil.saveJpegBitmap(headIconBitmap, headIconPath);

			// Navigation follows the save call whatever the download returned, so login completes
			// even without an avatar.
			goMainActivity();
		}
	}

	/**
	 * 手机号码输入框监听
	 */
	private class myTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The delete icon shows only while the phone field has text.
			if (s.length() == 0) {
				ivDelTel.setVisibility(View.GONE);
			} else {
				ivDelTel.setVisibility(View.VISIBLE);
			}
		}
	}

}
