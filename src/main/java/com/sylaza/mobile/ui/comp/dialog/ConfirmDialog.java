/*
 * Subclasses supply okEvent(), which runs from the positive button; the negative button has no
 * listener, so it only closes the dialog.
 */
package com.sylaza.mobile.ui.comp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框：确定时执行okEvent()，取消时关闭
 */
public abstract class ConfirmDialog {
	private final AlertDialog.Builder builder;

	public ConfirmDialog(Context context, String title, String message) {
		builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						okEvent();
					}
				}).setNegativeButton(android.R.string.cancel, null);
	}

	protected abstract void okEvent();

	public void show() {
		// Each call creates and shows a new dialog from the same builder.
		builder.show();
	}
}
