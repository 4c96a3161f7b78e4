/*
 * Binds a list of promotions to rows of the promotion item layout, setting each row's title text
 * to the item's activity name through the shared ViewHolder lookup.
 */
package com.unicom.zing.qrgo.adapter.bespeak;

import android.content.Context;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.adapter.baseAdapter.CommonAdapter;
import com.unicom.zing.qrgo.adapter.baseAdapter.ViewHolder;
import com.unicom.zing.qrgo.entities.bespeak.Promotion;

import java.util.List;

public class PromotionAdapter extends CommonAdapter<Promotion> {

    public PromotionAdapter(Context context, List<Promotion> datas) {
        super(context, datas, R.layout.item_listview_promotion);
    }

    @Override
    protected void convert(ViewHolder holder, Promotion item, int position) {
        TextView title = (TextView) holder.getView(R.id.item_promotion_TextView_title);
        title.setText(item.actName);
    }
}
