package com.unicom.zing.qrgo.activities.work;

import android.support.v4.app.Fragment;

import com.unicom.zing.qrgo.fragments.work_stage.FrgMessage;

/** 消息: FrgMessage full screen. */
public class MessageActivity extends FragmentHostActivity {
    @Override
    protected Fragment newFragment() {
        return new FrgMessage();
    }
}
