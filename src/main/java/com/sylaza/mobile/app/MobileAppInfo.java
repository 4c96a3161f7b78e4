/*
 * Serves details of the running application through one cached instance, reading each value fresh
 * from its ApplicationInfo. getInstance keeps that instance while callers share the same
 * application context and builds a new one otherwise; getSdcardPath needs no instance.
 */
package com.sylaza.mobile.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;

/**
 * 应用信息：名称、进程名、安装包
 */
public class MobileAppInfo {
	private static MobileAppInfo instance;
	private final Context context;

	private MobileAppInfo(Context context) {
		// Only the application context is kept, so the shared instance holds no reference to the
		// Activity or Service that created it.
		this.context = context.getApplicationContext();
	}

	public static synchronized MobileAppInfo getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new MobileAppInfo(context);
		}
		return instance;
	}

	/**
	 * 应用名称(清单中的label)
	 */
	public String getAppName() {
		ApplicationInfo info = context.getApplicationInfo();
		return context.getPackageManager().getApplicationLabel(info).toString();
	}

	/**
	 * 应用所在进程名
	 */
	public String getProcessName() {
		return context.getApplicationInfo().processName;
	}

	/**
	 * 已安装的本应用安装包
	 */
	public File getApk() {
		return new File(context.getApplicationInfo().sourceDir);
	}

	/**
	 * SD卡根目录
	 */
	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
