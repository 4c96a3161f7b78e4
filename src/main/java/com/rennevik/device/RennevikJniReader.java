/*
 * Drives a card reader for an Android caller. ConnectDevice gets a shared controller from
 * RennevikSystemService and opens it, after which native methods talk to the card. SIM reads and
 * writes send a fixed sequence of hex commands through JniTransCommand2SIM and check each reply's
 * length and trailing status. They post a CardMessage to the caller's Handler: what 1 for reads, 2
 * for writes. ID card results go out as what 3 through DoneReadCard or DoneWithError. Both of
 * those end by calling DisconnectDevice, which closes the controller and clears the shared one.
 */
package com.rennevik.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.rennevik.message.CardMessage;
import com.rennevik.message.CommunicationData;
import com.rennevik.message.SimCardInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RennevikJniReader {
	static{
        // The native methods below are bound from this library, so it must load before any
        // instance calls them.
        System.loadLibrary("JniReader");
    }
	private static final String TAG = RennevikJniReader.class.getSimpleName();
	private int mDeviceType;
	private Context mContext;
	private DeviceInterface mDeviceControler;
	/**
	 * Chooses which Handler message code DoneWithError posts under; readIdCard sets it.
	 */
	private String mCommand;
	private String mHostName;
	private int mPort;
	private String mCommandContent;
	private Boolean mDisconnectDevice=true;
	private Handler mHandler;
	public CardMessage mMessage;
	/**
	 * 由本地库实现的方法
	 * **/
	public native int JniStartRead(RennevikJniReader this0, String hostname, int port, int readerType);  
	/**
	 * Returns 1 when a SIM connection is made; both SIM routines treat any other value as error
	 * 30001.
	 */
	public native int JniConnectSIM(RennevikJniReader this0);
	/**
	 * Returns the card's reply as a hex string; the SIM routines expect the data followed by a
	 * four-character status, with 9000 meaning success.
	 */
	public native String JniTransCommand2SIM(RennevikJniReader this0, String command);
	
	/***
	 * @param _Context context参数
	 * @param _type 设备类型
	 * @param _handler 接收结果的Handler
	 * @throws NullPointerException Context 参数为空时抛出异常
	 */
	public RennevikJniReader(
			Context _Context, 
			int _type,
			Handler _handler) throws NullPointerException{
		// Only the context is checked; a null context fails here rather than later in OpenDevice
		// or in photo decoding.
		if(_Context==null||_Context == null) throw new NullPointerException();
		mContext = _Context;
		mDeviceType = _type;
		mDisconnectDevice = true;
		mHandler = _handler;
	}
	
	public  int GetDeviceType(){
		return mDeviceType;
	}
	
	/**
	 * Returns false when there is no controller for this device type, and true at once if the
	 * shared controller is already connected; otherwise returns the result of opening it with this
	 * reader and the given device.
	 */
	public boolean ConnectDevice(BluetoothDevice _device){
		mDeviceControler = RennevikSystemService.GetDefaultControl(mDeviceType);
		if(mDeviceControler==null) return false;
		Log.i(TAG,"Device type:"+mDeviceControler.GetDeviceType());
		if(mDeviceControler.isConnected()) return true;
		return mDeviceControler.OpenDevice(mContext,this,_device);
	}
	
	/**
	 * Runs readSimCardInternal synchronously and posts its result as what 1, so the Handler gets a
	 * reply for both success and error.
	 */
	public void readSimCard(){
		SimCardInfo info = readSimCardInternal();
		/**
		 * 发消息给调用方
		 */
		mHandler.obtainMessage(1, new CardMessage(
				info.respCode,
				info.respInfo,
				info.cardType,
				info.cardICCID)).sendToTarget();
	}
	
	/**
	 * Connects, reads the IMSI twice under two command sequences, then reads the ICCID; the first
	 * failed check sets the error and skips the rest. respCode becomes 0 only when all three reads
	 * pass, and cardType becomes 1 if either IMSI reply holds data other than all F.
	 */
	public SimCardInfo readSimCardInternal(){
		SimCardInfo ret = new SimCardInfo();
		if((int)JniConnectSIM(this)==1){
			Log.i(TAG,"Connect SIM success!");
			ret.cardType = 0;
			/**
			 * 读取IMSI，数据不全为F时卡类型记为1
			 */
			JniTransCommand2SIM(this,"A0A40000023F00");
			JniTransCommand2SIM(this,"A0A40000027F20");
			JniTransCommand2SIM(this,"A0A40000026F07");
			String backRet = JniTransCommand2SIM(this,"A0B0000009");
			Log.i(TAG, backRet);
			// A valid reply is 22 hex characters: 18 of data followed by a 4-character status such
			// as 9000.
			if(backRet.length()!=22){
				ret.respCode = 30002;
				ret.respInfo = "读取IMSI长度不正确";
			}else{
				String retCode = backRet.substring(0, 18);
				String retInfo = backRet.substring(18, 22);
				if(!"FFFFFFFFFFFFFFFFFF".equalsIgnoreCase(retCode))
					ret.cardType = 1;
				if(!"9000".equalsIgnoreCase(retInfo)){
					ret.respCode = 30003;
					ret.respInfo = "读取IMSI错误";
				}else{
					JniTransCommand2SIM(this,"A0A40000023F00");
					JniTransCommand2SIM(this,"A0A40000027FF0");
					JniTransCommand2SIM(this,"A0C0000016");
					JniTransCommand2SIM(this,"A0A40000026F07");
					backRet = JniTransCommand2SIM(this,"A0B0000009");
					Log.i(TAG, backRet);
					if(backRet.length()!=22){
						ret.respCode = 30002;
						ret.respInfo = "读取IMSI长度不正确";
					}else{
						retCode = backRet.substring(0, 18);
						retInfo = backRet.substring(18, 22);
						if(!"FFFFFFFFFFFFFFFFFF".equalsIgnoreCase(retCode))
							ret.cardType = 1;
						if(!"9000".equalsIgnoreCase(retInfo)){
							ret.respCode = 30003;
							ret.respInfo = "读取IMSI错误";
						}else{
							JniTransCommand2SIM(this,"A0A40000023F00");
							JniTransCommand2SIM(this,"A0A40000022FE2");
							backRet = JniTransCommand2SIM(this,"A0B000000A");
							// The ICCID reply must be 24 characters: 20 of data and a 4-character
							// status.
							if(backRet.length()!=24){
								ret.respCode = 30004;
								ret.respInfo = "读取ICCID长度不正确";
							}else{
								retInfo = backRet.substring(20, 24);
								if(!retInfo.equalsIgnoreCase("9000")){
									ret.respCode = 30005;
									ret.respInfo = "读取ICCID错误";
								}else{
									Log.i(TAG, backRet);
									String iccid = "";
									// Swaps the two digits of each pair, so reply data '981032...'
									// gives '890123...'.
									for(int i=0;i<20;i+=2)
										iccid += backRet.substring(i+1, i+2)+backRet.substring(i, i+1);
									Log.i(TAG, "ICCID:"+iccid);
									ret.respCode = 0;
									ret.respInfo = "读取SIM信息成功";
									ret.cardICCID = iccid;
								}
							}
						}
					}
				}
			}
		}else{
			Log.e(TAG,"Connect SIM fault!");
			ret.respCode = 30001;
			ret.respInfo = "与SIM卡建立连接失败";
		}
		return ret;
	}
	
	/**
	 * Last IMSI passed to writeSimCardInternal.
	 */
	private String imsi;
	
	/**
	 * Last number passed to writeSimCardInternal; after a successful length check it also carries
	 * the appended F.
	 */
	private String number;
	
	/**
	 * IMSI写卡
	 * @param _imsi 写入的IMSI数据
	 * @param _number 短信中心号码
	 */
	public void writeSimCard(String _imsi, String _number){
		SimCardInfo info = writeSimCardInternal(_imsi, _number);
		/**
		 * 发消息给调用方
		 */
		mHandler.obtainMessage(2, new CardMessage(
				info.respCode,
				info.respInfo,
				info.cardType,
				info.cardICCID)).sendToTarget();
	}

	/**
	 * 
	 * @param _imsi 写入的IMSI数据
	 * @param _number 短信中心号码
	 */
	public SimCardInfo writeSimCardInternal(String _imsi, String _number){
		/**
		 * IMSI写卡
		 */
		imsi = _imsi;
		this.number = _number;
		SimCardInfo ret = new SimCardInfo();
		if((int)JniConnectSIM(this)==1){
			// Prefixes 809 and swaps the digits of every pair; because len is length/2, an odd
			// length drops the last digit. A 15-digit IMSI starting 460 gives '809460...', which
			// becomes '084906...', 18 characters in all.
			String strWriteIMSI = "809"+imsi;
			String strNewIMSI = "";
			int len = strWriteIMSI.length()/2;
			for(int i=0;i<len;i++){
				strNewIMSI += strWriteIMSI.substring(1, 2);
				strNewIMSI += strWriteIMSI.substring(0, 1);
				strWriteIMSI = strWriteIMSI.substring(2);
			}
			// The swapped IMSI appears twice in the command.
			String strCmd = "A0F4000012"+strNewIMSI+strNewIMSI;
			String strBack = JniTransCommand2SIM(this,strCmd);
			/**
			 * IMSI写卡错误
			 */
			if(!strBack.equalsIgnoreCase("9000")){
				ret.respCode = 30011;
				ret.respInfo = "写入IMSI失败"+strBack;
				return ret;
			}
			// The number is validated only after the IMSI write, so a rejected number returns
			// 30012 after the IMSI has already been written.
			if(this.number==null){
				ret.respCode = 30012;
				ret.respInfo = "短信中心号码不正确";
				return ret;
			}
			if("".equals(this.number)){
				ret.respCode = 30012;
				ret.respInfo = "短信中心号码不正确";
				return ret;
			}
			// Exactly 11 characters are accepted, which gives six digit pairs once F is appended.
			if(this.number.length()!=11){
				ret.respCode = 30012;
				ret.respInfo = "短信中心号码不正确";
				return ret;
			}
			JniTransCommand2SIM(this,"A0A40000023F00");
			JniTransCommand2SIM(this,"A0A40000027F10");
			JniTransCommand2SIM(this,"A0A40000026F40");
			/**
			 * 拼装写入短信中心号码的指令，号码按位对调
			 */
			strCmd = "A0DC01041CFFFFFFFFFFFFFFFFFFFFFFFFFFFF089168";
			// With F appended, '13800138000' becomes '13800138000F', and the swap loop emits
			// '3108108300F0'.
			this.number += "F";
			for(int i=0;i<this.number.length()-1;i+=2)
				strCmd += this.number.substring(i+1, i+1+1)+this.number.substring(i, i+1);
			strCmd += "FFFFFFFFFF";
			strBack = JniTransCommand2SIM(this,strCmd);
			// Any reply other than 9000 fails with 30012, the same code used for a bad number.
			if(!strBack.equalsIgnoreCase("9000")){
				ret.respCode = 30012;
				ret.respInfo = "写入短信中心号码失败";
				return ret;
			}
			
			ret.respCode = 0;
			ret.respInfo = "写入数据成功";
			return ret;
		}else{
			Log.e(TAG,"Connect SIM fault!");
			ret.respCode = 30001;
			ret.respInfo = "与SIM卡建立连接失败";
			return ret;
		}
	}
	
	
	/**
	 * Records the command for DoneWithError, then starts the native read with the server address,
	 * port and device type; a return of 0 is reported as error 40000.
	 */
	public void readIdCard(String _servAddr, int _servPort){
		mCommand = "Read_ID_Card";
	    mHostName = _servAddr;
	    mPort = _servPort;
	    if((int)JniStartRead(this,mHostName,mPort,mDeviceType)==0)
	    	DoneWithError(40000,"启动jni身份证阅读线程失败");
	}
	
	/**
	 * Posts the error under the code matching mCommand (3 for ID card, 1 for SIM read, 2 for SIM
	 * write), with cardType 0 and an empty ICCID, then disconnects.
	 */
	public void DoneWithError(
			int code,
			String Msg){
		switch(mCommand){
		case "Read_ID_Card":
			mHandler.obtainMessage(3, new CardMessage(
					code,
					Msg,
					0,
					"")).sendToTarget();
			break;
		case "Read_SIM":
			mHandler.obtainMessage(1, new CardMessage(
					code,
					Msg,
					0,
					"")).sendToTarget();
			break;
		case "Write_SIM":
			mHandler.obtainMessage(2, new CardMessage(
					code,
					Msg,
					0,
					"")).sendToTarget();
			break;
		}
		DisconnectDevice();
	};
	
	/**
	 * Sends the whole buffer through the controller set by ConnectDevice; returns the received
	 * bytes when result is positive, otherwise an empty array.
	 */
	public byte[] SendRecvData(byte[] in){
		CommunicationData ret = mDeviceControler.SendDataRecviceData(in, 0, in.length);
		if(ret.result>0)
			return ret.data;
		else return new byte[0];
	}
	
	public void DoneReadCard(int code, byte[] txtData, byte[] picData) {
		JSONObject retJSON = new JSONObject();
		Log.e(TAG, "Code:"+code);
		// Code 255 is the success case: text and photo bytes are decoded into mMessage and posted
		// as what 3, with the code as arg1.
		if(code!=255){
			try{
				retJSON.put("Code", code);
				Log.e(TAG, "Code:"+code);
			}catch(JSONException e){
				e.printStackTrace();
				return;
			}
		}else{
			mMessage = new CardMessage(code,txtData,picData,mContext);
			mHandler.obtainMessage(3, code,0,mMessage).sendToTarget();
		}
		if(mDisconnectDevice) DisconnectDevice();
	}
	
	/**
	 * Closes this reader's controller, if any, and clears the shared one so the next ConnectDevice
	 * gets a new controller; mDeviceControler still refers to the old object.
	 */
	public void DisconnectDevice(){
		if(mDeviceControler!=null)
			mDeviceControler.DisconnectDevice();
		RennevikSystemService.ReleaseDefaultControl();
	}

	
	private String iccid;
	
}
