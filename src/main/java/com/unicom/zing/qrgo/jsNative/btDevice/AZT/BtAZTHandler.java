/*
 * Handler for the HT303 reader that keeps the activity and passes every message unchanged to
 * BtDtUiHandler's own handling.
 */
package com.unicom.zing.qrgo.jsNative.btDevice.AZT;

import android.os.Message;

import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.jsNative.btDevice.BtDtUiHandler;

public class BtAZTHandler extends BtDtUiHandler {

    public BtAZTHandler(AGXBWebViewActivity activity){
        this.mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
