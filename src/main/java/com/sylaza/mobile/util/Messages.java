/*
 * Fixed texts for the update flow: dialog title, update prompt, download and install notices, and
 * a warning for a missing address.
 */
package com.sylaza.mobile.util;

/**
 * 界面提示文字
 */
public final class Messages {
	public static final String UPDATE_APK = "软件更新";
	public static final String FOUND_NEW_VERSION = "发现新版本，是否更新？";
	public static final String DOWNLOAD_RES = "正在下载";
	public static final String UPDATE_CONFIG_URL = "没有配置更新地址";
	public static final String INSTALL_APK = "下载完成，开始安装";

}
