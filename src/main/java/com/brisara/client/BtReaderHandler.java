/*
 * Runs on the given Looper and carries out connection requests and connection-state changes for a
 * BtReaderClient. It reads the client's btMac and bt and updates state through
 * BtReaderClient.setBtConnectState.
 */
package com.brisara.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class BtReaderHandler
  extends Handler
{
  final BtReaderClient client;

  BtReaderHandler(BtReaderClient client, Looper looper)
  {
    super(looper);
    this.client = client;
  }
  
  @Override
  public void handleMessage(Message msg)
  {
	  switch (msg.what)
	    {
	      case Value.MESSAGE_CONNECT_BT:
	        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	        // Does nothing without an adapter, with Bluetooth off, or with no target address. An
	        // existing connection is also left alone.
	        if ((adapter == null) || (!adapter.isEnabled()) || (client.btMac == null))
	          break;
	        if (BtReaderClient.is_bt_connect == false) {
	          try
	          {
	            BluetoothDevice btDevice = adapter.getRemoteDevice(client.btMac);
	            client.bt.connect(btDevice);
	          }
	          catch (Exception e)
	          {
	            BtReaderClient.logDebug(client, "MESSAGE_CONNECT_BT bt connect Exception!!!");
	            e.printStackTrace();
	          }
	        }
	        break;
	      case Value.MESSAGE_STATE_CHANGE:
	    	// If another state change is still queued, this one is dropped, so only the newest
	    	// queued state is applied.
	    	if (client.handler.hasMessages(Value.MESSAGE_STATE_CHANGE)) 
	    	{
	    		break;
	    	}
	    	
	        // An arg1 of 3 marks the reader connected and 0 to 2 mark it disconnected; any other
	        // value changes nothing.
	        switch (msg.arg1)
	        {
	          case 0:
	        	BtReaderClient.setBtConnectState(client, false);
	            break;
	          case 1:
	          case 2:
	        	BtReaderClient.setBtConnectState(client, false);
	            break;
	          case 3:
	        	BtReaderClient.setBtConnectState(client, true);
	            break;
	        }
	        break;
	      case Value.MESSAGE_IDCARD_DATA:
	        break;
	    }
  }
}
