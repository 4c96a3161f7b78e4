/*
 * Hosts FrgWorkStage through FragmentHostActivity, which adds it on first creation.
 */
package com.unicom.zing.qrgo.activities.work;

import android.support.v4.app.Fragment;

import com.unicom.zing.qrgo.fragments.work_stage.FrgWorkStage;

/** 工作台: FrgWorkStage full screen. */
public class WorkbenchActivity extends FragmentHostActivity {
    @Override
    protected Fragment newFragment() {
        return new FrgWorkStage();
    }
}
