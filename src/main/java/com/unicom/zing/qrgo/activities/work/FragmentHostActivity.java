/*
 * Base for activities that each host one fragment in R.id.fragment_container. A subclass supplies
 * the fragment through newFragment, and the activity owns the FinalBitmap that getFinalBitmap
 * hands out.
 */
package com.unicom.zing.qrgo.activities.work;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.common.FinalBmpActivity;

import net.tsz.afinal.FinalBitmap;

/**
 * Shows one of the fragments that were the shell's tabs before IndexActivity, full screen.
 */
public abstract class FragmentHostActivity extends FinalBmpActivity {
    private FinalBitmap mFinalBitmap;

    protected abstract Fragment newFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_fragment_host);
        mFinalBitmap = FinalBitmap.create(this);
        // On recreation the fragment manager restores the earlier fragment, so adding a new one
        // here would stack two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, newFragment()).commit();
        }
    }

    @Override
    public FinalBitmap getFinalBitmap() {
        return mFinalBitmap;
    }
}
