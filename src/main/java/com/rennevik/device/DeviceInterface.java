package com.rennevik.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.rennevik.message.CommunicationData;

/**
 * The link to the reader that RennevikJniReader sends the native library's frames over.
 */
public interface DeviceInterface {
	/**
	 * 17 for the Bluetooth link.
	 */
	int GetDeviceType();

	boolean isConnected();

	/**
	 * The Bluetooth link reads only device; context and reader are not used there.
	 */
	boolean OpenDevice(Context context, RennevikJniReader reader, BluetoothDevice device);

	/** Sends data[offset, offset + length) and returns the reader's reply frame (result = its length, 0 if none). */
	CommunicationData SendDataRecviceData(byte[] data, int offset, int length);

	void DisconnectDevice();
}
