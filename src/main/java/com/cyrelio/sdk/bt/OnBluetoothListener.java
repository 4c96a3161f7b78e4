/*
 * Told whether a Bluetooth connect worked, and when the link drops.
 */
package com.cyrelio.sdk.bt;

public interface OnBluetoothListener {
	void connectResult(boolean isConnect);

	void connectionLost();
}
