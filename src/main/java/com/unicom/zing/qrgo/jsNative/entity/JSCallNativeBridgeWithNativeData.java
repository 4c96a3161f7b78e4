/*
 * Extends the bridge with JavaScript getters that return values from a string map the activity
 * supplies through setLocalData. Each getter reads through MapUtils.getStrDefault, under a fixed
 * key or, for getLocal, a key the page chooses. A no-argument scanBarcode is also added, and it
 * opens the scanner itself.
 */
package com.unicom.zing.qrgo.jsNative.entity;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.unicom.zing.qrgo.activities.qrscanner.CaptureActivity;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.jsNative.handler.JSCallNativeHandler;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.MapUtils;

import java.util.Map;

/**
 * JSCallNativeBridgeWithNativeData
 */
public class JSCallNativeBridgeWithNativeData extends JSCallNativeBridge {

	/**
	 * Stays null until setLocalData runs, so getters called earlier read from a null map.
	 */
	protected Map<String, String> localData;
	private final Context mContext;

	public JSCallNativeBridgeWithNativeData(AGXBWebViewActivity inActivity, JSCallNativeHandler inHandler) {
		super(inActivity, inHandler);
		mContext = inActivity;
	}

	public void setLocalData(Map<String, String> localData) {
		// A null map is logged but still stored, replacing any earlier map.
		if (localData == null) {
			LogUtil.e("JSCallNativeBridgeWithNativeData: local data is empty");
		}
		this.localData = localData;
	}

	/*************************** 本地存储 *********************************/

	@JavascriptInterface
	public String uid() {
		return MapUtils.getStrDefault(localData, "uid");
	}

	@JavascriptInterface
	public String phoneNo() {
		return MapUtils.getStrDefault(localData, "userPhoneNum");
	}

	@JavascriptInterface
	public String captcha() {
		return MapUtils.getStrDefault(localData, "checkCodeStr");
	}

	@JavascriptInterface
	public String devId() {
		return MapUtils.getStrDefault(localData, "devId");
	}

	@JavascriptInterface
	public String devName() {
		return MapUtils.getStrDefault(localData, "devName");
	}

	@JavascriptInterface
	public String devPhoneNo() {
		return MapUtils.getStrDefault(localData, "devPhoneNo");
	}

	@JavascriptInterface
	public String groupId() {
		return MapUtils.getStrDefault(localData, "groupId");
	}

	@JavascriptInterface
	public String getLocal(String key) {
		return MapUtils.getStrDefault(localData, key);
	}

	/**
	 * Overload of the inherited scanBarcode(String); this one starts CaptureActivity directly
	 * instead of delegating to the activity.
	 */
	@JavascriptInterface
	public void scanBarcode() {
		Intent intent = new Intent(mContext, CaptureActivity.class);
		mContext.startActivity(intent);
	}
}
