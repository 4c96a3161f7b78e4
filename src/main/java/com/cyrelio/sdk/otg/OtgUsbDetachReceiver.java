/*
 * Broadcast receiver that calls the client's disconnectOtg on a USB detach broadcast and ignores
 * other actions.
 */
package com.cyrelio.sdk.otg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

/** Closes the link when the reader is unplugged. */
class OtgUsbDetachReceiver extends BroadcastReceiver {
	private final OtgReadClient client;

	OtgUsbDetachReceiver(OtgReadClient client) {
		this.client = client;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Matches on the action alone; the detached device carried in the intent is not looked at.
		if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
			client.disconnectOtg();
		}
	}
}
