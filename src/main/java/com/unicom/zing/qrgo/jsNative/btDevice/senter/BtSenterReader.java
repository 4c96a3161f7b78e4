/*
 * Adapts a Bluetooth card reader, wrapped by BluetoothReader, to the BtDtReader operations. Each
 * read or write registers the reader at the saved address, performs one operation, then
 * unregisters, so no connection is held between calls; link() makes the same round trip only to
 * verify and save the address. ready() fetches the reader's server address and port from a backend
 * endpoint, decrypts the reply, and applies it, and isReady() stays false until that reply
 * arrives. Results go into the inherited mBtDtResult, followed by a JavaScript callback on the
 * activity for reads only.
 */
package com.unicom.zing.qrgo.jsNative.btDevice.senter;

import android.util.Log;

import cn.com.senter.mediator.BluetoothReader;
import cn.com.senter.model.IdentityCardZ;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.jsNative.btDevice.BtDtReader;
import com.unicom.zing.qrgo.jsNative.btDevice.BtDtUiHandler;
import com.unicom.zing.qrgo.jsNative.btDevice.IdCardInfo;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.MapUtils;
import com.unicom.zing.qrgo.util.cryptor.AesCryptor;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BtSenterReader extends BtDtReader {
    private BluetoothReader mReader;
    /**
     * Set only in ready()'s success handler when mReader exists, and never reset.
     */
    private boolean isReady = false;

    /**
     * 构造函数
     */
    public BtSenterReader(BtDtUiHandler handler, AGXBWebViewActivity context) {
        mHandler = handler;
        mActivity = context;
        mReader = new BluetoothReader(handler, context);
        // The inherited init() runs only after mReader has been created.
        init();
    }

    /**
     * 连接蓝牙
     *
     * @param btAddress 蓝牙地址
     * @return 是否配对成功
     */
    @Override
    public boolean link(String btAddress) {
        try {
            // A successful registration proves the address is reachable and is released straight
            // away; exceptions are logged and return false.
            if (mReader.registerBlueCard(btAddress)) {
                mBtAddress = btAddress;
                mReader.unRegisterBlueCard();
                return true;
            }
        } catch (Exception ex) {
            LogUtil.i("SEBTER", "连接蓝牙失败!" + ex.getMessage());
        }
        return false;
    }

    /**
     * 读取SIM卡
     *
     * @param callback 回调函数名
     */
    @Override
    public void readSimCard(String callback) {
        mBtDtResult.setSimReadResult(null);
        Map<String, String> simReadResult = new HashMap<>();
        // Even after a failed registration, unregistration is attempted and its errors are
        // ignored, before state -1 is reported.
        if (!mReader.registerBlueCard(mBtAddress)) {
            try {
                mReader.unRegisterBlueCard();
            } catch (Exception e) {
            }
            simReadResult.put("state", "-1");
            simReadResult.put("desc", "设备连接失败");
            mBtDtResult.setSimReadResult(simReadResult);
            mActivity.doJsCallback(callback);
        } else {
            // No trimming is done, so any of the 20 bytes the reader leaves unfilled stay zero and
            // appear as NUL characters in the string.
            byte[] iccid = new byte[20];
            int result = mReader.readSimICCID(iccid);
            // state holds the reader's raw return code and is stored whether or not the read
            // succeeded.
            simReadResult.put("state", result + "");
            String iccidStr = new String(iccid);
            try {
                iccidStr = new String(iccid, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            simReadResult.put("iccid", iccidStr);
            LogUtil.i(JSON.toJSONString(simReadResult));
            try {
                mReader.unRegisterBlueCard();
            } catch (Exception e) {
            }
            mBtDtResult.setSimReadResult(simReadResult);
            mActivity.doJsCallback(callback);
        }
    }

    /**
     * 给SIM卡写数据
     *
     * @param imsi  参数一：imsi
     * @param smsNo 参数二：短信中心号
     */
    @Override
    public void writeSimCard(String imsi, String smsNo) {
        mBtDtResult.setSimWriteResult(null);
        Map<String, String> simWriteResult = new HashMap<>();
        // A failed registration simply reports "false"; writes never fire a JS callback.
        if (!mReader.registerBlueCard(mBtAddress)) {
            simWriteResult.put("result", "false");
            mBtDtResult.setSimWriteResult(simWriteResult);
        } else {
            boolean result = mReader.writeSimCard(imsi, smsNo);
            // The boolean outcome is stored as the text "true" or "false".
            simWriteResult.put("result", result + "");
            try {
                mReader.unRegisterBlueCard();
            } catch (Exception e) {
            }
            mBtDtResult.setSimWriteResult(simWriteResult);
        }
    }

    /**
     * 读取身份证
     *
     * @param callback 回调函数名
     */
    @Override
    public void readIdCard(String callback) {
        if (!mReader.registerBlueCard(mBtAddress)) {
            IdCardInfo idCardInfo = new IdCardInfo();
            idCardInfo.setCode("1");
            idCardInfo.setErrCode("-13");
            idCardInfo.setDesc("连接蓝牙设备失败");
            mBtDtResult.setIdCardReadResult(idCardInfo);
            mActivity.doJsCallback(callback); // 回调JS
        } else {
            Log.i("Senter", "开始读取身份信息");
            String certInfo = mReader.readCard_Sync();
            IdCardInfo idCardInfo = new IdCardInfo();
            // Replies longer than two characters are parsed as card JSON, and shorter ones are
            // treated as error codes. Example: "-2" has length 2, so errCode becomes "-2" with the
            // read-failure text, and "3" gives the network-timeout text.
            if (StringUtils.length(certInfo) > 2) {
                IdentityCardZ cert = JSON.parseObject(certInfo, IdentityCardZ.class);
                idCardInfo.setName(StringUtils.trim(cert.name));
                idCardInfo.setIdNo(StringUtils.trim(cert.cardNo));
                // The validity period is stored as a single value rather than as separate start
                // and end dates.
                idCardInfo.setValidDate(cert.period);
                idCardInfo.setAddress(cert.address);
                idCardInfo.setNation(cert.ethnicity);
                idCardInfo.setCode("0");
                idCardInfo.setDesc("成功");
                idCardInfo.setAvatarJpg(cert.avatar);
            } else {
                idCardInfo.setCode("1");
                idCardInfo.setErrCode(certInfo);
                switch (certInfo) {
                    case "-1":
                        idCardInfo.setDesc("服务器连接失败!");
                        break;
                    case "-2":
                        idCardInfo.setDesc("读卡失败!");
                        break;
                    case "1":
                        idCardInfo.setDesc("读卡失败!");
                        break;
                    case "2":
                        idCardInfo.setDesc("读卡失败!");
                        break;
                    case "3":
                        idCardInfo.setDesc("网络超时!");
                        break;
                    case "4":
                        idCardInfo.setDesc("读卡失败!");
                        break;
                    case "5":
                        idCardInfo.setDesc("照片解码失败!");
                        break;
                    default:
                        idCardInfo.setDesc("读卡失败");
                }
            }
            // Unregistration happens before the result is published, and its errors are ignored.
            try {
                mReader.unRegisterBlueCard();
            } catch (Exception e) {
            }
            setResult(idCardInfo, callback);
        }
    }

    /**
     * Same deferral as in the other reader: successful results are published only when the
     * Runnable given to setToken runs.
     */
    private void setResult(final IdCardInfo idCardInfo, final String callback) {
        //读取成功时，经 setToken 回调后再回传结果
        if ("0".equals(idCardInfo.getCode())) {
            idCardInfo.setToken(new Runnable() {
                @Override
                public void run() {
                    mBtDtResult.setIdCardReadResult(idCardInfo);
                    mActivity.doJsCallback(callback); // 回调JS
                }
            });
        } else {
            mBtDtResult.setIdCardReadResult(idCardInfo);
            mActivity.doJsCallback(callback); // 回调JS
        }
    }

    /**
     * 关闭Reader
     */
    @Override
    public void close() {
        // Only unregisters the reader; isReady and the server settings are kept.
        try {
            mReader.unRegisterBlueCard();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isReady() {
        return mReader != null && isReady;
    }

    @Override
    public void ready() {
        BackendService service = new BackendService(QRGApplication.getContext());
        service.showProgressDialog(true).showProgressDialog(false).silence(true).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> respBody) {
                // Builds a 16-character AES key from the digest parameter. A longer digest is cut
                // to its first 16 characters, a 16-character one is left unchanged, and a shorter
                // one is left-padded with its own repeats, so "abc" becomes "abcabcabcabcaabc".
                String digest = MapUtils.getStr(service.getParameters(), "digest");
                // 由 digest 得出 16 位的 AES 密钥
                if (digest.length() > 16) {
                    digest = StringUtils.substring(digest, 0, 16);
                } else {
                    digest = StringUtils.leftPad(digest, 16, digest);
                }
                // The decrypted message must be a JSON object whose "server" field is the host and
                // whose "port" field is a decimal integer string.
                String message = new AesCryptor(digest).decrypt(MapUtils.getStr(respBody, "message"));
                Map<String, String> map = JSON.parseObject(message, Map.class);
                String serverAddress = MapUtils.getStr(map, "server");
                int serverPort = Integer.parseInt(MapUtils.getStr(map, "port"));
                // Settings are applied and readiness is set only when the reader exists. Only
                // handleSuccess is overridden, so a failed request leaves isReady false.
                if (mReader != null) {
                    mReader.setServerAddress(serverAddress);
                    mReader.setServerPort(serverPort);
                    isReady = true;
                }
            }
        });
        // isReady() turns true only once handleSuccess has run for this request.
        service.post("user-server/btConfig/senter");
    }

    /**
     * Does nothing: every operation already unregisters the reader when it finishes.
     */
    @Override
    public void disConnect() {

    }
}
