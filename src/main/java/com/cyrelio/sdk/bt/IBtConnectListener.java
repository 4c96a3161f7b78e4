package com.cyrelio.sdk.bt;

import android.bluetooth.BluetoothSocket;

/** Told the socket of a connection made outside the client; null = it failed. */
public interface IBtConnectListener {
	void connectedBt(BluetoothSocket socket);
}
