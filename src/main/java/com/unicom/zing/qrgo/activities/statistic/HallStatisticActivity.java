/*
 * Supplies the fragment for the hall statistics screen to its base class. The today radio button
 * maps to a today fragment and the month radio button to a month fragment, and any other id yields
 * null.
 */
package com.unicom.zing.qrgo.activities.statistic;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.fragments.statistic.BaseFragment;
import com.unicom.zing.qrgo.fragments.statistic.HallMonthStatisticFragment;
import com.unicom.zing.qrgo.fragments.statistic.HallTodayStatisticFragment;

public class HallStatisticActivity extends BaseStatisticActivity {
    @Override
    protected BaseFragment newInstance(int checkedId) {
        BaseFragment fragment = null;
        switch (checkedId) {
            case R.id.activity_statistics_menu_radiobutton_today:
                fragment = new HallTodayStatisticFragment();
                break;
            case R.id.activity_statistics_menu_radiobutton_month:
                fragment = new HallMonthStatisticFragment();
                break;
        }
        return fragment;
    }
}
