package com.cyrelio.sdk.utils;

import com.unicom.zing.qrgo.util.LogUtil;

/** The SDK's log calls, handed on to the app's LogUtil; the level argument is not used there. */
public final class LogUtils {
	private static final String TAG = "KaerSdk";

	public static void i(String msg) {
		LogUtil.i(TAG, msg);
	}

	public static void i(String msg, int level) {
		LogUtil.i(TAG, msg);
	}

	public static void e(String msg) {
		LogUtil.e(TAG, msg);
	}

	public static void e(String msg, int level) {
		LogUtil.e(TAG, msg);
	}

	/**
	 * The caller's tag is used, not KaerSdk.
	 */
	public static void d(String tag, String msg, int level) {
		LogUtil.d(tag, msg);
	}
}
