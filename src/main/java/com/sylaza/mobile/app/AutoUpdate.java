/*
 * Asks whether to update, then downloads a new APK and hands it to the system installer. The
 * constructor stores the activity and reads the app and process names. update() shows the prompt,
 * and its OK button calls executeUpdate(). That opens a progress dialog and runs downloadAPK() on
 * a MobileThread. Download callbacks write the shared fileSize, downloadSize and lastProgress
 * fields and post codes to the handler, which moves the progress bar on the thread that built this
 * object. Subclasses decide whether an APK already on the sdcard is current (checkApkVersion) and
 * record the new version (storeApkVersion).
 */
package com.sylaza.mobile.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.Gravity;

import com.sylaza.mobile.common.MobileThread;
import com.sylaza.mobile.frame.config.MobileConfig;
import com.sylaza.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.sylaza.mobile.ui.helper.HintHelper;
import com.sylaza.mobile.util.Messages;
import com.sylaza.mobile.util.http.HttpTool;

import java.io.File;
import java.util.List;

/**
 * 在线更新工具类
 */
public abstract class AutoUpdate {
	private Activity context;
	private SimpleProgressDialog progressDialog;
	/**
	 * downloadSize adds up the byte counts from each callback; lastProgress keeps the last whole
	 * percent already posted, so the handler gets one message per percent step rather than one per
	 * chunk.
	 */
	private int downloadSize = 0, fileSize, lastProgress = 0;
	private String appName;
	private String processName;

	/**
	 * Message codes: 0 sets the bar maximum to fileSize and shows the current size, 1 only updates
	 * the progress, and -1 shows the "error" string from the message data as a tip.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					progressDialog.getProgressDialog().setMax(fileSize);
					progressDialog.getProgressDialog().setProgress(
							downloadSize);
					break;
				case 1:
					progressDialog.getProgressDialog().setProgress(
							downloadSize);
					break;
				case -1:
					String error = msg.getData().getString("error");
					HintHelper.tip(context, error);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	public AutoUpdate(Activity context) {
		this.context = context;
		// appName builds the APK file name in both downloadAPK() and installAPK(); processName is
		// the name killProcess() matches against.
		appName = MobileAppInfo.getInstance(this.context).getAppName();
		processName = MobileAppInfo.getInstance(this.context).getProcessName();
	}

	/**
	 * 更新入口：弹出提示是否更新、确认后下载更新
	 */
	public void update() {
		MobileConfig config = MobileConfig.getInstance();
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(Messages.UPDATE_APK);
		dialog.setMessage(Messages.FOUND_NEW_VERSION);
		dialog.setCancelable(false);
		// 确认按钮
		dialog.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						executeUpdate();
					}
				});
		// 非强制更新
		if (!config.isForceUpdate()) {
			// 消极按钮
			dialog.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Only offered when the update is not forced; cancelling closes the
							// activity through finish().
							finish();
						}
					});
		}
		dialog.create();
		dialog.show();
	}

	/**
	 * 下载逻辑
	 */
	private void executeUpdate() {
		// The dialog is built here, before the worker starts, because the download callbacks and
		// the cached-file path dismiss it.
		createProgressDialog();
		new MobileThread(AutoUpdate.class.toString()) {
			@Override
			protected void execute() throws Exception {
				if (!downloadAPK()) {
					finish();
				}
			}

			@Override
			protected void error(Exception e) {
				// Exceptions thrown from downloadAPK(), including the missing-URL case, reach the
				// user only as an alert with the exception message.
				HintHelper.alert(context, e.getMessage());
			}
		}.start();
	}

	/**
	 * 进度条对话框
	 */
	private void createProgressDialog() {
		progressDialog = new SimpleProgressDialog(context);
		progressDialog.setTitle(Messages.DOWNLOAD_RES);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.getProgressDialog().getWindow()
				.setGravity(Gravity.CENTER);
		progressDialog.build().show();
	}

	/**
	 * 发送下载消息
	 * 
	 * @param h 处理器
	 * @param flag 消息码
	 */
	private void sendMsg(Handler h, int flag) {
		h.sendEmptyMessage(flag);
	}

	/**
	 * 下载逻辑
	 * 
	 * @return 下载是否结束
	 * @throws Exception 异常
	 */
	private boolean downloadAPK() throws Exception {
		String updateUrl = MobileConfig.getInstance().getUpdateUrl();
		if (updateUrl == null) {
			throw new RuntimeException(Messages.UPDATE_CONFIG_URL);
		}
		String fileName = MobileAppInfo.getSdcardPath() + File.separator
				+ appName + ".apk";
		File file = new File(fileName);
		// An APK left on the sdcard is installed only if the subclass check accepts it; otherwise
		// the download writes the same path again.
		if (file.exists() && checkApkVersion()) {
			progressDialog.getProgressDialog().dismiss();
			installAPK();
			this.killProcess();
		} else {
			// The value 5000 is passed to HttpTool as given, together with a callback object that
			// drives the progress bar.
			HttpTool.httpDownload(updateUrl, fileName, 5000,
					new HttpTool.DownloadOper() {
						@Override
						public void startDownload(int fileSize) {
							AutoUpdate.this.fileSize = fileSize;
							sendMsg(handler, 0);
						}
						@Override
						public void downloading(int fileSize, int count) {
							downloadSize += count;
							// The value is an integer percent; for example, 51200 of 102400 bytes
							// gives 50, and message 1 plus a 30 ms pause happen only when this
							// differs from lastProgress.
							int result = downloadSize * 100 / fileSize;
							if (lastProgress != result) {
								sendMsg(handler, 1);
								lastProgress = result;
								try {
									Thread.sleep(30);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						@Override
						public void endDownload(boolean flag, String response) {
							// The dialog closes whether or not the download succeeded; install,
							// version storage and process kill happen only when flag is true.
							progressDialog.getProgressDialog().dismiss();
							if (flag) {
								HintHelper.tip(context,Messages.INSTALL_APK);
								installAPK();
								storeApkVersion();
								killProcess();
							}
						}
					});
		}
		return true;
	}

	private void killProcess() {
		// Goes through the running processes and kills every one whose name equals the stored
		// processName.
		ActivityManager activityMan = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> process = activityMan.getRunningAppProcesses();
		int len = process.size();
		for (int i = 0; i < len; i++) {
			if (process.get(i).processName.equals(processName)) {
				Process.killProcess(process.get(i).pid);
			}
		}
	}

	private void installAPK() {
		String fileName = MobileAppInfo.getSdcardPath() + File.separator
				+ appName + ".apk";
		// ACTION_VIEW with the package-archive MIME type passes the file URI to whatever activity
		// handles APK installs.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	/**
	 * 中断当前线程并结束Activity
	 */
	public void finish(){
		// This interrupts whichever thread calls it, which is the UI thread when the cancel button
		// is used.
		Thread.currentThread().interrupt();
		context.finish();
	}

	// ================抽象方法=================
	
	/**
	 * APK版本检测
	 * @return 检测状态
	 * @throws Exception 异常
	 */
	public abstract boolean checkApkVersion() throws Exception;
	
	/**
	 * 保存APK版本信息
	 */
	public abstract void storeApkVersion();
}
