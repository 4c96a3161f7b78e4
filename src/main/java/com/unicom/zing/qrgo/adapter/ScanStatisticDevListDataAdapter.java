/*
 * Lists scan statistics per device, with today's and this month's counts on each row. A null list
 * is treated as empty throughout: the count is 0 and getItem returns null. setDevList only
 * replaces the reference and does not call notifyDataSetChanged. Each new row is inflated into an
 * empty wrapper layout, and fillListItem fills it on every getView call, whether the view is new
 * or recycled.
 */
package com.unicom.zing.qrgo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.ScanStatisticDevListData;

import java.util.List;

public class ScanStatisticDevListDataAdapter extends BaseAdapter {

	private List<ScanStatisticDevListData> devList = null;
	private Activity activity;

	public ScanStatisticDevListDataAdapter(Activity activity, List<ScanStatisticDevListData> devList) {
		this.activity = activity;
		this.devList  = devList;
	}

	// 设置和获取

	public List<ScanStatisticDevListData> getDevList() {

		return this.devList;
	}

	public void setDevList(List<ScanStatisticDevListData> devList) {

		this.devList = devList;
	}

	// 适配器接口方法

	public int getCount() {

		// A null list counts as zero rows, so getView is not asked for items.
		return devList == null ? 0 : devList.size();
	}

	public Object getItem(int position) {

		return getCount() == 0 ? null : devList.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			RelativeLayout layout   = (RelativeLayout)inflater.inflate(R.layout.item_empty_box, null);
			// With a root given, inflate returns the RelativeLayout wrapper that holds the row.
			view = inflater.inflate(R.layout.item_lis_dev_scan_statistic, layout);
		} else {
			view = convertView;
		}

		if (devList != null) {
			fillListItem(view, (ScanStatisticDevListData)getItem(position));
		}

		return view;
	}

	// 填满列表项

	private void fillListItem(View view, ScanStatisticDevListData data) {

		TextView devName   = (TextView) view.findViewById(R.id.dev_name);
		TextView scanToday = (TextView) view.findViewById(R.id.scan_today);
		TextView scanMonth = (TextView) view.findViewById(R.id.scan_this_month);

		devName.setText(data.getDevName());
		// Both amounts are objects and must be non-null, or toString throws.
		scanToday.setText(data.getAmountToday().toString());
		scanMonth.setText(data.getAmountThisMonth().toString());
	}
}
