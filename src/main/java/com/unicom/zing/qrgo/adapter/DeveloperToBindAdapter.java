/*
 * Fills one list row per developer that can be bound, taking the row's views from the ViewHolder
 * passed to convert. The bound and checked markers follow the item's flags, so changing selection
 * only needs the item updated and the list redrawn.
 */
package com.unicom.zing.qrgo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.adapter.baseAdapter.CommonAdapter;
import com.unicom.zing.qrgo.adapter.baseAdapter.ViewHolder;
import com.unicom.zing.qrgo.entities.developer.Developer;

import java.util.List;

public class DeveloperToBindAdapter extends CommonAdapter<Developer> {

    public DeveloperToBindAdapter(Context context, List<Developer> datas, int constElement) {
        super(context, datas, constElement);
    }

    @Override
    protected void convert(ViewHolder viewHolder, Developer item, int position) {
        TextView developerInfo = viewHolder.getView(R.id.developer_info);
        TextView boundTip = viewHolder.getView(R.id.bound_tips);
        TextView departName = viewHolder.getView(R.id.depart_name);
        ImageView checkedTip = viewHolder.getView(R.id.checked_tips);
        // GONE removes the tip's space entirely. Both states are set every time, so what the row
        // shows depends only on the current item.
        boundTip.setVisibility(item.isBound() ? View.VISIBLE : View.GONE);
        // Shows the name followed by the id in parentheses, e.g. name "X" with id 42 becomes
        // "X(42)".
        developerInfo.setText(item.getName() + "(" + item.getId() + ")");
        departName.setText(item.getDepartName());
        checkedTip.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
    }

}
