/*
 * Builds URLs into the Mashgo web portal from the signed-in user's stored details: a login URL
 * carrying the target page, the user's source and security parameters as JSON, and a home-page URL
 * keyed by the user's uid.
 */
package com.unicom.zing.qrgo.util;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.web.BackendService;

import java.util.HashMap;
import java.util.Map;

public class MashgoLoginUtils {
	private static final String LOG_TAG = MashgoLoginUtils.class.getSimpleName();
	
	//登录页
	private static final String MASHGO_APPLOGIN_URL = QRGApplication.MASHGO_LOGIN_URL_PREFIX + QRGApplication.MASHGO_LOGIN_URL_SUFFIX;
	
	//移客通首页
	private static final String MASHTO_PORTAL_PREFIX = QRGApplication.PORTAL_PREFIX + "mashgo-portal/o2m/unifiedEnter?uid=";
	
	/**
	 * 根据目标请求的路径获得带有移客通登录信息的完整请求路径
	 * @param targetContextRoot 所需跳转到的路径，请注意其不能带有http://及正斜杠(/)打头
	 * @param activity 当前界面
	 * @return 登录请求
	 */
	public static String buildLoginUrl(String targetContextRoot, Activity activity) {
		Map<String, String> userInfo = QRGApplication.getSelf().getUserInfo();
		HashMap<String, String> parameters = new HashMap<String, String>();
		// targetContextRoot is appended directly to the login prefix, which is why it must not
		// carry its own scheme or leading slash.
		parameters.put("target", QRGApplication.MASHGO_LOGIN_URL_PREFIX + targetContextRoot);
		parameters.put("source", userInfo.get("userSource"));
		BackendService backendService = new BackendService(activity);
		backendService.logTag(LOG_TAG);
		// BackendService is used here only to add its security parameters to the map; no request
		// is posted, and the serialized JSON is appended unencoded to the login URL.
		backendService.parameters(parameters).addSecurityParameters();
		String json = JSON.toJSONString(backendService.getParameters());
		return MASHGO_APPLOGIN_URL + json;
	}
	
	/**
	 * 获得移客通的首页地址
	 * @return 移客通的首页地址
	 */
	public static String getHomePageUrl() {
		Map<String, String> userInfo = QRGApplication.getSelf().getSharedInfo("userInfo");
		String uid = userInfo.get("uid");
		String extraString = "&from=aidApp";
		// A missing uid becomes the text "null" in the URL, and the &from=aidApp suffix is
		// appended in every case.
		return MASHTO_PORTAL_PREFIX + uid + extraString;
	}
}
