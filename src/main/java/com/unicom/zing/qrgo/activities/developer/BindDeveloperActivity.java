/*
 * Presents a screen for choosing and binding a developer, opened either right after login or from
 * another screen. On creation, a login-launched instance that was skipped before or already has a
 * developer id moves straight on; otherwise the view is set up and a developer list fragment,
 * chosen by user source, is shown. The fragment calls bindDeveloper, which sends the chosen id,
 * any captcha and the current developer id to the backend. On success the new info is stored, a
 * refresh event is posted and gotoNextActivity runs, which opens the main screen or sets a result,
 * then finishes.
 */
package com.unicom.zing.qrgo.activities.developer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.work.IndexActivity;
import com.unicom.zing.qrgo.entities.developer.Developer;
import com.unicom.zing.qrgo.eventBusMessage.RefreshWorkUIMessage;
import com.unicom.zing.qrgo.fragments.developer.DeveloperExpListFragment;
import com.unicom.zing.qrgo.fragments.developer.DeveloperListFragment;
import com.unicom.zing.qrgo.util.UserDataReader;
import com.unicom.zing.qrgo.util.UserDataWriter;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 绑定发展人
 */
public class BindDeveloperActivity extends BaseActivity {

	/** 登录后绑定发展人*/
	private static final String EXTRA_KEY_FROM_LOGIN = "fromLogin";
	/** 是否从登录后绑定发展人*/
	private boolean mFromLogin = false;
	/** 是否成功绑定过发展人*/
	private boolean mBound = false;

	/** 打开绑定发展人界面*/
	public static void start(Activity fromActivity, boolean isFromLogin) {
		Intent intent = new Intent(fromActivity, BindDeveloperActivity.class);
		// Read back in onCreate, where a missing extra means false.
		intent.putExtra(EXTRA_KEY_FROM_LOGIN, isFromLogin);
		fromActivity.startActivity(intent);
	}

	/** 为绑定关系而被动打开新Activity*/
	public static void startForBinding(Activity fromActivity) {
		// Without the extra mFromLogin stays false, so back is shown, skip is hidden and a result
		// goes back to the caller.
		Intent intent = new Intent(fromActivity, BindDeveloperActivity.class);
		fromActivity.startActivity(intent);

	}

	/**
	 * 登录后已选择跳过或已有发展人的情况下，不用再选择发展人
	 * @return 是否应该跳过绑定发展人
	 */
	public boolean isSkipRequired(boolean fromLogin){
		// Skipping can happen only when launched from login; opened from elsewhere, the screen
		// always shows.
		return fromLogin && (UserDataReader.skipBindingDeveloper() || StringUtils.isNotBlank(UserDataReader.developerId()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_developer);

		mFromLogin = getIntent().getBooleanExtra(EXTRA_KEY_FROM_LOGIN, false);

		if(isSkipRequired(mFromLogin)){
			// Finishes before initView, so developerFragment stays null on this path.
			gotoNextActivity();
		}else{
			initView();
		}
	}

	private Fragment developerFragment;

	private void initView() {

		TextView title = (TextView) findViewById(R.id.title);
		if(mFromLogin){
			title.setText("绑定发展人");
		}

		ImageView goBack = (ImageView)findViewById(R.id.goBack);
		goBack.setVisibility(mFromLogin ? View.GONE : View.VISIBLE);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button skip = (Button) findViewById(R.id.skip);
		// Skip is visible only from login, the opposite of the back button.
		skip.setVisibility(!mFromLogin ? View.GONE : View.VISIBLE);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBindingDeveloperSkipped();
			}
		});

		// Only the user source "dev" gets the flat list; any other value, including null, gets the
		// expandable list, since equals is called on the literal.
		developerFragment = "dev".equals(UserDataReader.userSource()) ? new DeveloperListFragment() : new DeveloperExpListFragment();
		getFragmentManager().beginTransaction().replace(R.id.developerListFragment, developerFragment).commit();
	}


	public void onDeveloperBound(){
		mBound = true;
		gotoNextActivity();
	}

	private void onBindingDeveloperSkipped(){
		// Persisted so that a later login-launched instance passes isSkipRequired and moves on at
		// once.
		UserDataWriter.skipBindingDeveloper(this, true);
		gotoNextActivity();
	}

	private void gotoNextActivity(){
		// From login the main screen opens; otherwise the result is RESULT_OK (-1) after a
		// successful binding, else RESULT_CANCELED (0).
		if(mFromLogin){
			// 到主界面
			Intent intent = new Intent(this, IndexActivity.class);
			startActivity(intent);
		}else{
			// 返回来源界面
			setResult(mBound ? -1 : 0, getIntent());
		}
		// 关闭本界面
		finish();
	}

	public void bindDeveloper(Developer developerChecked){
		// A null captcha makes a failure show a generic tip rather than writing into a tips view.
		bindDeveloper(developerChecked, null, null);
	}

	public void bindDeveloper(Developer developerChecked, final String captcha, final TextView captchaTips){
		BackendService service = new BackendService(this);
		HashMap<String, String> parameters = new HashMap<>();
		if(StringUtils.isNotBlank(captcha)){
			parameters.put("captcha", captcha);
		}
		parameters.put("targetDevId", developerChecked.getId());

		String developerId = UserDataReader.developerId();

		// oriDevId is sent only when a developer is already bound, as when rebinding.
		if(StringUtils.isNotBlank(developerId)){
			parameters.put("oriDevId", developerId);
		}

		service.parameters(parameters)
				.callback(new BackendServiceCallback() {
					@Override
					protected void handleSuccess(Map<String, Object> result) {
						// Stores the new info before onDeveloperBound, which finishes this
						// activity.
						BindDeveloperHelper.rebindDeveloper(result);
						//更新绑定的用户信息
						showTip("绑定成功");
						onDeveloperBound();
						EventBus.getDefault().post(new RefreshWorkUIMessage());
					}

					@Override
					protected void onCommonBizFailure(String msg) {
						// With a non-null captcha, captchaTips must also be non-null; it shows the
						// server message in red.
						if(captcha == null){
							showTip("绑定失败");
						}else{
							captchaTips.setText(msg);
							captchaTips.setTextColor(getResources().getColor(R.color.red_ff0000));
						}
					}
				});
		service.get("user-server/dev/bind");
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Only BindAnyDeveloperActivity opens with the slide-up animation.
		if (BindAnyDeveloperActivity.class.getName().equals(intent.getComponent().getClassName())) {
			overridePendingTransition(R.anim.solid_up_in, 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
