/*
 * Makes one outgoing RFCOMM connection to a chosen device for the owning BT object. The
 * constructor tries to create the socket, and run() retries creation if that failed, stops
 * discovery, then blocks in connect(). On success it marks the owner connected, notifies
 * BtReaderClient, clears owner.connectThread under the owner's lock and passes the socket to
 * owner.connected(). cancel() closes the socket from another thread, which makes a blocked
 * connect() throw.
 */
package com.brisara.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brisara.client.BtReaderClient;

import java.io.IOException;
import java.util.UUID;

class ConnectThread extends Thread
{
	private BluetoothSocket socket;
	private final BluetoothDevice device;
	final BT owner;

	public ConnectThread(BT btComm, BluetoothDevice devive)
	{
		super();

		this.owner = btComm;
		this.device = devive;
		BluetoothSocket tmp = null;

		//Android API不高于10即Android2.3及更早版本
		try
		{
			// API level 10 and below get a secure socket, later levels an insecure one; failure
			// leaves socket null for run() to retry.
			if (btComm.apiLevel <= 10)
			{
				tmp = devive.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
			} else
			{
				tmp = devive.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
			}
		} catch (Exception e)
		{}

		this.socket = tmp;
	}

	public void cancel()
	{
		try
		{
			if (this.socket != null)
			{
				this.socket.close();
			}
		} catch (IOException e)
		{}
	}

	@Override
	public void run()
	{
		setName("ConnectThread");
		owner.adapter.cancelDiscovery();

		try
		{
			if (socket == null)
			{
				try
				{
					if (device == null)
					{
						return;
					}

					//Android API不高于10即Android2.3及更早版本
					if (owner.apiLevel <= 10)
					{
						socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
					} else
					{
						socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Creation failed again or device is null, so the thread ends without telling the
			// owner.
			if (socket == null)
			{
				return;
			}
			socket.connect();
			// Set before connected() runs below, so any socket an AcceptThread accepts from here
			// on falls into its STATE_CONNECTED case and is closed.
			owner.state = BT.STATE_CONNECTED;
			BtReaderClient.clientCallback.onBtState(true);
            BtReaderClient.is_bt_connect = true;

		} catch (IOException e)
		{
			synchronized (owner)
			{
				// a thread that connect() cancelled for a newer one leaves that one alone
				if (owner.connectThread != this)
				{
					return;
				}
			}
			// Only the current attempt falls back: the owner enters listening, this socket is
			// closed, then owner.start() is called.
			owner.enterListen();

			try
			{
				socket.close();
			} catch (IOException closeException)
			{}

			owner.start();
			return;
		}
		
		synchronized (owner) 
        {
            // Cleared under the same lock the failure path takes when it compares
            // owner.connectThread with this.
            owner.connectThread = null;
        }
		

		owner.connected(socket, device);
	}
}
