/*
 * Shows a person's statistics in two modes. Opened with a dev name extra, as the employee ranking
 * screen does, it hides the navigation container and always shows the month fragment. Opened
 * without one, the checked radio button picks the today or month fragment.
 */
package com.unicom.zing.qrgo.activities.statistic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.fragments.statistic.BaseFragment;
import com.unicom.zing.qrgo.fragments.statistic.PersonMonthStatisticFragment;
import com.unicom.zing.qrgo.fragments.statistic.PersonTodayStatisticFragment;

public class PersonStatisticActivity extends BaseStatisticActivity{
    /**
     * Extra keys are prefixed with the full class name so they cannot clash with other extras on
     * the same Intent.
     */
    public static final String DEV_NAME_KEY = "com.unicom.zing.qrgo.activities.statistic.PersonStatisticActivity.dev_name_key";
    public static final String DEV_ID_KEY = "com.unicom.zing.qrgo.activities.statistic.PersonStatisticActivity.dev_id_key";
    private String devName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so devName is already set if newInstance is called during the
        // base setup.
        devName = getIntent().getStringExtra(DEV_NAME_KEY);
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(devName)) {
            mNavContainer.setVisibility(View.GONE);
        }
    }
    @Override
    protected BaseFragment newInstance(int checkedId) {
        BaseFragment fragment = null;
        // A non-empty name ignores checkedId entirely. Without one, an id other than today or
        // month returns null.
        if (!TextUtils.isEmpty(devName)) {
            fragment = new PersonMonthStatisticFragment();
        } else {
            switch (checkedId) {
                case R.id.activity_statistics_menu_radiobutton_today:
                    fragment = new PersonTodayStatisticFragment();
                    break;
                case R.id.activity_statistics_menu_radiobutton_month:
                    fragment = new PersonMonthStatisticFragment();
                    break;

            }
        }
        return fragment;
    }
}
