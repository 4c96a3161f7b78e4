/*
 * Converts CardMessage results, delivered in msg.obj, into entries of mResult, the result object
 * shared with the reader. It reports them through mCallbackString. SIM reads store their map and
 * run the callback at once. SIM writes only store their map. ID card failures are stored and
 * called back at once, while successes are wrapped in a token Runnable. A what value other than 1,
 * 2 or 3 stores nothing and runs no callback.
 */
package com.unicom.zing.qrgo.jsNative.btDevice.Rennevik;

import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.rennevik.message.CardMessage;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.jsNative.btDevice.BtDtUiHandler;
import com.unicom.zing.qrgo.jsNative.btDevice.IdCardInfo;
import com.unicom.zing.qrgo.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns CardMessage results from the Rennevik reader into the shared result object. what 1 is a SIM
 * read, 2 is a SIM write, and 3 is an ID card read.
 */
public class BtRennevikUiHandler extends BtDtUiHandler {

    public BtRennevikUiHandler(AGXBWebViewActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Map<String, String> simReadResult = new HashMap<>();
        Map<String, String> simWriteResult = new HashMap<>();
        // Every message must carry a CardMessage, since it is cast and used before the switch.
        CardMessage info = (CardMessage) msg.obj;
        LogUtil.i(JSON.toJSONString(info.toString()));
        switch (msg.what) {
            case 1:
                if (info.code == 0) {
                    simReadResult.put("respCode", "0");
                    // The ICCID bytes are decoded with the platform default charset.
                    simReadResult.put("iccid", new String(info.cardICCID));
                    // The card type is stored as decimal text, for example cardType 2 becomes "2".
                    simReadResult.put("state", info.cardType + "");
                } else {
                    simReadResult.put("respCode", "-10");
                    simReadResult.put("respInfo", info.msg);
                    // A failed read still reports state "0", with respCode -10 marking the
                    // failure.
                    simReadResult.put("state", "0");
                }
                //结果保存到对象中
                this.mResult.setSimReadResult(simReadResult);
                //执行js回调
                this.mActivity.doJsCallback(mCallbackString);
                LogUtil.i(JSON.toJSONString(simReadResult.toString()));
                break;
            case 2:
                if (info.code == 0) {
                    simWriteResult.put("respCode", "0");
                    simWriteResult.put("cardType", info.cardType + "");
                    String writeSimResult = "true";
                    simWriteResult.put("result", writeSimResult);

                } else {
                    simWriteResult.put("respCode", "-10");
                    simWriteResult.put("respInfo", info.msg);
                }
                // No JavaScript callback runs for a write; the page must read this result later.
                this.mResult.setSimWriteResult(simWriteResult);
                LogUtil.i(JSON.toJSONString(simWriteResult.toString()));
                LogUtil.i(JSON.toJSONString(info.toString()));

                break;
            case 3:
                try {

                    // ID reads use 255 as the success code, unlike the 0 used for SIM operations.
                    if (info.code == 255) {
                        final IdCardInfo idCardInfo = new IdCardInfo();
                        idCardInfo.setName(info.mName);
                        idCardInfo.setIdNo(info.mCode);
                        idCardInfo.setValidDate(info.mValidDate);
                        idCardInfo.setAvatarBmp(info.mPhotoByte);
                        idCardInfo.setAddress(info.mAddr);
                        idCardInfo.setNation(info.mNative);
                        idCardInfo.setCode("0");
                        idCardInfo.setDesc("成功");
                        // The result is stored and the callback runs only when the token is run by
                        // whoever holds the IdCardInfo.
                        idCardInfo.setToken(new Runnable() {
                            @Override
                            public void run() {
                                mResult.setIdCardReadResult(idCardInfo);
                                mActivity.doJsCallback(mCallbackString);
                            }
                        });
                    } else {
                        final IdCardInfo idCardInfo = new IdCardInfo();
                        idCardInfo.setCode("1");
                        // These three server-side failure texts are collapsed into one timeout
                        // message, overwriting info.msg itself.
                        if ("接收照片数据失败".equals(info.msg) || "接收服务器数据超时".equals(info.msg) || "连接网络服务器失败".equals(info.msg)) {
                            info.msg = "连接服务器超时";
                        }
                        idCardInfo.setDesc(info.msg);
                        idCardInfo.setErrCode(info.code + "");

                        this.mResult.setIdCardReadResult(idCardInfo);
                        this.mActivity.doJsCallback(mCallbackString);
                    }
                } catch (Exception e) {
                    // Any exception while building the result is still reported to the page, as a
                    // failure carrying the device message and code.
                    Log.e("Rennevik", "读身份证信息异常");
                    IdCardInfo idCardInfo = new IdCardInfo();
                    idCardInfo.setCode("1");
                    idCardInfo.setDesc(info.msg);
                    idCardInfo.setErrCode(info.code + "");
                    this.mResult.setIdCardReadResult(idCardInfo);
                    this.mActivity.doJsCallback(mCallbackString);
                }

                break;

        }
    }
}
