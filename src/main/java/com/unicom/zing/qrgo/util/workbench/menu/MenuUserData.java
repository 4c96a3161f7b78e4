/*
 * Reads a user value by key from the "BOUND_USER_INFO" shared info, and falls back to "userInfo"
 * when the first value is null, empty or only whitespace.
 */
package com.unicom.zing.qrgo.util.workbench.menu;

import com.unicom.zing.qrgo.QRGApplication;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MenuUserData {

	public static String getData(String key) {
		QRGApplication application = QRGApplication.getSelf();
		Map<String, String> dataMap1 = application.getSharedInfo("BOUND_USER_INFO");
		Map<String, String> dataMap2 = application.getSharedInfo("userInfo");
		String data = dataMap1.get(key);
		
		if (StringUtils.isBlank(data)) {
			data = dataMap2.get(key);
		}
		
		return data;
	}
}
