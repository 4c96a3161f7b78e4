/*
 * Draws shipment tracking steps as a vertical timeline. The first row uses a top layout, the last
 * uses a bottom layout with its bottom line hidden, and the rows between use a center layout. The
 * layout depends on the position, so convertView is never reused; each call inflates a fresh view.
 * Every row shows the step's time and address.
 */
package com.unicom.zing.qrgo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.order.OrderExpDetailData;

import java.util.List;

public class OrderExpressAdapter extends BaseAdapter {

    private Activity activity;
    private List<OrderExpDetailData> dataList;

    public OrderExpressAdapter(Activity activity, List<OrderExpDetailData> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Position 0 is tested first, so a one-step list gets the top layout with both connecting
        // lines hidden and never the bottom layout.
        if (i == 0) {
            view = activity.getLayoutInflater().inflate(R.layout.item_order_express_detail_top, viewGroup, false);

            if (1 == getCount()) {
                view.findViewById(R.id.item_bottom_line).setVisibility(View.GONE);
                view.findViewById(R.id.line).setVisibility(View.GONE);
            }

        } else if (getCount() - 1 == i) {

            view = activity.getLayoutInflater().inflate(R.layout.item_order_express_detail_bottom, viewGroup, false);

            view.findViewById(R.id.item_bottom_line).setVisibility(View.GONE);
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.item_order_express_detail_center, viewGroup, false);
        }

        // getItem returns the list element directly, so the cast always succeeds.
        OrderExpDetailData data = (OrderExpDetailData) getItem(i);

        TextView textExpressTime = (TextView) view.findViewById(R.id.text_express_time);
        textExpressTime.setText(data.getTime());

        TextView textExpressDesc = (TextView) view.findViewById(R.id.text_express_desc);
        textExpressDesc.setText(data.getAddress());

        return view;
    }

}
