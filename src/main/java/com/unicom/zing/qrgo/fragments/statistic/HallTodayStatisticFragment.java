/*
 * Today's statistics screen for the hall. It requests today's report using the user's developer
 * and group ids; BaseFragment fills the totals and the per-type items, and no chart is drawn here.
 */
package com.unicom.zing.qrgo.fragments.statistic;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.widget.pullToRefresh.PullToRefreshView;

import java.util.HashMap;
import java.util.Map;

public class HallTodayStatisticFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener {

    @Override
    protected AjuestViewData getajustViewsData() {
        return new AjuestViewData("本厅业绩", "今日销售额(元)", "今日订单量(笔)");
    }

    protected void excuteGetDatas(boolean isShowDialog) {
        QRGApplication app = (QRGApplication) getActivity().getApplication();
        String devId = app.getUserInfo().get("devId");
        String groupId = app.getUserInfo().get("groupId");
        final Map<String, String> params = new HashMap<>();
        params.put("qryTag", "1");
        params.put("devId", devId);
        params.put("groupId", groupId);
        getDatas("xmas-stats/order-report/today", params, isShowDialog);
    }

    @Override
    protected void excuteGetDatas() {
        excuteGetDatas(true);
    }

    @Override
    protected void onHttpSuccess(Map<String, Object> data) {
        // Runs with the data or with null, so the refresh indicator is cleared after failures as
        // well.
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull repeats the request without the progress dialog.
        excuteGetDatas(false);
    }
}
