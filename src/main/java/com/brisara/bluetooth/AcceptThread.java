/*
 * Listens for incoming RFCOMM connections for the owning BT object and hands an accepted socket to
 * it. The constructor opens the server socket, and run() blocks in accept() until owner.state
 * becomes STATE_CONNECTED. cancel(), called from another thread, closes the server socket so the
 * blocked accept() throws and run() returns. Each accepted socket is judged under the owner's
 * lock, so the state check and the hand-off to owner.connected() cannot interleave with other code
 * that synchronizes on the owner.
 */
package com.brisara.bluetooth;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

class AcceptThread extends Thread
{
	final BT owner;

	private final BluetoothServerSocket serverSocket;

	public AcceptThread(BT btComm)
	{
		super();
		this.owner = btComm;
		BluetoothServerSocket tmp = null;
		
		try
		{
			if ((owner.context != null) && (owner.handler != null))
			{
				// API level 10 and below use the secure listen call, later levels the insecure
				// one; any exception leaves tmp null.
				if (owner.apiLevel <= 10)
				{
					tmp = owner.adapter.listenUsingRfcommWithServiceRecord("BtReader", UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
				} else
				{
					tmp = owner.adapter.listenUsingInsecureRfcommWithServiceRecord("BtReader",
	                        UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
				}
			} else
			{
				if (owner.apiLevel <= 10)
				{
					tmp = owner.adapter.listenUsingRfcommWithServiceRecord("BtReader", UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
				} else
				{
					tmp = owner.adapter.listenUsingInsecureRfcommWithServiceRecord("BtReader",
	                        UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
				}
			}
		} catch (Exception e)
		{}
		   
		// A null serverSocket makes run() return at once without listening.
		this.serverSocket = tmp;
		   
	}

	public void cancel()
	{
		try
		{
			if (this.serverSocket != null)
			{
				this.serverSocket.close();
			}
		} catch (IOException e)
		{}
	}

	@Override
	public void run()
	{
		setName("AcceptThread");
		
		while (owner.state != BT.STATE_CONNECTED)
		{
			BluetoothSocket socket = null;
			
			try
			{
				if (serverSocket == null)
				{
					return;
				} else
				{
					socket = serverSocket.accept();
				}
			} catch (IOException e)
			{
				// Also reached when cancel() closes the server socket while accept() blocks, so
				// the thread ends instead of retrying.
				return;
			}
			
			if (socket != null)
			{
				synchronized (owner)
				{
					// owner.state is read again under the lock because another thread may have
					// changed it after accept() returned.
					switch (owner.state) 
                    {
                        case BT.STATE_LISTEN:
                        case BT.STATE_CONNECTING:
                            // 正常情况, 开始连接远程设备
                            owner.connected(socket, socket.getRemoteDevice());
                            break;
                        case BT.STATE_NONE:
                        case BT.STATE_CONNECTED:
                            // 终端没准备就绪或者已连接，关闭新的socket
                            try 
                            {
                                socket.close();
                            } catch (IOException e) {}
                            break;
                    }
				}
			}
		}
	}
}
