/*
 * Drives a Bluetooth ID and SIM card reader on behalf of the web view's JavaScript. The
 * constructor obtains the reader from BtSunriseReaderBuilder, hands the shared result holder
 * mBtDtResult to the UI handler and calls init. link checks an address by registering and then
 * releasing it, and remembers it; each later operation re-registers with that remembered address,
 * so link must succeed first. SIM reads and failed ID reads fill mBtDtResult and call the JS
 * callback directly, while a started ID read completes later through the UI handler.
 */
package com.unicom.zing.qrgo.jsNative.btDevice.sunrise;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.sunrise.reader.ReaderManagerService;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.jsNative.btDevice.BtDtReader;
import com.unicom.zing.qrgo.jsNative.btDevice.BtDtUiHandler;
import com.unicom.zing.qrgo.jsNative.btDevice.IdCardInfo;
import com.unicom.zing.qrgo.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import sunrise.bluetooth.SRBluetoothCardReader;

public class BtSunriseReader extends BtDtReader {

    /**
     * Null while the builder has no server config yet; ready() tries to build it again and
     * isReady() reports whether it exists.
     */
    private SRBluetoothCardReader mReader;

    public BtSunriseReader(BtDtUiHandler handler, AGXBWebViewActivity activity) {
        mHandler = handler;
        mActivity = activity;
        // 获取读取器
        mReader = BtSunriseReaderBuilder.tryGetNew(mHandler, mActivity);
        mHandler.setResult(mBtDtResult);
        this.init();
    }

    @Override
    public boolean link(String address) {
        boolean isSuc = false;

        try {
            // Registration serves only as a connection check here and is released at once.
            // mBtAddress is set only on success, so a failed link keeps the previous address. Any
            // exception, including one from a null reader, yields false.
            if (mReader.registerBlueCard(address)) {
                mBtAddress = address;
                mReader.unRegisterBlueCard();
                Log.i("sunrise", "连接蓝牙设备成功");
                isSuc = true;
            }
        } catch (Exception e) {
            LogUtil.i("连接蓝牙失败!" + e.getMessage());
            LogUtil.i("连接蓝牙失败!");
        }

        return isSuc;
    }

    @Override
    public void readSimCard(String callback) {
        // 先清空上一次的记录
        mBtDtResult.setSimReadResult(null);

        Map<String, String> result = new HashMap<>();

        // The ID read keeps its registration (its result comes later), so it is released first.
        mReader.unRegisterBlueCard();
        // Register failure stores state -1 and invokes the JS callback.
        if (!mReader.registerBlueCard(mBtAddress)) {
            result.put("state", "-1");
            result.put("desc", "设备连接失败");
            mBtDtResult.setSimReadResult(result);
            mActivity.doJsCallback(callback);
        } else {
            // The reader fills this 20-byte buffer, and the whole buffer is decoded into the iccid
            // value.
            byte iccid[] = new byte[20];
            // 开始读取SIM卡
            int readReuslt = mReader.readSimICCID(iccid);
            Log.i("hugy", "SUNRISE：readresult" + readReuslt + "iccid:" + iccid);

            // States 0 and 1 both return the ICCID, and 1 also gets the desc "成卡". State -1
            // returns only the reader-error desc. Any other code returns just the state, e.g. a 2
            // gives {state: "2"}.
            result.put("state", "" + readReuslt);
            if (readReuslt == 0) {
                String simStr = new String(iccid);
                try {
                    // UTF-8 decoding replaces the platform-charset string built just before; if
                    // UTF-8 were unsupported, the first decoding stays.
                    simStr = new String(iccid, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                result.put("iccid", simStr);
            } else if (readReuslt == -1) {
                result.put("desc", "阅读器错误");
            } else if (readReuslt == 1) {
                result.put("desc", "成卡");
                String simStr = new String(iccid);
                try {
                    simStr = new String(iccid, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                result.put("iccid", simStr);
            }

            mBtDtResult.setSimReadResult(result);

            // Released after the read, unlike the ID read, so the next operation starts from an
            // unregistered reader.
            mReader.unRegisterBlueCard();
            mActivity.doJsCallback(callback);
        }

    }

    @Override
    public void writeSimCard(String iccid, String phone) {
        // 先清空上一次的记录
        mBtDtResult.setSimWriteResult(null);

        Map<String, String> result = new HashMap<>();

        mReader.unRegisterBlueCard();
        // Unlike the read, writing never calls back to JS; the caller must fetch the result, which
        // is "true" or "false" under the key "result".
        if (!mReader.registerBlueCard(mBtAddress)) {
            result.put("result", "false");
            mBtDtResult.setSimWriteResult(result);

        } else {
            boolean writeResult = mReader.writeSimCard(iccid, phone);
            result.put("result", "" + writeResult);

            mBtDtResult.setSimWriteResult(result);

            mReader.unRegisterBlueCard();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void readIdCard(String callback) {
        try {
            // Failures while releasing an earlier registration are ignored so the read can still
            // try to register.
            mReader.unRegisterBlueCard();

        } catch (Exception e) {}

        if (!mReader.registerBlueCard(mBtAddress)) {
            // 直接返回错误
            IdCardInfo info = new IdCardInfo();
            // Code "1" with error code "-13" marks a connection failure, reported at once without
            // going through the UI handler.
            info.setCode("1");
            info.setErrCode("-13");
            info.setDesc("连接蓝牙设备失败");

            mBtDtResult.setIdCardReadResult(info);

            mActivity.doJsCallback(callback);
        } else {
            // 开始读身份证
            Log.i("sunrise", "森瑞开始读身份证");
            // Stored before the read starts so the UI handler knows which JS callback to invoke
            // when the reader's message arrives; the registration stays open during this
            // asynchronous read.
            mHandler.setCallbackString(callback);
            mReader.readCard(20);
        }
    }

    @Override
    public void close() {
        try {
            // Exceptions are swallowed so closing works even if the reader was never built or
            // registered.
            mReader.unRegisterBlueCard();
            ReaderManagerService.stopServer();
        } catch (Exception e) {}
    }

    @Override
    public void ready() {
        // Rebuilding needs both handler and activity. The builder can still return null if the
        // config has not arrived, which leaves isReady() false.
        if (mHandler != null && mActivity != null) {
            if (mReader == null) {
                mReader = BtSunriseReaderBuilder.tryGetNew(mHandler, mActivity);
            }
        }

    }

    @Override
    public boolean isReady() {
        return mReader != null;
    }

    @Override
    public void disConnect() {

    }

}
