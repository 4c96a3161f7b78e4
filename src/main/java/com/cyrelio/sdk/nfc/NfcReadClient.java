/*
 * Reads an ID card over NFC-B by running APDU exchanges with a tag that foreground dispatch
 * delivers to an Activity. enableDispatch registers the Activity for NfcB tech-discovered intents.
 * readCardWithIntent takes the tag from such an intent, and connectTag opens it and starts the
 * read under a latch. doInBackground transceives each command, and the code that handleDataWithCB
 * returns decides whether one more exchange, a timed wait or the full command list follows.
 * returnData closes the tag at the end, and disableDispatch stops dispatch and clears readFlag.
 */
package com.cyrelio.sdk.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcB;

import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.KaerReadClient;
import com.cyrelio.sdk.utils.Base64;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.IOException;
import java.util.Arrays;

/**
 * 身份证读取nfc客户端
 *
 */

public class NfcReadClient extends KaerReadClient {
	private static NfcReadClient instance;
	private NfcAdapter adapter;
	private PendingIntent pendingIntent;
	/**
	 * Together with the tech list below, this limits foreground dispatch to tags that expose NfcB.
	 */
	private IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
	private IntentFilter[] filters = { techFilter };
	private String[][] techLists = { new String[] { NfcB.class.getName() } };
	/**
	 * Set from each dispatched intent, and cleared when the status check rejects a read or a
	 * result other than code 1 is returned.
	 */
	NfcB tag;
	/**
	 * True while the delayed timeoutTask is posted; removeCallbacks clears it.
	 */
	boolean waiting;
	
	private NfcReadClient() {
	}

	/**
	 * Returns the base status when it is nonzero, and 213 when there is no tag or the connect
	 * fails or throws. It returns 0 once the read has started with retIDCard preset to code 2.
	 */
	private int connectTag() {
		int result = 213;
		
		
		int status = checkReadClientStatus();
		if(status != 0){
			tag = null;
			return status;
		}
		
		if (tag == null) {
			return result;
		}
		try {
			tag.connect();
			if(!tag.isConnected()){
				return result;
			}else{
				
				clientGetTerminalID();
				retIDCard = new IDCardItem(2);
				launchLatch();
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			return result;
		}
		return status;
	}

	@Override
	protected int checkConAvailable(byte[] data) {
		// Always 240, because this client keeps no connection state of its own to check.
		return 240;
	}

	/**
	 * 检查nfc功能是否可用
	 * @param context
	 * @return
	 */
	public boolean checkNfcEnable(Context context) {
		// Also stores the adapter, which the dispatch methods use right after this call.
		adapter = NfcAdapter.getDefaultAdapter(context);
		if (adapter == null) { // 表示不支持NFC
			return false;
		} else {
			/* 检查NFC功能是否打开 */
			return adapter.isEnabled();
		}
	}

	
	/**
	 * 禁用前台发送
	 * @param context
	 * @return
	 */
	public boolean disableDispatch(Context context){
		// context must be an Activity. readFlag is cleared even when NFC is off.
		boolean ret = checkNfcEnable(context);
		if(ret){
			adapter.disableForegroundDispatch((Activity) context);
		}
		readFlag = false;
		return ret;
	}
	
	
	/**
	 * 开始执行命令操作
	 */
	@Override
	protected void doInBackground(byte[] cmdArr){
		try {
			byte[] data = null;
			byte[] first = null;
			waiting = false;
			// transceive blocks until the tag replies or throws.
			data = tag.transceive(cmdArr); // 发送 APDU 指令
			if(data==null){
				return;
			}
			
			
			first = data;
			int ret = handleDataWithCB(getCommandB(first),first);
			// On 3, one extra empty exchange follows. On 5, one extra exchange follows and then
			// the 60 ms timeout is armed. On 7, the timeout is removed and the command list may
			// run.
			if(ret==3){
				data = tag.transceive(new byte[]{});
				first = data;
				ret = handleDataWithCB(getCommandB(first),first);
			}else if(ret ==5){
				data = tag.transceive(new byte[]{});
				ret = handleDataWithCB(getCommandB(data),data);
				waiting = true;
				getHanlder().postDelayed(timeoutTask, 60);
			}else if(ret == 7){
				removeCallbacks();
				// The list runs only when the first reply equals cmd_correct. Each entry in
				// nCmdArr is Base64-decoded and sent in order.
				if(Arrays.equals(cmd_correct, first)){
					for(int i = 0;i<nCmdArr.length;i++){
							data =  tag.transceive(Base64.decode(nCmdArr[i]));
							byte[] newbyte =  Base64.decode(nCmdArr[i]);

							if(newbyte[0]==(byte)0x80 && newbyte[1]==(byte)0xb0){
								// 返回长度不符时重发一次
								if(newbyte[newbyte.length-1]+3!=data.length){
									data =  tag.transceive(newbyte);
									LogUtils.e("重复一次命令");
								} 
							}
							
							ret = handleDataWithCB(getCommandB(data),data);
							
							// A result of nCmdArr.length + 7 stops the loop before the remaining
							// commands; for example, 11 with four commands.
							if(ret == nCmdArr.length+7){
								return ;
							}
					}   
				}
				
			}
			
		} catch (TagLostException lostEx) {
			// TagLostException extends IOException, so it must be caught first to report 209
			// instead of 3.
			lostEx.printStackTrace();
			LogUtils.e("lost tag");
			readResult(209,null);
		} catch (IOException e) {
			e.printStackTrace();
			readResult(3,null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			readResult(209,null);
		} catch (Exception e) {
			e.printStackTrace();
			readResult(209,null);
		} 
	}

	/**
	 * 启用前台发送
	 * @param context
	 * @return
	 */
	public boolean enableDispatch(Context context){
		boolean ret = checkNfcEnable(context);
		// The PendingIntent reopens the same Activity class with FLAG_ACTIVITY_SINGLE_TOP, so a
		// running top instance receives the tag intent in onNewIntent. It is built even when NFC
		// is off.
		pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	  
		if(ret){
			adapter.enableForegroundDispatch((Activity)context, pendingIntent, filters, techLists);
		}
		return ret;
	}
	
	
	/**
	 * 读取客户端初始化结果，同步单例模式
	 * @return 初始化结果
	 */
	public int init(Context context, String macAddress, int ctlType,String attach1,String attach2) {
		return init(context, macAddress,ctlType,attach1,attach2,true);
	}
	
	
	/**
	 * 读取客户端初始化结果，同步单例模式
	 * @return 初始化结果
	 */
	public int init(Context context, String macAddress,int ctlType,String attach1,String attach2, boolean appOrSys) {
		return super.init(instance, context, macAddress, ctlType, attach1, attach2,appOrSys);
	}

	public static NfcReadClient getInstance() {
		if (instance == null) {
			instance = new NfcReadClient();
		}
		return instance;
	}
	
	
	/**
	 * 进行读卡
	 * @return
	 */
	public IDCardItem readCardWithIntent(Intent intent) {
		retIDCard = null;
		if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) { // 判断获取到的NFC启动类型
			retIDCard = new IDCardItem(210);
			
			return retIDCard;
		} else {
			// 表示发现了NFC标签
			Tag activatedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG); // 获取标签
			
			// A tag without NfcB gets 211 here. NfcB.get then returns null, so connectTag returns
			// 213 and that result replaces it.
			if (!Arrays.asList(activatedTag.getTechList()).contains(
					NfcB.class.getName())) { 
				// 表示不支持NFC B通信协议
				retIDCard = new IDCardItem(211);
				
			}
			
			tag = NfcB.get(activatedTag); // 实例化当前的NFC B标签
			
			// On 0, retIDCard holds whatever the read started by connectTag has left in it.
			int retcode = connectTag(); // 连接
			if(retcode != 0){
				retIDCard = new IDCardItem(retcode);
			}
			
			
			notifyResult(retIDCard);
	
			return retIDCard;
		}
	}
	
	/**
	 * Posted by doInBackground after a code 5 reply and removed when code 7 arrives.
	 */
	Runnable timeoutTask  = new TimeoutTask(this);
	
	public void removeCallbacks() {
		try {
			getHanlder().removeCallbacks(timeoutTask);
			waiting = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void returnData(IDCardItem retIDCard) {
		// Any result other than code 1 drops the tag reference, so only a successful read reaches
		// the close below.
		if(retIDCard.retCode!=1){
			tag = null;
		}
		if(tag !=null && tag.isConnected()){
			try {
				tag.close();
			} catch (IOException e) { 
				e.printStackTrace();
			}
		}
		super.returnData(retIDCard);
	}
}
