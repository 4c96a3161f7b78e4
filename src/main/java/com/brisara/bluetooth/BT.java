/*
 * Keeps one shared Bluetooth link manager that coordinates three worker threads: one accepting
 * incoming connections, one dialing out to a device, and one serving an open socket. Public
 * methods are synchronized on the instance and keep at most one thread of each kind alive,
 * cancelling or closing the old one before replacing it. The state field records the phase. Only
 * setState also posts MESSAGE_STATE_CHANGE to the handler; connect and connected assign the state
 * directly without a message.
 */
package com.brisara.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.brisara.client.BtReaderClient;
import com.brisara.client.Value;

public class BT
{
	private AcceptThread acceptThread;
	Context context;
	Handler handler;
	IBtCallback callBack;
	
	public static BT mBT = null;

	public static final int STATE_NONE = 0;       // we're doing nothing
	public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device

    int state;
	ConnectThread connectThread;
	ConnectedThread connectedThread;
	int idleTimeout;

	int parseState;
	Integer apiLevel;

	void enterListen()
	{
		this.setState(STATE_LISTEN);
		if ((context != null) && (handler == null))
		{
			
		}
		
	}
	
	BluetoothAdapter adapter;

	private synchronized void setState(int state) 
	{
		this.state = state;
		if (this.handler != null)
		{
			this.handler.obtainMessage(Value.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
		}
	}

	/**
	 * Moves to STATE_LISTEN through setState, so a handler that has been set receives the change.
	 */
	final void resetToListen()
	{
		this.setState(STATE_LISTEN);
		if ((this.context != null) && (this.handler == null))
		{
			
		}
	}
	
	/**
	 * Lazily creates the single instance; the method lock keeps concurrent first calls from
	 * building two.
	 */
	public static synchronized BT getInstance()
	{
		if (mBT == null)
		{
			mBT = new BT();
		}
		
		return mBT;
	}
	
	private BT()
	{
		this.callBack = null;
		this.acceptThread = null;
		connectThread = null;
		connectedThread = null;
		
		idleTimeout = 0;
		parseState = 0;
		apiLevel = 0;
		
		adapter = BluetoothAdapter.getDefaultAdapter();
		this.state = STATE_NONE;
	}

	/**
	 * A pending dial is cancelled only while the state is STATE_CONNECTING, and any open session
	 * is closed. The new dial therefore replaces both.
	 */
	public synchronized void connect(BluetoothDevice device)
	{
		if (this.state == STATE_CONNECTING)
		{
			if (connectThread != null)
			{
				connectThread.cancel();
				connectThread = null;
			}
		}

		if (this.connectedThread != null)
		{
			connectedThread.close();
			connectedThread = null;
		}

		this.state = STATE_CONNECTING;
		connectThread = new ConnectThread(this, device);
		connectThread.start();
		
	}
	
	/**
	 * Closes all three worker threads, including the accept thread, before serving the new socket,
	 * so the open session runs alone.
	 */
	public synchronized void connected(BluetoothSocket socket, BluetoothDevice device)
	{
		if (connectThread != null)
		{
			connectThread.cancel();
			connectThread = null;
		}
		
		if (this.connectedThread != null)
		{
			connectedThread.close();
			connectedThread = null;
		}
		
		if (this.acceptThread != null)
		{
			acceptThread.cancel();
			acceptThread = null;
		}
		
		this.state = STATE_CONNECTED;
		connectedThread = new ConnectedThread(this, socket);
		connectedThread.start();
		
	}
	
	public synchronized int getState()
	{
		return this.state;
	}
	
	/**
	 * Not synchronized. Returns false whenever no session thread exists.
	 */
	public boolean isBTConnected()
	{
		boolean ret = false;
		
		if (this.connectedThread != null)
		{
			ret = connectedThread.isConnected();
		}
		
		return ret;
	}

	/**
	 * Counts the idle timeout down once per call and resets parseState when it reaches zero. For
	 * example, a timeout of 2 resets on the second call. A timeout already at 0 does nothing.
	 */
	public void rcvTimeHandle()
	{
		if (this.idleTimeout != 0)
		{
			this.idleTimeout--;
			if (this.idleTimeout == 0)
			{
				this.parseState = 0;
			}
		}
	}
	
	public void setCallBack(IBtCallback cb)
	{
		this.callBack = cb;
	}

	public void setContext(Context context) 
	{
		this.context = context;
	}

	public void setHandler(Handler handler) 
	{
		this.handler = handler;
	}

	/**
	 * Reports STATE_NONE, then drops any dial and any session. An existing accept thread is kept
	 * rather than restarted.
	 */
	public synchronized void start()
	{
		this.setState(STATE_NONE);
		
		if (connectThread != null)
		{
			connectThread.cancel();
			connectThread = null;
		}
		
		if (this.connectedThread != null)
		{
			connectedThread.close();
			connectedThread = null;
		}
		
		if (this.acceptThread == null)
		{
			acceptThread = new AcceptThread(this);
			acceptThread.start();
		}
	}
	
	public synchronized void stop()
	{
		if (connectThread != null)
		{
			connectThread.cancel();
			connectThread = null;
		}
		
		if (this.connectedThread != null)
		{
			connectedThread.close();
			connectedThread = null;
		}
		
		if (this.acceptThread != null)
		{
			acceptThread.cancel();
			acceptThread = null;
		}
		
		// Only when the client flag says connected: the state is reset to 0 (STATE_NONE) without a
		// handler message, and the client callback is told false.
		if (BtReaderClient.is_bt_connect)
		{
			state = 0;
			BtReaderClient.is_bt_connect = false;
			BtReaderClient.clientCallback.onBtState(BtReaderClient.is_bt_connect);
		}
	}
	
	public void write(byte[] out) 
	{
       ConnectedThread r;
       // The thread reference is taken under the lock, but the write runs outside it, so a slow
       // write does not block other synchronized calls.
       synchronized (this) 
       {
           if (state != STATE_CONNECTED) return;
           r = connectedThread;
       }
       
       if (r != null)
       {
       		r.write(out);
       }
       
	}
	
	/**
	 * Same gating as write, but hands the bytes to writeWithoutNotify.
	 */
	public void writeNoNotify(byte[] out)
	{
		ConnectedThread r;
		synchronized (this) 
		{
			if (this.state != STATE_CONNECTED)
			{
				return;
			}
			
			r = this.connectedThread;
		}
		    
		if (r != null)
		{
			r.writeWithoutNotify(out);
		}
	}

	public static interface IBtCallback
	{
		public abstract void onDataHandle(byte[] data);

		public abstract void onDataHandle_Unicom(byte[] data);

		public abstract void onRcvHead();

		public abstract void onState(boolean isEnd);
	}
}
