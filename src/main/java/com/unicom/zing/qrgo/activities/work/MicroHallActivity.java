/*
 * Hosts FrgWebView through FragmentHostActivity, which adds it on first creation.
 */
package com.unicom.zing.qrgo.activities.work;

import android.support.v4.app.Fragment;

import com.unicom.zing.qrgo.fragments.work_stage.FrgWebView;

/** 我的微厅: FrgWebView full screen. */
public class MicroHallActivity extends FragmentHostActivity {
    @Override
    protected Fragment newFragment() {
        return new FrgWebView();
    }
}
