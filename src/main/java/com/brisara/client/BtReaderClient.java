/*
 * Drives a Bluetooth card reader through blocking request-and-poll exchanges. Each public command
 * checks the shared connection flag, frames a request with BtReaderProto or BtUnicomProto, and
 * writes it through the BT instance. It then sleeps in 100 or 200 ms steps until a response field
 * is filled or a counter runs out. Those fields are package-visible and only cleared here, so each
 * wait ends through code outside the waiting method; the handler and the BT callback both receive
 * this object. start() or connectBt() must run before any command so that BT exists; connection
 * state and the client callback are static, so every instance shares them.
 */
package com.brisara.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brisara.bluetooth.BT;
import com.brisara.tools.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BtReaderClient {
	
	private boolean logEnabled = true;
	private final String logTag = "ReaderClient";
	/**
	 * Resolved once per instance, at construction, to the absolute path of the public Downloads
	 * folder.
	 */
	private final String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
	
	private Context context     = null ;
	/**
	 * True once BT and the polling thread have been created by start() or connectBt(); stop()
	 * clears it. connectBt uses it to choose between full setup and just reattaching the context,
	 * handler and callback.
	 */
	boolean started     = false ;
	private final String macPreferenceKey = "btmac" ;
    private final String actionGetMac = "com.brisara.client.GET_MAC";
    private final String actionRcvMac = "com.brisara.client.RCV_MAC";
    /**
     * Static, so a callback registered through any instance is the one every instance notifies;
     * stop() nulls it.
     */
    public static IClientCallBack clientCallback = null ;
	/**
	 * Address used by connectBt; each connectBt call and setBtMac overwrite it.
	 */
	String btMac     = null ;
	private String btName     = null ;
	BT bt             = null ;
    private int rssi          = 0 ;
    private BluetoothAdapter bluetoothAdapter ;
    private PollingThread connectThread;
    private String softVer = "" ;  // 软件版本
    private String hardVer = "" ;  // 硬件版本 
    int majorId = 0 ;
    int minorId = 0 ;
    int randomDataStatus ;
    /**
     * Like the other status fields here, set to 0xff just before a request so the wait loop can
     * tell "no reply yet" from a real status.
     */
    int majorMinorQueryStatus;  // 查询 majorId minorId 返回状态
    int majorMinorStatus;  // 修改majorId minorId 返回状态
    int desKeyStatus;
    byte randomData[] ;
    /**
     * Static connection flag read by every command before it writes anything; changed only through
     * setBtConnectState in this class.
     */
    public static boolean is_bt_connect = false;
    String changeTimeResult = null;
    int connectStatus ;
    public String Resultkaika = null;
    byte[] imsiResponse = null;
    byte[] imsiWriteResponse = null;
    byte[] smscWriteResponse = null;
    public byte[] resultReadSMSC = null;
    public byte[] resultResetCard = null;
    /**
     * One counter shared by every blocking command as its wait-loop index; each command sets it
     * back to 0 after its loop.
     */
    int waitCounter = 0 ;
    /**
     * Latest valid ID card item from either parser; getIdcardInfo hands it out once and then nulls
     * it.
     */
    private IdCardItem pendingIdCard;
    /**
     * Filled by parseIdCard only on the telecom path and polled by readIDCardS.
     */
    private IdCardItemTelecom telecomCard = null ;
	
    static {
        // Both native libraries load when the class is initialised; if either is absent, class
        // loading fails with UnsatisfiedLinkError before any instance exists.
        System.loadLibrary("wlt2bmp");
        System.loadLibrary("iskaer");
    }

    /**
     * Raised at the start of readIDCard and lowered on each of its exits, so it is true only while
     * that read is in progress.
     */
    public static boolean isUnicomRead = false;

    /**
     * getDefaultAdapter returns null on a device without Bluetooth; connectBt checks for null
     * before using the adapter.
     */
    public BtReaderClient(Context ctx){
    	context = ctx;
    	btMac = null;
    	btName = null;
    	bluetoothAdapter = BluetoothAdapter. getDefaultAdapter() ;
    }

    private void logDebug(String msg) {
    	if (logEnabled) {
    	}
    	
    }

    /**
     * Static bridge so package classes built with this client can reach the private logDebug.
     */
    static void logDebug(BtReaderClient client, String msg) { client.logDebug(msg); }
    
    /**
     * Bound to the main looper, so the messages it receives are handled on the main thread.
     */
    Handler handler = new BtReaderHandler(this, Looper.getMainLooper());
    int handlerState = 0;
    
    /**
     * Notifies only on a real change. The callback runs before the flag is updated, so getBtState
     * still reports the old value inside onBtState.
     */
    private void setBtConnectState(boolean connect) {
    	if (is_bt_connect != connect) {
    		if (clientCallback != null) {
    			clientCallback.onBtState(connect);
    		}
    		is_bt_connect = connect;
    		logDebug("onBtStateChange is_connect="+connect) ;
    	}
    }

    /**
     * Static bridge that lets package classes change the connection flag and trigger onBtState
     * through this client.
     */
    static void setBtConnectState(BtReaderClient client, boolean connect) { client.setBtConnectState(connect); }
    
    /**
     * Created during field initialisation with a reference to this client; start() and connectBt()
     * pass it to BT.
     */
    private BT.IBtCallback btCallback = new BtDataCallback(this) ;
    
	/**
	 * 获取SDK版本信息     */
	public String getSDKVersion() {
		return "版本号26"+"  版本时间2016/04/19";
	}
    
	/** * 与读卡器蓝牙连接      */
    public boolean connectBt(String btMac) {
    	
    	// Returns true at once when already connected. Otherwise it prepares BT, requests the
    	// connection and waits. It returns false when the address is null, the adapter is null or
    	// Bluetooth is off.
    	boolean res = true ;
		try {
		 	if (!is_bt_connect) {
		        // After stop(), the handler and callback on BT are null, so this path puts them
		        // back while keeping the existing BT and polling thread.
		        if(started){
		        	bt.setContext(context);
		        	bt.setHandler(handler);
		        	bt.setCallBack(btCallback);
		        }
		        else{
		        	this.btMac = btMac;
		            Intent iint = new Intent(actionGetMac);
		            context.sendBroadcast(iint);
		
		            if (bt==null)
		            {
		            	bt = BT.getInstance();
		            	bt.setContext(context);
		            	bt.setHandler(handler);
		        		bt.setCallBack(btCallback);
		            }
		                
		            started = true;
		            
		            connectThread = new PollingThread(this);
		            connectThread.start();
		        }
		        // Assigned again so the already-started path also uses the address passed in.
		        this.btMac = btMac;
		        if ((this.btMac != null) && (bluetoothAdapter != null) && bluetoothAdapter.isEnabled() ) {
		        	// do connect.
		            if ((this.btMac != null) && !is_bt_connect) {
		            	try {
	                        // getRemoteDevice throws IllegalArgumentException for a malformed
	                        // address. That is caught here, and the wait loop below still runs to
	                        // its limit before returning false.
	                        BluetoothDevice device = bluetoothAdapter. getRemoteDevice(this.btMac) ;
	                        bt.connect(device);
	                    } catch (Exception e) {
	                        logDebug("MESSAGE_CONNECT_BT bt connect Exception!!!") ;
	                        e.printStackTrace();
	                    } 
		            }
		            	
		            // 等待连接结果，最多 41 次，每次 200ms
		            int waitCount = 0 ;
		            // Sleeps first, then tests. With up to 41 sleeps of 200 ms the wait tops out
		            // near 8.2 s, and an interrupt ends it early with the current flag.
		            do {
		            	try {
							Thread.currentThread().sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
							break ;
						}
		            } while (!is_bt_connect && ++waitCount <= 40);
		            return is_bt_connect ;
		        }
		        res = false ;
		    }
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("connectBt exception ", e.getMessage());
			res = is_bt_connect ;
		}
	    return res ;
    }
    
    /**
     * 与读卡器蓝牙断开连接  */
    public void disconnectBt() {
    	if(bt != null)
        {
            // Only BT is stopped. The handler, callback and started flag stay as they are, so a
            // later connectBt takes the reattach path.
            bt.stop();
        }
    }

    /** 设置要连接的蓝牙地址（格式xx:xx:xx:xx:xx:xx）      */
    public void setBtMac(String mac) {
    	btMac = mac ;
    }
    
    /** 返回要连接的蓝牙地址（格式xx:xx:xx:xx:xx:xx）     */
    public String getBtMac() {
    	return btMac ;
    }
    
    public String getBtName() {
    	return btName;
    }
    
    /** 获取蓝牙连接状态    */
    public boolean getBtState() {
    	return is_bt_connect ;
    }
    
    /**
     * 启动读卡器客户端    */
    public boolean start() {
    	// Calling start() again does nothing. The first call does the same setup as connectBt's
    	// first-use path but requests no connection.
    	if(!started)
        {
            Intent iint = new Intent(actionGetMac);
            context.sendBroadcast(iint);

            if (bt==null)
            {
            	bt = BT.getInstance();
            	bt.setContext(context);
            	bt.setHandler(handler);
        		bt.setCallBack(btCallback);
            }
                
            started = true;
            
            connectThread = new PollingThread(this);
            connectThread.start();
        }
    	return true ;
    }

    /**
     * 停止读卡器客户端    */
    public void stop() {
    	// With started false, the next start() or connectBt() builds a fresh polling thread; the
    	// current one is not touched here. The static callback is cleared only when BT exists.
    	started = false ;
        
        if(bt != null)
        {
        	bt.setHandler(null);
        	bt.setCallBack(null);
            bt.stop();
            clientCallback = null ;
        }
    }
    /**
     * 注册回调     */
    public void setCallBack( IClientCallBack callBack) {
		clientCallback = callBack;
    }
    
    

    // ****************************************************************************************
    //  下面为读卡器协议交互相关代码

	final void parseIdCard(byte[] msg, boolean isTelecom) {
		// Bytes 4 and 5 hold a big-endian length. For example, 0x05 0x00 gives 1280, the smallest
		// value accepted; shorter frames are dropped silently.
		if (msg == null || msg.length < 6) {
			return;
		}
		int idcardLen = (((msg[4] & 0xFF) << 8) + (msg[5] & 0xFF));

		if (idcardLen < 1280) {
			return;
		}

		logDebug("BT formatIdcardInfo len = " + idcardLen);
		// The telecom result is only stored, with no callback, because readIDCardS polls
		// telecomCard for it.
		if (isTelecom) {
			// 电信
			IdCardItemTelecom idcardInfo = new IdCardItemTelecom(msg);
			if (idcardInfo.is_valid) {
				logDebug("BT formatIdcardInfo is_valid!");
				telecomCard = idcardInfo ; 
			}
		} else {
			IdCardItem idcardInfo = new IdCardItem(msg);
			if (idcardInfo.is_valid) {
				logDebug("BT formatIdcardInfo is_valid!");
				pendingIdCard = idcardInfo;
				if (clientCallback != null) {
					clientCallback.onIddataHandle(idcardInfo);
				}
			} 
		}
	}

    // 直接读取iccid
    public String ReadICCID() {
        // Returns "" when disconnected, or null when Resultkaika is still unset after the wait.
        // Otherwise it returns whatever value was stored in Resultkaika.
        if (!is_bt_connect) {
	        return "";
	    }
        Resultkaika = null;
        // Resultkaika was cleared first so that an answer to an earlier request cannot end this
        // wait.
        byte[] cmd = BtReaderProto.FormatDownLinkData(Value.DL_PROTO_READ_IDCARD_KAIKA, null);
        bt.write(cmd);
        try {
			// waitCounter is a shared field, reset after the loop.
			do{
				Thread.currentThread().sleep(200);
				if (Resultkaika != null){
					break;
				}
				waitCounter++;
			}while(waitCounter <= 30);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	    waitCounter = 0;
        if(Resultkaika == null)
        {
            return Resultkaika;
        }
	    return Resultkaika;
    }
    
    
    // 读取IMSI号
    public int ReadIMSI(byte slot, byte[] result, byte[] imsi, byte[] imsiLen, byte[] secondImsi, byte[] secondImsiLen) {
	      if (!is_bt_connect) {
	          return -2;
	      }
	      
	      int res = 0 ;
	      byte[] param = {slot} ;
	      imsiResponse = null;
	      byte[] cmd = BtReaderProto.FormatDownLinkData(Value.DL_PROTO_READ_IDCARD_READ_IMSI, param);
	      bt.write(cmd);
	      try {
			do{
				Thread.currentThread().sleep(200);
				if (imsiResponse != null){
					break;
				}
				waitCounter++;
			}while(waitCounter <= 30);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	      waitCounter = 0;
	      if(imsiResponse == null){
		      res = 0;
	      }
	      else{
	          waitCounter = 0;
	          byte[] imsi2 = new byte[9];
	          if(imsiResponse == null)
	          {
	        	  res = imsiResponse[6];
	        	  return res;
	          }
	          if(imsiResponse.length < 7){
	        	  return 0;
	          }
	          if(imsiResponse[6] == 1){  
	        	  // Dual mode (slot 1) carries two 9-byte IMSIs, at offsets 8 and 17, so it needs
	        	  // 26 bytes; single mode needs 8 + 9 = 17.
	        	  if(imsiResponse.length < (slot == 1 ? 26 : 17)){
	        		  return 0;
	        	  }
	        	  System.arraycopy(imsiResponse, 8, imsi2, 0, 9);
	        	  // Each byte becomes two characters, low nibble first. For example, 0x08 0x49
	        	  // gives "8094", and 0xFF gives "FF".
	        	  byte[] HexIMSI1 = bytesToAsciiDigits(imsi2);
	          	  result[0] = imsiResponse[7];
	          	  // The reported length is 15 while 18 characters are copied, matching the
	          	  // 15-digit form that packImsi turns into 9 bytes.
	          	  imsiLen[0] = 15;
	          	  System.arraycopy(HexIMSI1, 0, imsi, 0, 18);
	          	  if(slot == 1){   //双卡
		        	  System.arraycopy(imsiResponse, 17, imsi2, 0, 9);
		        	  byte[] HexIMSI2 = bytesToAsciiDigits(imsi2);
		        	  secondImsiLen[0] = 15;
		        	  System.arraycopy(HexIMSI2, 0, secondImsi, 0, 18);
	          	  } 
	            res = 1;
	          }
	          else{
		          res = imsiResponse[6]; 
	          }
	      }
	      return res;
    }
    
    
  //读取短信中心命令
    public String ReadSMSC()
    {
        // Returns "" when disconnected, or null on a timeout or failed status. On success it
        // returns "+86" followed by 11 digits taken from reply bytes 10 to 15.
        if (!is_bt_connect) {
        	return "";
        }
        String SMSC = null;
        resultReadSMSC = null;
        byte[] cmd = BtReaderProto.FormatDownLinkData(Value.DL_PROTO_READ_IDCARD_READ_SMSC, null);
        Log.i("readSMSC", ByteUtils.formatData(cmd));
        bt.write(cmd);

	      try {
			do{
				Thread.currentThread().sleep(200);
				if (resultReadSMSC != null){
					break;
				}
				waitCounter++;
			}while(waitCounter <= 40);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
		}
        waitCounter = 0;
        if(resultReadSMSC == null)
        {
            return SMSC;
        }
        byte[] bcdIMSI = new byte[6];
        // At least 16 bytes are needed to cover offsets 10 to 15, and byte 6 equal to 1 marks
        // success.
        if(resultReadSMSC.length >= 16 && resultReadSMSC[6] == 1){  
      	  System.arraycopy(resultReadSMSC, 10, bcdIMSI, 0, 6);
      	Log.i("bcdIMSI", ByteUtils.formatData(bcdIMSI));
      	  byte[] imsi012 = bcdToNibbles(bcdIMSI);
      	  StringBuilder sb = new StringBuilder(); 
      	  sb.append("+86");
        	// Drops the 12th nibble. For example, bytes 21 43 65 87 09 F1 give nibbles 1,2,…,0,1
        	// plus 15, which becomes "+8612345678901". Each nibble is appended as a decimal
        	// number.
        	for(int i = 0 ; i < imsi012.length-1 ; i++){
        		sb.append(imsi012[i]);
        	}
        	SMSC = sb.toString();
        	return SMSC;
        }
        return null;
    }

   // 设置IMSI号和SDK密钥    
    public int WriteIMSI(byte[] imsi, byte[] secondImsi) {
        // Packs each 15-digit ASCII IMSI into 9 bytes, sending 9 bytes for one card or 18 for two.
        // It returns -2, 0 on no reply, 1 on success, or status byte 6.
        if (!is_bt_connect) {
            return -2;
        }

        int res = 0 ;
        byte[] HexIMSI1 = packImsi(imsi);
        byte[] dataIMSI = null;
        if(secondImsi != null){
        	byte[] HexIMSI2 = packImsi(secondImsi);
            byte[] dataIMSI1 =  new byte[HexIMSI1.length + HexIMSI2.length];
            System.arraycopy(HexIMSI1, 0, dataIMSI1, 0, HexIMSI1.length);
            System.arraycopy(HexIMSI2, 0, dataIMSI1, HexIMSI1.length, HexIMSI2.length);
            dataIMSI = dataIMSI1;
        }
        else{
        	dataIMSI = new byte[HexIMSI1.length];
        	System.arraycopy(HexIMSI1, 0, dataIMSI, 0, HexIMSI1.length);
        }

        imsiWriteResponse = null;
        byte[] cmd = BtReaderProto.FormatDownLinkData(Value.DL_PROTO_READ_IDCARD_WRITE_IMSI, dataIMSI);
        bt.write(cmd);

	      try {
			do{
				Thread.currentThread().sleep(200);
				if (imsiWriteResponse != null){
					break;
				}
				waitCounter++;
			}while(waitCounter <= 30);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	      waitCounter = 0;
	      if(imsiWriteResponse == null){
	      res = 0;
	      }
	      else{
	          waitCounter = 0;
	          if(imsiWriteResponse == null)
	          {
	              return imsiWriteResponse[6];
	          }
	          if(imsiWriteResponse != null && imsiWriteResponse.length > 6){
	         	if(imsiWriteResponse[6] == 1){
	         		res = 1;
	         	}
	         	else{
	         		res = imsiWriteResponse[6];
	         	}
	          }
	      }
	      return res;
    }
    
    
    //wang xie SMSC ming ling
    public int WriteSMSC(String SMSC, byte byIndex)
    {
        // Each input needs 11 digits so that SMSC plus "f" has 12 characters. An odd length makes
        // the swap loop read past the end, and fewer than 12 makes asciiToBcd do so.
        if (!is_bt_connect) {
            return -2;
        }
        int res = 0 ;
        String str = SMSC + "f";
		byte[] write;
		try {
			write = str.getBytes("UTF-8");
			byte[] write1 = new byte[write.length];
			// Swaps each character pair. For example, "12345678901f" becomes "2143658709f1", which
			// asciiToBcd turns into 21 43 65 87 09 F1.
			for (int i = 0; i < write.length; i+=2) {
				write1[i] = write[i + 1];
				write1[i+1] = write[i];
			}
			byte[] write2 = asciiToBcd(write1);
			// A 13-byte payload. It holds the index byte followed by a fixed template, whose bytes
			// 4 to 9 are then replaced with the six BCD bytes.
			byte[] smsc = {byIndex, 0x08, (byte) 0x91, 0x68, 0x10, 0x32, 0x54, 0x76, (byte) 0x98, (byte) 0xF8, (byte) 0xFF,(byte) 0xFF, (byte) 0xFF};
			System.arraycopy(write2, 0, smsc, 4, 6);
			
			smscWriteResponse = null;
	        byte[] cmd = BtReaderProto.FormatDownLinkData(Value.DL_PROTO_READ_IDCARD_WRITE_SMSC, smsc);
	        bt.write(cmd);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	      try {
			do{
				Thread.currentThread().sleep(200);
				if (smscWriteResponse != null){
					break;
				}
				waitCounter++;
			}while(waitCounter <= 40);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	      waitCounter = 0;
	      // Same result codes as WriteIMSI: 0 on no reply, 1 on success, otherwise status byte 6.
	      if(smscWriteResponse == null){
	      res = 0;
	      }
	      else{
	          waitCounter = 0;
	          if(smscWriteResponse == null)
	          {
	              return smscWriteResponse[6];
	          }
	          if(smscWriteResponse != null && smscWriteResponse.length > 6){
	         	if(smscWriteResponse[6] == 1){
	         		res = 1;
	         	}
	         	else{
	         		res = smscWriteResponse[6];
	         	}
	          }
	      }
	      return res;
    }

    //读卡器重置命令
    public String resetCard(String flag, String param2) {
        // Each failed precondition comes back as a message string instead of a reply. On success
        // the whole reply is returned formatted by ByteUtils.formatData, and "" is returned on
        // timeout.
        if (!is_bt_connect) {
            return "蓝牙未连接";
        }
        if (TextUtils.isEmpty(flag)) {
            return "param1为空";
        }
        if (TextUtils.isEmpty(param2)) {
            return "param2为空";
        }
        try {
            byte[] readData = flag.getBytes("UTF-8");
            // flag is read as hex pairs. For example, "0A1F" gives 0x0A 0x1F, and a trailing odd
            // character is ignored.
            byte[] readData2 = new byte[readData.length / 2];
            for (int j = 0; j < readData2.length; j++) {
                readData2[j] = (byte) ((Character.digit(readData[j * 2], 16) << 4) + Character.digit(readData[j * 2 + 1], 16));
            }
            byte[] iRead = param2.getBytes("UTF-8");
            byte[] sendData = new byte[iRead.length];
            for (int i = 0; i < sendData.length; i++) {
                sendData[i] += 0x30;
            }
            byte[] writeTime = new byte[readData2.length + sendData.length];
            System.arraycopy(readData2, 0, writeTime, 0, readData2.length);
            System.arraycopy(sendData, 0, writeTime, readData2.length, sendData.length);

            resultResetCard = null;
            byte[] cmd = BtReaderProto.FormatDownLinkData(Value.DL_PROTO_READ_IDCARD_RESET, writeTime);

            Log.i("resetCard", ByteUtils.formatData(cmd));
            bt.write(cmd);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            do {
                Thread.currentThread().sleep(200);
                if (resultResetCard != null) {
                    break;
                }
                waitCounter++;
            } while (waitCounter <= 40);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        waitCounter = 0;
        if (resultResetCard == null) {
            return "";
        }
        return ByteUtils.formatData(resultResetCard);

    }
    
    
    
    /**
     * Sends the single byte 'S' through the Unicom framing; ckeckConnectState waits for
     * connectStatus to change after this.
     */
    private void sendHandshake() {     
        byte[] cmd = new byte[1] ;      
        cmd[0] = 'S'; // 0x53 ;      
        byte[] res = BtUnicomProto.FormatDownLinkData(Value.UNICOM_PROTO_DEVICE_CHECK, cmd);   
        bt.write(res);          
    }
    
    /**
     * Bytes 9 and 10 hold a little-endian length. For example, 0x10 0x05 gives 1296, the smallest
     * accepted; a valid card is stored and passed to the callback.
     */
    final void parseIdCardUnicom(byte[] msg, boolean isTelecom) {
        if (msg == null || msg.length < 15) {
            return;
        }
        int length = ((msg[10] & 255) << 8) + (msg[9] & 255);
        byte cmd = msg[14];
        if (length >= 1296) {
            IdCardItem idcard = new IdCardItem(msg);
            if (idcard.is_valid) {
                pendingIdCard = idcard;
                if (clientCallback != null) {
                    clientCallback.onIddataHandle(idcard);
                    return;
                }
                return;
            }
            return;
        }
    }
    
    // 15位数字前补 0x08 0x00 0x09 后两两合并为 9 字节
    private byte[] packImsi(byte[] bytesarray){
    	 // The 15 digit bytes go after a fixed 08 00 09 prefix, and each pair is combined with the
    	 // second as the high nibble. For example, "123456789012345" gives 08 19 32 54 76 98 10 32
    	 // 54. Fewer than 15 digits makes the arraycopy throw.
    	 byte[] HexPackSDK = asciiDigitsToBytes(bytesarray); 	 
    	 byte[] PackSDK = {0x08, 0x00, 0x09, 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    	 System.arraycopy(HexPackSDK, 0, PackSDK, 3, 15);
    	 byte[] dataPackSDK = new byte[9];
    	 for(int i = 0 ; i < dataPackSDK.length ; i++){
    		   dataPackSDK[i] = (byte) (PackSDK[1+i*2]*16+PackSDK[0+i*2]);
     	 }
		return dataPackSDK;   	         
    }
    
    /**
     * Converts 12 ASCII digits into 6 bytes, with the first of each pair in the high nibble. The
     * last byte uses only the 12th character, with F forced as its high nibble, so '1' becomes
     * 0xF1.
     */
    private static byte[] asciiToBcd(byte[] ascii) {
        byte[] bcd = new byte[6];
        for (int i = 0; i < bcd.length; i++) {
            if (i != 5) {
                bcd[i] = (byte) ((((ascii[i * 2] - 48) * 16) + ascii[(i * 2) + 1]) - 48);
            } else {
                bcd[i] = (byte) ((ascii[(i * 2) + 1] + 240) - 48);
            }
        }
        return bcd;
    }
    
    /**
     * Splits 6 bytes into 12 nibble values, low nibble first, and turns 0xFF into the pair 70,70.
     * The output size is fixed at 12, so the input must not exceed 6 bytes.
     */
    private static byte[] bcdToNibbles(byte[] bytesarray) {
        int i;
        byte[] nibbles = new byte[12];
        byte[] sdk1 = bytesarray;
        for (i = 0; i < sdk1.length; i++) {
            if (sdk1[i] == (byte) -1) {
                nibbles[i * 2] = (byte) 70;
                nibbles[(i * 2) + 1] = (byte) 70;
            } else {
                nibbles[(i * 2) + 1] = (byte) ((((sdk1[i] + 256) % 256) / 16) % 256);
                nibbles[i * 2] = (byte) (((sdk1[i] + 256) % 256) % 16);
            }
        }
        Log.i("BCDSMSC2BYTE", ByteUtils.formatData(nibbles));
        return nibbles;
    }
    
    /**
     * Subtracts '0' from each byte, so '7' becomes 7; no check is made that the input holds
     * digits.
     */
    private byte[] asciiDigitsToBytes(byte[] bytesarray){
    	byte[] dataIMSI = new byte[bytesarray.length];
    	byte[] imsi = bytesarray;
    	for(int i = 0 ; i < imsi.length ; i++)
    	{
    		dataIMSI[i] = (byte) (imsi[i] - 0x30);
     	}
    	return dataIMSI;
    }
    
    /**
     * Turns up to 9 bytes into 18 ASCII characters, low nibble first, and writes 0xFF as "FF". The
     * output size is fixed, so more than 9 input bytes overflow it.
     */
    private byte[] bytesToAsciiDigits(byte[] bytesarray)
    { 
    	byte[] sdk1 = bytesarray; 
    	byte[] sdk2 = new byte[18]; 
    	for(int i = 0 ; i < sdk1.length ; i++)
    	{
	    	if(sdk1[i] == -1){
	    		  sdk2[i*2] = 0x46;
	    		  sdk2[i*2+1] = (byte) 0x46;
	    	}else{
	    		  sdk2[i*2+1] = (byte) (((((sdk1[i]+256)%256)/16)%256)+0x30);
	    		  sdk2[i*2] = (byte) ((((sdk1[i]+256)%256)%16)+0x30);
	    	}
    	 }
    	 return sdk2;
    }
    
    
    /**
     * Reads byte 6 as a length, skips that field, then reads a length-prefixed software string, a
     * length-prefixed hardware string and one RSSI byte. For lengths 2, 3 and 1 the frame needs 16
     * bytes, and RSSI sits at index 15. A zero-length string keeps the earlier value.
     */
    final void parseReaderVersion(byte[] msg)
    {
        if (msg == null || msg.length < 7) {
            return;
        }
        int firstLen = msg[6] & 0xff;
        byte[] firstField;
        int softLen;
        byte[] softHard;
        int hardLen;
        byte[] hardSoft;
        if (firstLen != 0) {
            firstField = new byte[firstLen];
            for (int ii = 0; ii < firstLen; ii++) {
                firstField[ii] = msg[ii + 7];
            }
        }
        if (msg.length < firstLen + 8) {
            return;
        }
        softLen = msg[firstLen + 7] & 0xff;
        if (msg.length < firstLen + softLen + 9) {
            return;
        }
        if (softLen != 0) {
            softHard = new byte[softLen];
            for (int ii = 0; ii < softLen; ii++) {
                softHard[ii] = msg[ii + firstLen + 8];
            }
            softVer = BtReaderProto.bytesToASCString(softHard);
        }
        hardLen = msg[(firstLen + softLen) + 8] & 0xff;
        if (msg.length < firstLen + softLen + hardLen + 10) {
            return;
        }
        if (hardLen != 0) {
            hardSoft = new byte[hardLen];
            for (int ii = 0; ii < hardLen; ii++) {
                hardSoft[ii] = msg[(firstLen + softLen) + 9 + ii];
            }
            hardVer = BtReaderProto.bytesToASCString(hardSoft);
        }
        rssi = msg[(firstLen + softLen) + 9 + hardLen] & 0xff;
        logDebug("getReaderVersion mSoftVer=" + softVer + "  mHardVer=" + hardVer  +
                "  rssi=" + rssi) ;        
    }
    
    private void requestVersion() {
        // The payload is the local time as 14 ASCII characters in yyyyMMddHHmmss form.
        byte[] buf = ( new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()).getBytes();
        byte[] sendbuf = BtReaderProto.FormatDownLinkData(Value.DL_PROTO_DEVICE_CHECK, buf);
        bt.write(sendbuf);
    }
    
    /** 获取读卡器版本号    */
    public int getVersionInfo() {
    	// Waits a fixed 1.5 s without checking for a reply. If no version frame arrives in time,
    	// the earlier rssi, softVer and hardVer values remain.
    	requestVersion();
    	try {
			Thread.currentThread().sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
        return this.rssi ;
    }

    
    public String getHardVer() {
    	return hardVer ;
    }
    
    public String getSoftVer() {
        return softVer ;
    }
    
    /** 获取所属厂商信息    */
    public String getFactoryName() {
    	return "Kaer";
    }
    
    /** 返回最近读到的二代证数据，并清空     */
    public IdCardItem getIdcardInfo() {
    	// Clears the stored card as it returns it, so a second call returns null until a new card
    	// is parsed.
    	IdCardItem idcard = null ;
    	if (pendingIdCard != null) {
    		idcard = pendingIdCard ;
    		pendingIdCard = null ;
    	}
    	return idcard ;
    }
    
    /** 修改计算GAK用Major参数     */
    public boolean modifyMajorId(byte[] mj) {
    	// Waits up to 11 passes of 200 ms, about 2.2 s, and returns true only when the reported
    	// status is exactly 0. A timeout leaves 0xff and gives false.
    	boolean res = false ;
    	if (!is_bt_connect) {
	          return res;
	    }
	    waitCounter = 0 ;
	    majorMinorStatus = 0xff;
	    byte[] cmd = BtReaderProto.FormatDownLinkData(Value.DL_PROTO_MODIFY_MAJOR_ID, mj);
	    bt.write(cmd);
	    try {
			do{
				Thread.currentThread().sleep(200);
				if (majorMinorStatus != 0xff){
					break;
				}
				waitCounter++;
			}while(waitCounter <= 10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	    waitCounter = 0 ;
	    if(majorMinorStatus == 0){
        	res = true ;
        }
	    return res;
    }
    
    /** 修改计算GAK用Minor参数     */
    public boolean modifyMinorId(byte[] mj) {
    	// Uses the same majorMinorStatus field as modifyMajorId, so the two calls share one reply
    	// marker.
    	boolean res = false ;
    	if (!is_bt_connect) {
  	          return res;
  	    }
  	    waitCounter = 0 ;
  	    majorMinorStatus = 0xff;
  	    byte[] cmd = BtReaderProto.FormatDownLinkData(Value.DL_PROTO_MODIFY_MINOR_ID, mj);
  	    bt.write(cmd);
  	    try {
  			do{
  				Thread.currentThread().sleep(200);
  				if (majorMinorStatus != 0xff){
  					break;
  				}
  				waitCounter++;
  			}while(waitCounter <= 10);
  		} catch (InterruptedException e) {
  			e.printStackTrace();
  		}
  	    waitCounter = 0 ;
  	    if(majorMinorStatus == 0){
          	res = true ;
          }
  	    return res;
    }
    
    //修改SDK数据通道协商密钥。 返回 true 修改成功  false 修改失败
    public boolean modifyDesKey(byte[] mj) {
    	// Same sentinel-and-wait scheme as the major and minor changes, using desKeyStatus, and
    	// returns true only on status 0.
    	boolean res = false ;
    	if (!is_bt_connect) {
  	          return res;
  	    }
  	    waitCounter = 0 ;
  	    desKeyStatus = 0xff;
  	    byte[] cmd = BtReaderProto.FormatDownLinkData(Value.DL_PROTO_MODIFY_DESKEY, mj);
  	    bt.write(cmd);
  	    try {
  			do{
  				Thread.currentThread().sleep(200);
  				if (desKeyStatus != 0xff){
  					break;
  				}
  				waitCounter++;
  			}while(waitCounter <= 10);
  		} catch (InterruptedException e) {
  			e.printStackTrace();
  		}
  	    waitCounter = 0 ;
  	    if(desKeyStatus == 0){
          	res = true ;
          }
  	    return res;
    }
  // 获取二代证数据帧 联通SDK相关
	public IdCardItem readIDCard() {
    	// Returns IdCardItem(3) when disconnected and IdCardItem(2) when the handshake fails or no
    	// card arrives. It clears pendingIdCard before sending so an older card cannot end the
    	// wait, and the wait is up to 51 passes, about 10.2 s.
    	isUnicomRead = true;
          if (!is_bt_connect) {
        	  isUnicomRead = false;
        	  return new IdCardItem(3);
          }

          if(!ckeckConnectState()){
      		Log.i("check_woshou","wo shou shi bai");
      		isUnicomRead = false;
      		return new IdCardItem(2);
      	  }
          waitCounter = 0 ;
          pendingIdCard = null ;
          byte[] cmd = BtUnicomProto.FormatDownLinkData(Value.UNICOM_PROTO_READ_IDCARD, null);
          bt.write(cmd);
          try {
      			do{
      				Thread.currentThread().sleep(200);
      				if (pendingIdCard != null ) {
      					break;
      				}
      				waitCounter++;
      			}while(waitCounter <= 50);
      		} catch (InterruptedException e) {
      			e.printStackTrace();
      		}
          waitCounter = 0 ;
          isUnicomRead = false;
          if(pendingIdCard == null){
        	  return new IdCardItem(2);
          }
          else{
        	  // The card is returned without clearing pendingIdCard, so getIdcardInfo can return
        	  // the same item afterwards.
        	  return pendingIdCard;
          }
    }
	
	 /** 读取二代证所内含的电信卡数据信息。     */
    public IdCardItemTelecom readIDCardS() {
          // Returns IdCardItemTelecom(3) when disconnected and IdCardItemTelecom(2) on timeout.
          // The wait is up to 16 passes of 200 ms, about 3.2 s.
          if (!is_bt_connect) {
              return new IdCardItemTelecom(3);
          }
          waitCounter = 0 ;
          telecomCard = null ;
          byte[] cmd = BtReaderProto.FormatDownLinkData(Value.DL_PROTO_READ_IDCARD_ENCRYPT, null);
          bt.write(cmd);
          try {
			do{
				Thread.currentThread().sleep(200);
				if (telecomCard != null ) {
					break;
				}
				waitCounter++;
			}while(waitCounter <= 15);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
          waitCounter = 0 ;
          if(telecomCard == null){
        	  return new IdCardItemTelecom(2) ;
          }
          return telecomCard ;
    }

    /** 修改蓝牙连接时间 */
    public void changeBtTime(byte hh , byte mm){
    	 // Does not wait for a reply; changeTimeResult is only cleared. The payload is 0x02, the
    	 // hour and then the minute.
    	 if (!is_bt_connect) {
			Toast.makeText(context, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u672a\u951f\u65a4\u62f7\u951f\u65a4\u62f7", Toast.LENGTH_LONG).show();
         } else {
        	 byte[] param = new byte[3];
        	 param[0] = 0x02;
        	 param[1] = hh;
        	 param[2] = mm;
        	 byte[] writeTime =  BtReaderProto.FormatDownLinkData(Value.DL_PROTO_MODIFY_READ_IDCARD_TIME, param);
        	 changeTimeResult = null;
        	 bt.write(writeTime);
        	 System.out.println("" + BtReaderProto.bytesToHexString(writeTime));
         } 
    }
    
    /**
     * Waits in 100 ms steps for up to 16 passes, about 1.6 s. It returns true only when
     * connectStatus has changed to exactly 0, and false when it is still 0xff or any other value.
     */
    public boolean ckeckConnectState() {
    	 boolean res = false ;
         if (!is_bt_connect) {
             return false ;
         }
           
         connectStatus = 0xff ;
         waitCounter = 0 ;
         sendHandshake() ;
         try {
         	do{
                 Thread.currentThread().sleep(100);
                 if (connectStatus != 0xff) {
                     break;
                 }
                 waitCounter++;
             }while(waitCounter <= 15);
         } catch (InterruptedException e) {
             e.printStackTrace();
         }
         waitCounter = 0 ;
         if(connectStatus != 0){
         	res = false;
         }else{
         	res = true;
         }
         return res;
    }

    public int getMajorId() {
        return this.majorId;
    }

    public int getMinorId() {
        return this.minorId;
    }

    //查询计算GAK参数Major,Minor
    public boolean getMajorMinorId() {
    	// Returns true only on status 0 within about 2.2 s; the getters getMajorId and getMinorId
    	// read majorId and minorId as they stand.
    	boolean res = false ;
    	if (!is_bt_connect) {
    		return res ;
     	 }
    	 waitCounter = 0 ;
    	 majorMinorQueryStatus = 0xff;
    	 byte[] cmd = BtReaderProto.FormatDownLinkData(Value.DL_PROTO_GET_MAJOR_ID, null);
		 bt.write(cmd);
	     try {
			do{
				Thread.currentThread().sleep(200);
				if (majorMinorQueryStatus != 0xff ){
					break;
				}
				waitCounter++;
			}while(waitCounter <= 10);
		 } catch (InterruptedException e) {
 			e.printStackTrace();
 		 }
	     waitCounter = 0 ;
	     if(majorMinorQueryStatus == 0){
	       res = true ;
	    }
	        
	     return res;
    }


    /** 获取随机数     */
    public byte[] getRandomData() {
    	// Returns null when disconnected. randomData is cleared first, so a timeout also yields
    	// null, and randomDataStatus only ends the wait early.
    	byte[] tmp = null ;
    	if (!is_bt_connect) {
    		return tmp ;
     	 }
    	 waitCounter = 0 ;
    	 randomData = null ;
    	 randomDataStatus = 0xff;
    	 byte[] cmd = BtReaderProto.FormatDownLinkData(Value.DL_PROTO_GET_RANDOM, null);
		 bt.write(cmd);
	     try {
			do{
				Thread.currentThread().sleep(200);
				if (randomDataStatus != 0xff ){
					break;
				}
				waitCounter++;
			}while(waitCounter <= 10);
		 } catch (InterruptedException e) {
 			e.printStackTrace();
 		 }
	     waitCounter = 0 ;
	        
	     return randomData;
    }

}
