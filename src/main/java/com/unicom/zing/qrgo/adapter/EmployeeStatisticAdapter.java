/*
 * Shows one row per employee's order statistics. convert looks up three text views by id in the
 * row and copies the developer name, order amount and order money from the item. The item's values
 * go straight to setText without any formatting.
 */
package com.unicom.zing.qrgo.adapter;

import android.content.Context;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.adapter.baseAdapter.CommonAdapter;
import com.unicom.zing.qrgo.adapter.baseAdapter.ViewHolder;
import com.unicom.zing.qrgo.entities.statistic.EmployeePreference;

import java.util.List;

public class EmployeeStatisticAdapter extends CommonAdapter<EmployeePreference> {

	public EmployeeStatisticAdapter(Context context,
			List<EmployeePreference> datas, int constElement) {
		super(context, datas, constElement);
	}

	@Override
	protected void convert(ViewHolder viewHolder, EmployeePreference item,int position) {
		TextView devName = (TextView) viewHolder.getView(R.id.employee_statistic_item_textview_devName);
		TextView orderCount = (TextView) viewHolder.getView(R.id.employee_statistic_item_textview_orderCount);
		TextView orderMoney = (TextView) viewHolder.getView(R.id.employee_statistic_item_textview_orderMoney);
		devName.setText(item.getDevName());
		orderCount.setText(item.getOrderAmount());
		orderMoney.setText(item.getOrderMoney());
	}
	

}
