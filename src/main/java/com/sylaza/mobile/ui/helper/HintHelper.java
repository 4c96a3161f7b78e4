/*
 * Posts each toast or alert to the activity's UI thread with runOnUiThread, so callers on worker
 * threads can use these methods.
 */
package com.sylaza.mobile.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

/**
 * 提示工具：短提示与提示框，可在任意线程调用
 */
public final class HintHelper {

	/**
	 * 短提示(Toast)
	 */
	public static void tip(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 短提示，内容取自字符串资源
	 */
	public static void tip(Activity activity, int resId) {
		// The resource text is looked up on the calling thread, before posting.
		tip(activity, activity.getString(resId));
	}

	/**
	 * 提示框，点确定关闭
	 */
	public static void alert(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked when the posted code runs, since the activity may have begun finishing
				// in between; in that case no dialog is shown.
				if (!activity.isFinishing()) {
					new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg)
							.setPositiveButton(android.R.string.ok, null).show();
				}
			}
		});
	}
}
