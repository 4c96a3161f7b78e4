/*
 * Logs the user out: location tracking stops at once, then an empty parameter map is posted to the
 * backend logout endpoint. The success handler is the only callback overridden here, so clearing
 * the bound user info, marking the app as exited, closing tracked activities and opening the login
 * screen all wait for the backend's success.
 */
package com.unicom.zing.qrgo.util;

import android.app.Activity;
import android.content.Intent;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.activities.login.LoginActivity;
import com.unicom.zing.qrgo.util.location.LocationTool;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.HashMap;
import java.util.Map;

public class Logout {

	private static final String LOG_TAG = Logout.class.getSimpleName();

	public static void logout(boolean showDialog) {
		final Activity currentActivity = ActivityUtil.getCurrentActivity();
		LocationTool.getInstans(currentActivity).stopLocation();
		BackendService logoutService = new BackendService(currentActivity);
		logoutService.logTag(LOG_TAG);
		Map<String, String> parameters = new HashMap<String, String>();
		logoutService.parameters(parameters);
		logoutService.callback(new BackendServiceCallback() {
			@Override
			protected void handleSuccess(Map<String, Object> resultEntity) {
				// 清除本地敏感数据
				cleanLocalData(currentActivity);

				// currentActivity was captured before exitAll and still serves as the context for
				// starting the login screen.
				ActivityUtil.exitAll();

				Intent intent = new Intent(currentActivity, LoginActivity.class);
				// The show_logout extra is set only on request; the no-argument overload never
				// sets it.
				if (showDialog) {
					intent.putExtra("show_logout", true);
				}
				currentActivity.startActivity(intent);
			}
		});
		logoutService.post("user-server/logout");
	}

	public static void logout() {
		logout(false);
	}

	/**
	 * Removes the stored bound user info and saves an isExit map holding "true".
	 */
	private static void cleanLocalData(Activity currentActivity) {
		QRGApplication app = (QRGApplication) currentActivity.getApplication();
		app.cleanSharedInfo("BOUND_USER_INFO");
		Map<String, String> exitParams = new HashMap<String, String>();
		exitParams.put("isExit", "true");
		app.saveSharedInfo("isExit", exitParams);
	}

}
