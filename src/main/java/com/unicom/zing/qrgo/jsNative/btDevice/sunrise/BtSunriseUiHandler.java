/*
 * Turns messages posted by the Sunrise reader into IdCardInfo results for the web view. A message
 * with what 0 carries an IdentityCardZ and becomes a success. Codes -12 to -2 and
 * READ_CARD_UNAUTHORIZED become errors, and any other code is ignored with no JS callback. Results
 * go into the result holder the reader installs with setResult, and the callback string stored by
 * the reader names the JS function to call.
 */
package com.unicom.zing.qrgo.jsNative.btDevice.sunrise;

import android.os.Message;

import com.sunrise.icardreader.model.IdentityCardZ;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.jsNative.btDevice.BtDtUiHandler;
import com.unicom.zing.qrgo.jsNative.btDevice.IdCardInfo;
import com.unicom.zing.qrgo.util.LogUtil;

public class BtSunriseUiHandler extends BtDtUiHandler {

    /**
     * Reader code for a device without authorization; its message text is replaced by a fixed
     * description before reporting.
     */
    public static final int READ_CARD_UNAUTHORIZED = 6;

    public BtSunriseUiHandler(AGXBWebViewActivity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        LogUtil.i("device handler:" + msg.what);
        switch (msg.what) {
        case 0:
            handleReturnSuccessMsg(msg);
            break;

        case -12:
        case -11:
        case -10:
        case -9:
        case -8:
        case -7:
        case -6:
        case -5:
        case -4:
        case -3:
        case -2:
            handleReturnErrorMsg(msg);
            break;

        case READ_CARD_UNAUTHORIZED:
            msg.obj = "此设备未授权";
            handleReturnErrorMsg(msg);
            break;

        }
    }

    private void handleReturnSuccessMsg(Message msg) {
        // Success messages must carry an IdentityCardZ in obj, otherwise the cast throws.
        IdentityCardZ result = (IdentityCardZ) msg.obj;
        final IdCardInfo info = new IdCardInfo();

        info.setName(result.name);
        info.setIdNo(result.cardNo);
        info.setValidDate(result.period);
        info.setAvatarBmp(result.avatar);
        info.setAddress(result.address);
        info.setNation(result.ethnicity);

        info.setCode("0");
        info.setDesc("成功");

        // setToken saves the card to the backend and runs this Runnable when the backend answers,
        // so the result is published and JS called back only then.
        info.setToken(new Runnable() {
            @Override
            public void run() {
                mResult.setIdCardReadResult(info);
                // getCallbackString() is read when the Runnable runs, so it uses the callback
                // string current at that moment.
                mActivity.doJsCallback(getCallbackString());
            }
        });
    }

    private void handleReturnErrorMsg(Message msg) {
        IdCardInfo info = new IdCardInfo();
        info.setCode("1");
        // Error messages need a non-null obj, since its text becomes the description. errCode is
        // msg.what as text, e.g. -5 gives "-5".
        info.setDesc(msg.obj.toString());
        info.setErrCode(msg.what + "");

        mResult.setIdCardReadResult(info);
        mActivity.doJsCallback(mCallbackString);
    }

}
