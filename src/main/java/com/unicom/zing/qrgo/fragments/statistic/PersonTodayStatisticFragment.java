/*
 * Today's-sales view for the logged-in user. It sets a fixed title and queries the today endpoint
 * with the user's devId and groupId. A pull-down refresh repeats the query without a progress
 * dialog.
 */
package com.unicom.zing.qrgo.fragments.statistic;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.widget.pullToRefresh.PullToRefreshView;

import java.util.HashMap;
import java.util.Map;

public class PersonTodayStatisticFragment extends BaseFragment implements
		PullToRefreshView.OnHeaderRefreshListener {

	@Override
	protected AjuestViewData getajustViewsData() {
		return new AjuestViewData("我的业绩", "今日销售额(元)", "今日订单量(笔)");
	}

	protected void excuteGetDatas(boolean isShowDialog) {
		QRGApplication app = (QRGApplication) getActivity().getApplication();
		String dev_id = app.getUserInfo().get("devId");
		String group_id = app.getUserInfo().get("groupId");
		
		Map<String, String> params=new HashMap<String, String>();
		params.put("qryTag", "0");
		params.put("devId", dev_id);
		params.put("groupId", group_id);
		
		String url="xmas-stats/order-report/today";
		getDatas(url, params,isShowDialog);
	}
	@Override
	protected void excuteGetDatas() {
			excuteGetDatas(true);
	}

	@Override
	protected void onHttpSuccess(Map<String, Object> map) {
		// The response body is not read here. This only ends the header refresh, so no values are
		// set from it by this method.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		excuteGetDatas(false);
	}
}
