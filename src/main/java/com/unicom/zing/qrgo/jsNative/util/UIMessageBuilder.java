/*
 * Builds Message objects carrying a what code and an optional Bundle; the one-argument form
 * attaches no data.
 */
package com.unicom.zing.qrgo.jsNative.util;

import android.os.Bundle;
import android.os.Message;

public class UIMessageBuilder {
	
	public static Message getNewMessage(int what, Bundle data) {
		Message msg = new Message();
		if (data != null)
			msg.setData(data);
		msg.what = what;
		return msg;
	}
	
	public static Message getNewMessage(int what) {
		return getNewMessage(what, null);
	}
}
