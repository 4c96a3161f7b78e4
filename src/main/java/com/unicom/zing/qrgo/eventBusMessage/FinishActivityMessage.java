/*
 * Carries an Activity reference for receivers of this message type; the reference can be replaced
 * after construction through the setter.
 */
package com.unicom.zing.qrgo.eventBusMessage;

import android.app.Activity;

public class FinishActivityMessage {
    public FinishActivityMessage(Activity activity) {
        this.mActivity = activity;
    }

    private Activity mActivity;

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }
}
