/*
 * Monthly statistics screen for the hall. It requests the current-month report using the user's
 * department, developer and group ids, and draws the daily chart from it. The chart container is
 * made visible while the titles are set. Every finished request redraws the chart and ends the
 * pull-to-refresh animation; null or empty data still gives zero points up to today.
 */
package com.unicom.zing.qrgo.fragments.statistic;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.widget.pullToRefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HallMonthStatisticFragment extends BaseFragment {

    private FrameLayout mLineChartContainer;

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        mLineChartContainer = (FrameLayout) getView(view, R.id.fragment_statistic_item_lineViewContainer);
    }

    @Override
    protected AjuestViewData getajustViewsData() {
        // findViews has already run in BaseFragment.onCreateView, so the container is set here.
        mLineChartContainer.setVisibility(View.VISIBLE);
        return new AjuestViewData("本厅业绩", "本月销售额(元)", "本月订单量(笔)");
    }


    protected void excuteGetDatas(boolean isShowDilog) {
        QRGApplication app = (QRGApplication) getActivity().getApplication();
        String departCode = app.getUserInfo().get("departCode");
        String devId = app.getUserInfo().get("devId");
        String groupId = app.getUserInfo().get("groupId");
        final Map<String, String> params = new HashMap<>();
        // The month report sends qryTag "0" and includes departCode; the today fragment sends "1"
        // without departCode.
        params.put("qryTag", "0");
        params.put("departCode", departCode);
        params.put("devId", devId);
        params.put("groupId", groupId);
        getDatas("xmas-stats/order-report/currentMonth", params, isShowDilog);
    }

    @Override
    protected void excuteGetDatas() {
        excuteGetDatas(true);
    }

    @Override
    protected void onHttpSuccess(Map<String, Object> data) {

        // A null response on failure, or a missing or empty "daily", draws an all-zero chart
        // instead.
        if (data != null && data.containsKey("daily") && !TextUtils.isEmpty(data.get("daily").toString())) {
            setChartData(getPoints(data.get("daily").toString()));
        } else {
            setChartData(new ArrayList<Point>());
        }


        mPullToRefreshView.onHeaderRefreshComplete();
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull reloads without the progress dialog.
        excuteGetDatas(false);
    }
}
