/*
 * Reads ID cards through the phone's NFC instead of Bluetooth. readIdCardNfc(callback) gets a
 * reader from NfcSunriseReaderBuilder, retrying while the config is fetched, then registers a
 * ReaderCallback. Each discovered tag goes to readIdCardNfc(tag), which starts the card read; its
 * outcome reaches JS through the UI handler. Setup failures are reported at once through
 * callbackWithError with error codes 101 to 104, and the inherited Bluetooth operations are empty
 * stubs.
 */
package com.unicom.zing.qrgo.jsNative.btDevice.sunrise;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;

import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.jsNative.btDevice.BtDtReader;
import com.unicom.zing.qrgo.jsNative.btDevice.BtDtUiHandler;
import com.unicom.zing.qrgo.jsNative.btDevice.IdCardInfo;
import com.unicom.zing.qrgo.util.ActivityUtil;

import sunrise.nfc.SRnfcCardReader;

public class NfcSunriseReader extends BtDtReader {

    private SRnfcCardReader mNfcReader;

    private NfcAdapter.ReaderCallback mNfcCallback;

    public NfcSunriseReader(BtDtUiHandler handler, AGXBWebViewActivity activity) {
        mHandler = handler;
        mActivity = activity;
        // Shares the result holder with the handler, so results the handler reports and those from
        // callbackWithError fill the same object.
        mHandler.setResult(mBtDtResult);
    }

    public void readIdCardNfc(String callback) {
        if (isSupportNfc()) {
            // 获取读取器，最多重试5次，每次间隔500ms
            for (int i = 0; i < 5; i++) {
                if (mNfcReader == null) {
                    mNfcReader = NfcSunriseReaderBuilder.tryGetNew(mHandler,
                            mActivity);
                }
                if (mNfcReader != null)
                    break;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mNfcReader == null) {
                callbackWithError(callback, "104", "网络异常");
                return;
            }
            // Created once and reused on later calls. ReaderCallback needs API 19, so older
            // systems get error 102, and the callback stays null, which skips the block below.
            if (mNfcCallback == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mNfcCallback = new NfcAdapter.ReaderCallback() {

                        @Override
                        public void onTagDiscovered(Tag tag) {
                            readIdCardNfc(tag);
                        }
                    };
                } else {
                    callbackWithError(
                            callback,
                            "102",
                            "手机系统版本太低，不支持NFC");
                }
            }
            if (mNfcCallback != null) {
                // Set before enabling so the handler reports the tag's result to this call's
                // callback.
                mHandler.setCallbackString(callback);
                // A false return is reported as error 103, asking the user to switch NFC on.
                if (!mNfcReader.EnableSystemNFCMessage(mNfcCallback)) {
                    callbackWithError(callback, "103",
                            "请打开手机NFC开关后重试");
                    return;
                }
            }
        } else {
            callbackWithError(callback, "101",
                    "手机不支持NFC");
        }
    }

    /**
     * Every setup error uses code "1" plus its specific errCode and invokes the callback right
     * away.
     */
    private void callbackWithError(String callback, String errCode, String desc) {
        IdCardInfo info = new IdCardInfo();
        info.setCode("1");
        info.setErrCode(errCode);
        info.setDesc(desc);
        mBtDtResult.setIdCardReadResult(info);
        mActivity.doJsCallback(callback);
    }

    /**
     * Returns true whenever the device has NFC and runs API 19 or later, even when the adapter is
     * missing or off. Reader mode, with no callback, is enabled only when the adapter exists and
     * is on.
     */
    public boolean enableNfcInMsgo() {
        boolean isSupport = false;
        if (isSupportNfc()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                isSupport = true;

                NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(mActivity);
                if (null != mNfcAdapter && mNfcAdapter.isEnabled()) {
                    mNfcAdapter.enableReaderMode(mActivity, null,
                            SRnfcCardReader.READER_FLAGS, null);
                }
            }
        }
        return isSupport;
    }

    /**
     * 此手机是否支持 NFC
     */
    private boolean isSupportNfc() {
        return mActivity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_NFC);
    }

    /**
     * A tag the reader does not accept only shows a tip, and no JS callback is made for that tag.
     */
    private void readIdCardNfc(Tag tag) {
        if (mNfcReader.isNFC(tag)) {
            mNfcReader.readIDCard();
        } else {
            // 如果没有读取到证件信息，做出提示
            ActivityUtil.showTip("未读取到证件信息，请重试");
        }
    }

    /**
     * link always fails and isReady always reports false, as this reader does not use Bluetooth.
     */
    @Override
    public boolean link(String BTaddress) {
        return false;
    }

    @Override
    public void readSimCard(String callback) {

    }

    @Override
    public void writeSimCard(String iccid, String phone) {

    }

    @Override
    public void readIdCard(String callback) {

    }

    @Override
    public void ready() {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void close() {

    }

    @Override
    public void disConnect() {

    }
}
