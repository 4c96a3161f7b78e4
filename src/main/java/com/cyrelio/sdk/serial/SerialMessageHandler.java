package com.cyrelio.sdk.serial;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrelio.sdk.serial.update.UpdateArmHelper;

/**
 * Gets the firmware check's messages: a downloaded file is sent to the reader by an UpdateTask,
 * everything else goes on to the caller's handler.
 */
class SerialMessageHandler extends Handler {
	private final SerialReadClient client;

	SerialMessageHandler(SerialReadClient client) {
		// The main looper, so UpdateTask is created and started on the main thread.
		super(Looper.getMainLooper());
		this.client = client;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == UpdateArmHelper.MSG_DOWNLOADED) {
			new UpdateTask(client, client.readUpdateFile((String) msg.obj)).execute();
		} else if (client.callbackHandler != null) {
			// A message in dispatch cannot be sent again, so its fields are copied into a new one.
			client.callbackHandler.sendMessage(Message.obtain(client.callbackHandler, msg.what, msg.arg1, msg.arg2, msg.obj));
		}
	}
}
