/*
 * Builds app directory paths under the external files directory, or under internal files when that
 * is unavailable; getInstance creates a fresh object on each call.
 */
package com.sylaza.mobile.util;

import android.content.Context;

import java.io.File;

/**
 * 应用目录工具
 */
public class DirectionUtil {
	private final File root;

	private DirectionUtil(Context context) {
		File external = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is not available.
		root = external != null ? external : context.getFilesDir();
	}

	public static DirectionUtil getInstance(Context context) {
		return new DirectionUtil(context);
	}

	/**
	 * 录音目录
	 * 
	 * @param create 不存在时是否创建
	 */
	public String getAudioDirection(boolean create) {
		File dir = new File(root, "audio");
		if (create) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
