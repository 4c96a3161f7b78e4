/*
 * Lists reservation detail rows, each a map whose "MODEL_DESC", "COLOR_DESC", "TOTAL" and
 * "NOCOMPLETE" values fill four text columns. A null data list counts as empty. getView reuses row
 * views through a ViewHolder stored in the view's tag, so the four TextViews are looked up only
 * when a row is first inflated.
 */
package com.unicom.zing.qrgo.adapter.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;

import java.util.List;
import java.util.Map;

/**
 * 预约详情
 */
public class ReserveDetailsAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<Map> mDataList;

	public ReserveDetailsAdapter(Activity activity, List<Map> dataList) {
		this.mActivity = activity;
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Map getItem(int position) {
		// Returns null when there are no rows; otherwise the map at that position is returned.
		return getCount() == 0 ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// Only a new row is inflated and has its TextViews looked up; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			view = mActivity.getLayoutInflater().inflate(R.layout.item_reserve_details,
			                                             parent, false);
			holder = new ViewHolder();
			holder.data1 = (TextView) view.findViewById(R.id.data1);
			holder.data2 = (TextView) view.findViewById(R.id.data2);
			holder.data3 = (TextView) view.findViewById(R.id.data3);
			holder.data4 = (TextView) view.findViewById(R.id.data4);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Map currentData = getItem(position);
		// String.valueOf turns a missing key or null value into the text "null" rather than
		// throwing, and it formats numbers such as TOTAL as text.
		holder.data1.setText(String.valueOf(currentData.get("MODEL_DESC")));
		holder.data2.setText(String.valueOf(currentData.get("COLOR_DESC")));
		holder.data3.setText(String.valueOf(currentData.get("TOTAL")));
		holder.data4.setText(String.valueOf(currentData.get("NOCOMPLETE")));
		return view;
	}

	private class ViewHolder {
		public TextView data1;
		public TextView data2;
		public TextView data3;
		public TextView data4;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	public List<Map> getDataList() {
		return mDataList;
	}

	/**
	 * Replaces the list reference; the adapter shows the new rows once the list view asks for them
	 * again.
	 */
	public void setDataList(List<Map> dataList) {
		this.mDataList = dataList;
	}
}
