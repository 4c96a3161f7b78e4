/*
 * Copies a backend bind result into stored user data, so later reads of the developer id see the
 * new developer.
 */
package com.unicom.zing.qrgo.activities.developer;

import com.unicom.zing.qrgo.util.MapUtils;
import com.unicom.zing.qrgo.util.UserDataWriter;

import java.util.Map;

public class BindDeveloperHelper {

	public static void rebindDeveloper(Map newDevInfo){
		String devId = MapUtils.getStr(newDevInfo, "devId");
		String devName = MapUtils.getStr(newDevInfo, "devName");
		String devPhoneNo = MapUtils.getStr(newDevInfo, "devPhoneNo");
		String gpId = MapUtils.getStr(newDevInfo, "groupId");
		// Stores the whole map as user info, then the developer fields, then resets the hall SMS
		// config.
		UserDataWriter.userInfo(newDevInfo);
		UserDataWriter.developerInfo(devId, devName, devPhoneNo, gpId);
		UserDataWriter.resetHallSmsConfig();
	}
}
