/*
 * Shows this month's sales and order charts, either for the logged-in user or for a person picked
 * in the calling activity. getajustViewsData reveals the line-chart container and supplies the
 * title strings. excuteGetDatas builds the query and hands it to getDatas. onHttpSuccess turns the
 * response's "daily" field into chart points and ends any pull-down refresh.
 */
package com.unicom.zing.qrgo.fragments.statistic;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.widget.pullToRefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonMonthStatisticFragment extends BaseFragment {
	/**
	 * getajustViewsData dereferences this container, so findViews must have run first.
	 */
	private FrameLayout l_lineViewContainer;
	@Override
	protected void findViews(View v) {
		super.findViews(v);
		l_lineViewContainer = (FrameLayout) getView(v, R.id.fragment_statistic_item_lineViewContainer);
	}
	
	@Override
	protected AjuestViewData getajustViewsData() {
		l_lineViewContainer.setVisibility(View.VISIBLE);
		// A non-empty name extra turns the title into that name followed by "的业绩"; a missing or
		// empty one falls back to "我的业绩".
		String person_name=getActivity().getIntent().getStringExtra("com.unicom.zing.qrgo.activities.statistic.PersonStatisticActivity.dev_name_key");
		if(TextUtils.isEmpty(person_name)){
			person_name="我的业绩";
		}else{
			person_name=person_name+"的业绩";
		}
		return new AjuestViewData(person_name, "本月销售额(元)", "本月订单量(笔)");
	}
	protected void excuteGetDatas(boolean isShowDilog){
		
		QRGApplication app = (QRGApplication) getActivity().getApplication();
		String dev_id = app.getUserInfo().get("devId");
		String group_id = app.getUserInfo().get("groupId");
		
		// The name extra decides whose figures are fetched. When it is present, devId comes from
		// the dev_id_key extra; otherwise the logged-in user's devId is sent. groupId is always
		// the user's own.
		String selectedpersonID=getActivity().getIntent().getStringExtra("com.unicom.zing.qrgo.activities.statistic.PersonStatisticActivity.dev_name_key");
		if(!TextUtils.isEmpty(selectedpersonID)){
			dev_id=getActivity().getIntent().getStringExtra("com.unicom.zing.qrgo.activities.statistic.PersonStatisticActivity.dev_id_key");
		}
		
		Map<String, String> params=new HashMap<String, String>();
		params.put("qryTag", "0");
		params.put("devId", dev_id);
		params.put("groupId", group_id);
		
		String url="xmas-stats/order-report/currentMonth";
		getDatas(url, params,isShowDilog);
	}

	@Override
	protected void excuteGetDatas() {
			// The first load shows a progress dialog, while onHeaderRefresh reloads with false and
			// shows none.
			excuteGetDatas(true);
	}

	@Override
	protected void onHttpSuccess(Map<String, Object> map) {
		// A null response, a missing "daily" key or an empty "daily" string all set an empty point
		// list. Otherwise the string is parsed by getPoints.
		if(map==null||(!map.containsKey("daily")||TextUtils.isEmpty(map.get("daily").toString())))
		{
			setChartData(new ArrayList<>());
		}
		else{
			String str=map.get("daily").toString();
			setChartData(getPoints(str));
		}
		// Runs on both branches, so a pull-down refresh stops its header indicator whenever a
		// response arrives.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		excuteGetDatas(false);
	}
}
