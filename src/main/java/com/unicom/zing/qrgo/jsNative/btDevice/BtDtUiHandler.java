/*
 * Handler that carries the owning activity, a callback string and the shared result holder.
 * Subclasses use these when posting reader outcomes.
 */
package com.unicom.zing.qrgo.jsNative.btDevice;

import android.os.Handler;

import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;

public class BtDtUiHandler extends Handler {
    protected AGXBWebViewActivity mActivity;
    protected String mCallbackString;
    protected BtDtResult mResult;

    public String getCallbackString() {
        return mCallbackString;
    }

    public void setCallbackString(String callbackString) {
        mCallbackString = callbackString;
    }

    public BtDtResult getResult() {
        return mResult;
    }

    public void setResult(BtDtResult result) {
        mResult = result;
    }
}
