/*
 * Wraps one ProgressDialog that the back key cannot dismiss; build() and getProgressDialog()
 * return the same instance, so showing and dismissing it is left to the caller.
 */
package com.sylaza.mobile.ui.build.dialog.progressdialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 进度条对话框构建器
 */
public class SimpleProgressDialog {
	private final ProgressDialog progressDialog;

	public SimpleProgressDialog(Activity activity) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
	}

	public void setTitle(String title) {
		progressDialog.setTitle(title);
	}

	public void setProgressStyle(int style) {
		progressDialog.setProgressStyle(style);
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public ProgressDialog build() {
		return progressDialog;
	}
}
