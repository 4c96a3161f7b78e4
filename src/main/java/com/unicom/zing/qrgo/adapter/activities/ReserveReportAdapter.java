/*
 * Lays out report cells two per line, each cell a map with "title", "data1" and "data2" entries.
 * getView fills the texts, shows the vertical divider only for cells at even positions, and hides
 * the bottom divider for cells on the last line, which isInLastLine works out from the item count.
 * Row views are reused through a ViewHolder kept in the tag.
 */
package com.unicom.zing.qrgo.adapter.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReserveReportAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<Map> mDataList = new ArrayList<Map>();

	public ReserveReportAdapter(Activity activity, List<Map> dataList) {
		this.mActivity = activity;
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Map getItem(int position) {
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
		if (convertView == null) {
			view = mActivity.getLayoutInflater().inflate(R.layout.item_reserve_report,
			                                             parent, false);
			holder = new ViewHolder();
			holder.data1 = (TextView) view.findViewById(R.id.data1);
			holder.data2 = (TextView) view.findViewById(R.id.data2);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.divideLine = view.findViewById(R.id.vertical_divide);
			holder.lastDivideLine = view.findViewById(R.id.last_divide_line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// getItem returns null only when the count is zero, and the list view asks for a view only
		// when positions exist.
		Map currentData = getItem(position);
		holder.data1.setText(String.valueOf(currentData.get("data1")));
		holder.data2.setText(String.valueOf(currentData.get("data2")));
		holder.title.setText(String.valueOf(currentData.get("title")));

		// Even positions are the left cell of a line, so only they show the divider that separates
		// them from the right cell.
		holder.divideLine.setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);
		// Only hides the bottom divider; this method never makes it visible again.
		if (isInLastLine(position))
			holder.lastDivideLine.setVisibility(View.GONE);

		return view;
	}

	// items are laid out two per line
	private boolean isInLastLine(int position) {
		// Rounds up: 5 items give (5 + 1) / 2 = 3 lines, and position 4 gives 4 / 2 + 1 = 3, so
		// that cell is on the last line.
		int totalLineNum = (getCount() + 1) / 2;
		int currentLineNum = position / 2 + 1;
		return totalLineNum == currentLineNum;
	}

	private class ViewHolder {
		TextView data1;
		TextView data2;
		TextView title;
		View divideLine;
		View lastDivideLine;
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
	 * Replaces the list reference that getCount and the last-line check read.
	 */
	public void setDataList(List<Map> dataList) {
		this.mDataList = dataList;
	}
}
