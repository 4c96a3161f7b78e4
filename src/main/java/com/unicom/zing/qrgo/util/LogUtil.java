/*
 * Thin wrappers over android.util.Log at each level: one-argument versions tag the entry with the
 * calling class's fully qualified name, two-argument versions use the given tag. A null message is
 * first reported under the tag "error" and then logged as an empty string, so Log never receives
 * null.
 */
package com.unicom.zing.qrgo.util;

import android.util.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * 日志工具类
 *
 */
public class LogUtil {
	
	public static void v(String msg) {
		if (msg == null) {
			Log.e("error", "log content is null");
		}
		String tag = getCallerClassName();
		Log.v(tag, StringUtils.defaultString(msg));
	}

	public static void v(String tag, String msg) {
		if (msg == null) {
			Log.e("error", "log content is null");
		}
		Log.v(tag, StringUtils.defaultString(msg));
	}
	
	public static void d(String msg) {
		if (msg == null) {
			Log.e("error", "log content is null");
		}
		String tag = getCallerClassName();
		Log.d(tag, StringUtils.defaultString(msg));
	}

	public static void d(String tag, String msg) {
		if (msg == null) {
			Log.e("error", "log content is null");
		}
		Log.d(tag, StringUtils.defaultString(msg));
	}
	
	public static void i(String msg) {
		if (msg == null) {
			Log.e("error", "log content is null");
		}
		String tag = getCallerClassName();
		Log.i(tag, StringUtils.defaultString(msg));
	}

	public static void i(String tag, String msg) {
		if (msg == null) {
			Log.e("error", "log content is null");
		}
		Log.i(tag, StringUtils.defaultString(msg));
	}
	
	public static void w(String msg) {
		if (msg == null) {
			Log.e("error", "log content is null");
		}
		String tag = getCallerClassName();
		Log.w(tag, StringUtils.defaultString(msg));
	}

	public static void w(String tag, String msg) {
		if (msg == null) {
			Log.e("error", "log content is null");
		}
		Log.w(tag, StringUtils.defaultString(msg));
	}
	
	public static void e(String msg) {
		if (msg == null) {
			Log.e("error", "log content is null");
		}
		String tag = getCallerClassName();
		Log.e(tag, StringUtils.defaultString(msg));
	}

	public static void e(String tag, String msg) {
		if (msg == null) {
			Log.e("error", "log content is null");
		}
		Log.e(tag, StringUtils.defaultString(msg));
	}
	
	/**
	 * Index 4 steps past the stack-trace frames, this helper and the one-argument wrapper to reach
	 * the wrapper's caller, so it is right only when called directly from those wrappers; any
	 * extra call layer shifts the reported class.
	 */
	private static String getCallerClassName() {
		return Thread.currentThread().getStackTrace()[4].getClassName();
	}

}
