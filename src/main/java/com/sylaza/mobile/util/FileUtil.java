/*
 * Deletes a file by path only when it exists; the result of delete() is not reported.
 */
package com.sylaza.mobile.util;

import java.io.File;

/**
 * 文件工具
 */
public final class FileUtil {

	/**
	 * 删除文件，文件不存在时不做任何事
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
