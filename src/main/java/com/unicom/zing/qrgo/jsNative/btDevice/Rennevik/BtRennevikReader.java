/*
 * Talks to the Rennevik device over Bluetooth by MAC address. link only proves the device can be
 * connected and remembers it, and every later operation reconnects to that device. If a connection
 * fails, the error is reported at once with code 30000. Otherwise the operation is started on
 * RennevikJniReader and the JavaScript callback string is stored in mHandler. The constructor
 * hands mBtDtResult to the handler, so both write into the same result object.
 */
package com.unicom.zing.qrgo.jsNative.btDevice.Rennevik;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rennevik.device.RennevikJniReader;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.jsNative.btDevice.BtDtReader;
import com.unicom.zing.qrgo.jsNative.btDevice.BtDtUiHandler;
import com.unicom.zing.qrgo.jsNative.btDevice.IdCardInfo;
import com.unicom.zing.qrgo.util.Config;
import com.unicom.zing.qrgo.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the Rennevik reader. Operations start asynchronously, and results arrive in
 * BtRennevikUiHandler through mHandler.
 */
public class BtRennevikReader extends BtDtReader {

    private RennevikJniReader mReader;
    private boolean isReady = false;
    /**
     * Set by link(); every read and write reconnects using it, so link must be called first.
     */
    private BluetoothDevice mdevice;

    //对应到易迷你底层的设备版本
    private static final int SERVER_V1_RENNEVIK_DEVICE = 0x01 + 0x10;
    private static final String SERVER_ADDRESS = Config.getStr("rennevikServerAddress");
    /**
     * Server address and port are passed only to the ID card read.
     */
    private static final Integer SERVERPORT = 8006;

    private static final String DEVICE_NAME_PRE_RENNEVIK = "Em";

    public BtRennevikReader(BtDtUiHandler handler,AGXBWebViewActivity activity){
        this.mHandler = handler;
        this.mActivity = activity;
        // The handler fills this same result object when asynchronous results arrive.
        this.mHandler.setResult(mBtDtResult);
        this.mReader = new RennevikJniReader(mActivity, SERVER_V1_RENNEVIK_DEVICE,mHandler);
        init();
    }


    @Override
    public boolean link(String btAddress) {
        boolean linkSuccess = false;

        try {
            // getRemoteDevice throws for a malformed MAC, which the catch turns into a false
            // return.
            mdevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btAddress);
            /*通过mac调用连接易迷你设备连接蓝牙*/
            if(mReader.ConnectDevice(mdevice)) {
                mBtAddress = btAddress;
                // The connection is dropped right after it succeeds; link only verifies
                // reachability, and each operation connects again.
                mReader.DisconnectDevice();
                Log.i("sunrise", "连接蓝牙设备成功");
                linkSuccess = true;
            }
        } catch (Exception e) {
            LogUtil.i("SEBTER","连接蓝牙失败!"+e.getMessage());
        }
        return linkSuccess;
    }

    @Override
    public void readSimCard(String callback) {
        mBtDtResult.setSimReadResult(null);
        Map<String, String> simReadResult = new HashMap<>();
        if(!mReader.ConnectDevice(mdevice)){
            simReadResult.put("state", "30000");
            simReadResult.put("desc", "连接蓝牙设备失败");
            mBtDtResult.setSimReadResult(simReadResult);
            // The callback string is stored and run here, so the page learns of this failure.
            mHandler.setCallbackString(callback);
            mActivity.doJsCallback(callback);
        }else {
            mReader.readSimCard();
            // The callback is not run here; the handler runs it when the SIM read message arrives.
            mHandler.setCallbackString(callback);
        }

    }

    @Override
    public void writeSimCard(String imsi, String smsNo) {
        mBtDtResult.setSimWriteResult(null);
        Map<String, String> simWriteResult = new HashMap<>();
        // Failure is stored with state 30000, but no callback runs, matching the success path,
        // which also has none.
        if(!mReader.ConnectDevice(mdevice)){
            simWriteResult.put("state", "30000");
            simWriteResult.put("desc", "连接蓝牙设备失败");
            mBtDtResult.setSimWriteResult(simWriteResult);
        }else {
            mReader.writeSimCard(imsi, smsNo);
        }
    }

    @Override
    public void readIdCard(String callback) {
        try {
            // Any previous connection is dropped first, ignoring errors, so the ID read starts on
            // a fresh connection.
            mReader.DisconnectDevice();
        } catch (Exception e) {

        }
        if(!mReader.ConnectDevice(mdevice)){
            IdCardInfo idCardInfo = new IdCardInfo();
            idCardInfo.setCode("1");
            idCardInfo.setErrCode("30000");
            idCardInfo.setDesc("连接蓝牙设备失败");
            mBtDtResult.setIdCardReadResult(idCardInfo);
            mActivity.doJsCallback(callback);
        }else{
            Log.i("rennevik","易迷你开始读身份证");
            // The callback is stored before the read starts, so it is in place when the result
            // message comes back.
            mHandler.setCallbackString(callback);
            mReader.readIdCard(SERVER_ADDRESS, SERVERPORT);
        }
    }

    @Override
    public void close() {
        try {
            // Errors while disconnecting are swallowed, so close never throws.
            mReader.DisconnectDevice();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isReady() {
        return !(mReader == null);
    }

    @Override
    public void disConnect() {

    }

    @Override
    public void ready() {
    }
}
