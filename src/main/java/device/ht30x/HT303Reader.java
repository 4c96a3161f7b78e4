/*
 * A process-wide facade that wraps one CardReader at a time. getIstance stores the context and
 * handler, and RegisteReader builds the reader for a connection type and initialises it with them.
 * ConnectReader opens the reader, and most other calls forward to it. The server address and port
 * are kept here and pushed to the current reader by SetServer. Most forwarding methods use mReader
 * without a null check, so RegisteReader must succeed before they are called.
 */
package device.ht30x;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import evdezo.cc.ht30x.CardReader;
import evdezo.ht30x.v3.BleReader;
import evdezo.ht30x.v3.NfcReader;
import evdezo.ht30x.v3.SerialReader;
import evdezo.ht30x.v3.SppReader;
import evdezo.ht30x.v3.UsbReader;
import evdezo.cc.util.AppConfig;
import evdezo.cc.util.ServerUtil;

public class HT303Reader  {

    private String TAG = "HT303Reader";

	private static volatile HT303Reader instance = null;
	private static Handler mHandler = null;
	private static Context mContext = null;
	
	private CardReader mReader = null;
    private String mServerAddr;
    private int mServerPort = 8885;
	
	private BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Each call replaces the static context and handler with any non-null argument, even after the
	 * instance exists. The new values reach only readers registered afterwards, because
	 * RegisteReader is where they are passed to init.
	 */
	public static HT303Reader getIstance(Context context, Handler handler) {
		
		if (context != null)
			mContext = context;
		
		if (handler != null)
			mHandler = handler;
		
		// Double-checked locking: instance is volatile, so a thread that sees it non-null outside
		// the lock sees a fully built object.
		if (instance == null) {
			synchronized (HT303Reader.class) {
				if (instance == null) {
					instance = new HT303Reader();
				} 
			}
		} 
		
		return instance;
	}
	
	public boolean RegisteReader(int iConnectorType) {
		
		boolean blCreated = false;
		
		if(mContext == null)
			return false;
		
		// The old reader is disconnected before a new one takes its place.
		if (mReader != null)
			mReader.disconnect();
		
        switch (iConnectorType) {
        case Constant.TYPE_SPP_LT:
        case Constant.TYPE_SPP_HT:
            mReader = new SppReader();
            break;
            
        case Constant.TYPE_BLE:
            mReader = new BleReader();
            break;

        case Constant.TYPE_NFC:
            mReader = new NfcReader();
            break;

        case Constant.TYPE_USB:
            mReader = new UsbReader();
            break;

        case Constant.TYPE_UART:
            mReader = new SerialReader();
            break;
        }
        // mContext was checked for null above, but mHandler may still be null when init receives
        // it.
        if (mReader != null) {
            mReader.init(mContext, mHandler);
            blCreated = true;
        }

		return blCreated;
	}
	
	public void UnRegisteReader()
	{
        // Disconnect, then reset, then drop the reference; once mReader is null, IsConnected and
        // ShutDown return false.
        if (mReader != null) {
        	DisConnectReader();
        	mReader.reset();
            mReader = null;
        }
	}
	
	public boolean ConnectReader(Object obj) {
		
		boolean mConnected = false;
		
		if (mReader != null) {
            // For SPP, the argument's toString is taken as a Bluetooth address. Android's
            // getRemoteDevice rejects a malformed address with IllegalArgumentException, and this
            // method does not catch it.
            if (mReader instanceof SppReader) {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(obj.toString());
                if (device == null) {
                    Log.d(TAG, "device is NULL!");
                    return false;
                }
            }
			mConnected = mReader.connect(obj);
		}
		
		return mConnected;
	}

	public void DisConnectReader()
	{
		if (mReader != null)
			mReader.disconnect();
	}
	
	public IDCardInfo ReadIDCardInfo()
	{
		return (mReader.readIdCard());
	}
	
	public boolean IsConnected()
	{
		if (mReader != null)
			return mReader.isConnected();
		return false;
	}

	/**
	 * 读取ICCID
	 */
	public String ReadICCID()
	{
		return (mReader.getVersion());
	}
	
	public String ReadIMSI()
	{
		return (mReader.getFirmwareVersion());
	}	
	
	public boolean WriteSMSC(String strSN)
	{
		return mReader.authorize(strSN);
	}
	
	public boolean WriteIMSI(String strSN)
	{
		return mReader.setMacKey(strSN);
	}
	
	/**
	 * 获取SIM卡电源
	 * 
	 * @return 标识电压状态
	 */		
	public String SimPower()
	{	
		return mReader.getSamId();
	}

	/**
	 * 获取RF场状态
	 * 
	 * @return 标识RF状态
	 */		
	public String NFCPower()
	{
		return mReader.getDeviceName();
	}
	
    /**
     * 传送APDU指令数据包 
     * 
     * @return success APDU响应结果
     */	
	public byte[] ApduTransmit(byte[] arrApduData)
	{
		return mReader.transceive(arrApduData);
	}
	
	public boolean ShutDown()
	{
		if (mReader == null)
			return false;

		return mReader.isReaderOpen();
	}

	/**
     * 获取终端参数信息
     * 
	 * @return success 终端参数信息
	 */	
	public DeviceInfo GetDeviceInfo()
	{
		return mReader.getDeviceInfo();
	}
	
	public boolean RFPoweroff()
	{
		return mReader.isCardInserted();
	}

	/**
	 * 发送AT指令
	 * 
	 * @return success AT指令传送成功
	 */		
	public boolean SendAtCmd(String strCmdData)
	{
		return mReader.checkPassword(strCmdData);
	}
	
	/**
	 * 测试读卡服务器下载速度
	 */	
	 public double TestServerSpeed(String strServerUrl)
	 {
		 return ServerUtil.testDownloadSpeed(strServerUrl);
	 }
	

	/**
	 * 设置读卡服务器地址，非IP地址时在后台线程中解析
	 * 
	 */

	 public void SetServer(final String addr, int port)
	 {
	     // An IP literal is stored as is. Any other name is resolved on a separate thread, and
	     // join makes the caller wait for it, so the method still completes synchronously.
	     if (ServerUtil.isIpAddress(addr)) {
             mServerAddr = addr;

	     } else {
	         Thread resolv = new Thread(new Runnable() {
				
				@Override
				public void run() {
					 mServerAddr = ServerUtil.resolveHost(addr);
				}
			});

	         resolv.start();
	         try {
				resolv.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	     }

	     mServerPort = port;
	     
        // Only the reader registered now receives these settings; RegisteReader does not call
        // setParameter, so a later reader gets them only if SetServer is called again.
        if (mReader != null)  mReader.setParameter(mServerAddr, mServerPort);
	 }
	 
	 /**
	  * 设置NFC使用者
	  *
	  */
	 public void SetNFCUser(String strName, String strPwd)
	 {
		 // These are static AppConfig fields, so the credentials apply across the whole process,
		 // not just to this instance.
		 AppConfig.nfcUserName = strName;
		 AppConfig.nfcPassword = strPwd;
	 }

	 public String getServerAddr() {
		 return this.mServerAddr;
	 }

	public int getServerPort() {
		return this.mServerPort;
	}
}
