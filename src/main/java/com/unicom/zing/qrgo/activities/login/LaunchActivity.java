/*
 * Shows a splash layout and starts InternetService. After one second it opens the welcome pages on
 * the first launch for the current welcome-page version, and the login screen otherwise.
 */
package com.unicom.zing.qrgo.activities.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.services.InternetService;
import com.unicom.zing.qrgo.util.Config;

public class LaunchActivity extends BaseActivity {

	private int mSplashTimeInMillis = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aty_launcher);

		Intent mIntent = new Intent(this,InternetService.class);
		startService(mIntent);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences setting = getSharedPreferences(
						"welcomePage", MODE_PRIVATE);

				String welcomePageKey = Config.getStr("WelcomePageVersion");
				// The flag is keyed by WelcomePageVersion, so a new value shows the welcome pages
				// once more. The flag is set to false as soon as they are chosen.
				Boolean user_first = setting.getBoolean("welcomePageKey-"
						+ welcomePageKey, true);//第一次进入显示引导页，否则进入登录页

				SharedPreferences share = getSharedPreferences("versionCodeFile", MODE_PRIVATE);
				int newUserFlag = share.getInt("versionCode", 0);
				Intent intent;

				if (user_first) {//第一次
					// versionCode is written only while it is still 0. The value 1 marks a first
					// run that saw the welcome pages, and 2 marks one that went straight to login.
					if(newUserFlag == 0) share.edit().putInt("versionCode",1).commit();
					setting.edit().putBoolean("welcomePageKey-" + welcomePageKey, false).commit();
					intent = new Intent(LaunchActivity.this, WelcomePageActivity.class);
				}
				else{
					if(newUserFlag == 0) share.edit().putInt("versionCode", 2).commit();
					intent = new Intent(LaunchActivity.this, LoginActivity.class);
				}
				startActivity(intent);
				finish();
			}

		}, mSplashTimeInMillis);
	}
}
