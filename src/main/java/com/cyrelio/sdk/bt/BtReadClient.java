/*
 * Manages an RFCOMM Bluetooth link to an ID-card reader and runs blocking card reads and signal
 * checks over it. connectBt or the connectedBt callback opens the socket, sets the shared static
 * connState to 2 and starts a ReadThread that owns the socket streams. disconnectBt, or a stream
 * failure inside that thread, returns connState to 0. Commands go out through doInBackground and
 * the thread's send while the caller blocks in a latch, which the thread releases once it has
 * parsed a reply. The reader thread writes the fields signal, lastTime, timings, waitingResponse
 * and retIDCard, and this class reads them after the latch returns.
 */
package com.cyrelio.sdk.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;

import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.KaerReadClient;
import com.cyrelio.sdk.utils.LogUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.UUID;

/**
 * 身份证读取蓝牙客户端
 *
 */

public class BtReadClient extends KaerReadClient implements IBtConnectListener {
	
	/**
	 * Created lazily by getInstance and passed to the base init, so every caller shares this one
	 * client.
	 */
	private static BtReadClient instance;
	
	private BluetoothSocket socket;
	private BluetoothDevice device;
	// 0 未连接，2 已连接
	static int connState;

	/**
	 * Reader for the current socket. It is replaced on each new connection and set to null on
	 * disconnect.
	 */
	ReadThread connThread;
	
	public static long TIME=0;
	

	//连接完成返回
	OnBluetoothListener btListener;
	
	/**
	 * Time of the last signal-check step; the reader thread subtracts it to log the delay before
	 * the reply.
	 */
	long lastTime;
	/**
	 * Preset to 100 before a signal check; the reader thread overwrites it with the second-to-last
	 * byte of the reply body.
	 */
	int signal;
	StringBuilder timings;
	SimpleDateFormat dateFormat = new SimpleDateFormat("");
	/**
	 * The reader thread sets this when a header matching B arrives with a length of 3 to 84, and
	 * clears it once that body is handled. A read that still finds it set reports 188.
	 */
	boolean waitingResponse;
	
	
	
	private BtReadClient() {
		// 初始化状态为未连接
		connState = 0;
	}

	
	/**
	 * Checks the base client status first and then the link: 186 if not connected, 187 if there is
	 * no socket, otherwise 0 after starting the read. The flag is cleared and retIDCard is preset
	 * to code 2 before the latch, so readCertWithBlocking can tell afterwards whether any reply
	 * changed the result.
	 */
	private int prepareRead(){
		int result = checkReadClientStatus();
		if(result != 0){
			return result;
		}

		if (connState != 2) {
			result = 186;
		} else if (socket == null) {
			result = 187;
		}else{
			waitingResponse = false;
			clientGetTerminalID();
			retIDCard = new IDCardItem(2);
			launchLatch(15);
		}
		
		return result;
	}

	/**
	 * Applies the same link test as prepareRead without starting anything; data is not inspected.
	 */
	@Override
	protected int checkConAvailable(byte[] data) {
		int result = 0;
		if (connState != 2) {
			result = 186;
		} else if (socket == null) {
			result = 187;
		}
		return result;
	}

	
	/**
	 * Returns -1 without sending if there is no live link, otherwise 0 once the send is issued; no
	 * reply is awaited.
	 */
	public int checkLCDStatus() { 
		byte[] data = {};
		
		if (socket != null && connState == 2) {
			connThread.send(data); 
		}else{
			return -1;
		}
		return 0;
    } 

	 
	/**
     * 获取信号强度
     * @return 信号强度，读卡中返回102，未连接返回101
     */
	public int checkSignalIntensity() { 
		int result = 0;
		// Refuses while a card read is in progress, so the probe cannot mix with read traffic.
		if(readFlag) return 102;
		
		if(timings ==null) 
			timings = new StringBuilder(); 
		else
			timings.setLength(0);
		// The method returns 100 if the reader thread handles no reply before the latch returns.
		signal = 100;
		byte[] data = {};
		
		if (socket != null && connState == 2) {
			lastTime = System.currentTimeMillis();
			connThread.send(data); 
			long tm =    System.currentTimeMillis();
			// The first entry is the time spent writing, and the reader thread appends the reply
			// delay after it. For example, 3 followed by 120 gives "3120", because nothing
			// separates the two entries.
			timings.append(( tm - lastTime)+"");
			lastTime = tm;
			launchLatch();
			result = signal;
		} else {
			result = 101;
		}
		return result; 
    } 

	public int init(Context context, String macAddress,int ctlType, String attach1,String attach2){
		return init(context, macAddress,ctlType,attach1,attach2,true);
	}
	
	
	/**
	 * 读取客户端初始化结果，同步单例模式
	 * @param context
	 * @param macAddress
	 * @return 初始化结果
	 */
	public int init(Context context, String macAddress, int ctlType,String attach1,String attach2, boolean appOrSys) {
		return super.init(instance, context, macAddress, ctlType, attach1, attach2,appOrSys);
	}

	/**
	 * 连接蓝牙设备
	 * @param device
	 * @return
	 */
	public boolean connectBt(BluetoothDevice device) 
	{ 
		boolean bRet = false; 
		// SDK is the API level as a string. For example, "10" selects the secure socket below and
		// "18" selects the insecure one.
		int osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);  
		
		// createBond is started through reflection and bonding finishes asynchronously. If bonding
		// is not complete by the recheck below, the method returns false and must be called again.
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) { 
			try { 
	             	LogUtils.i("",100);
	            	Method creMethod = BluetoothDevice.class.getMethod("createBond"); 
	            	creMethod.invoke(device);
	             
	           
			} catch (Exception e) { 
				e.printStackTrace();
				LogUtils.e("createBond "+e.getMessage());
				return bRet; 
			} 		
		} 
		
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			if(connState==0) //防止重复连接
			{
				this.device = device;
				try {
					if (osVersion<=10) { 
						LogUtils.i("osVersion<=10  "+osVersion);
						socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					}else{
						LogUtils.i("osVersion>10 "+osVersion);
						socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					}
					// connect blocks until the link is up or throws. On failure socket is cleared,
					// connState stays 0 and false is returned.
					socket.connect();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.i("exception "+e.getMessage(),100);
					socket=null;
					LogUtils.e("",100);
					return bRet;
				}
	
				connState=2;
	
				// closeSocket sets the old thread's socket field to null, so its loop ends without
				// reporting a lost connection.
				if (connThread != null) {
					connThread.closeSocket();
					connThread = null;
				}
	
				connThread = new ReadThread(this, socket);
				connThread.start();
				if(btListener!=null) btListener.connectResult(true);
				bRet = true;
			}else 
			{
				LogUtils.i("蓝牙已连接，不需要再次操作");
				bRet = true;
			}
		}
		return bRet; 
	} 

	public int getBtState() {
		return connState;
	}
	
	/**
	 * Acts only on a live link that has a reader thread; otherwise it returns false and changes
	 * nothing. ReadThread also calls this when its stream fails.
	 */
	public boolean disconnectBt() {
		boolean bRet = false; 
		if (connState == 2 && connThread != null) {
			connThread.closeSocket();
			connThread = null;
			connState = 0;
			bRet= true;
		}
		return bRet;
	} 
	
	/**
	 * 发送指令
	 * @param data
	 */
	@Override
	protected synchronized  void doInBackground(byte[] data) {
		// synchronized keeps two commands from being written to the stream at the same time.
		connThread.send(data);    
	}

	/**
	 * 读卡
	 * @return
	 */
	public IDCardItem readCertWithBlocking() { 
		
		retIDCard = null;
		int result = prepareRead();
		if(result!=0) retIDCard = new IDCardItem(result);
		// retIDCard is set at this point, either by prepareRead or by the line above. Code 2 means
		// no reply replaced the preset result while the latch was held. 188 then marks a B header
		// that arrived without its body.
		if(retIDCard.retCode == 2)
		{
			if(connState == 2) {
				connThread.logError();
			}
			
			if(waitingResponse)
			{
				retIDCard = new IDCardItem(188);
			}
			
		}
		
		notifyResult(retIDCard);
		return retIDCard;
		
	} 

	/**
	 * Builds the client on first use; the constructor also resets connState to 0.
	 */
	public static BtReadClient getInstance() {
		if (instance == null) {
			instance = new BtReadClient();
		}
		return instance;
	}
	
	public void setBluetoothListener(OnBluetoothListener btListener)
	{
		this.btListener = btListener;
	}
	
	@Override
	public void connectedBt(BluetoothSocket s) {
		// A null socket means the connection attempt failed, so the state drops to 0 and the
		// listener is told false.
		if(s == null)
		{
			connState = 0;
			if (btListener != null){
				btListener.connectResult(false);
			}
		}else
		{
			connState = 2;

			socket =  s;
			
			//关闭原来的链接
			if (connThread != null) {
				connThread.closeSocket();
				connThread = null;
			}
			
			connThread = new ReadThread(this, socket);
			connThread.start();
			if (btListener != null) btListener.connectResult(true);
		}
	} 
	
	/**
	 * Replaces the inherited context without running init again.
	 */
	public void setContext(Context cxt){
		context = cxt;
	}
}
