/*
 * A compound view for one statistics row. It inflates its layout into itself, keeps the icon and
 * three text views as fields, and seeds the icon and name from XML attributes. Callers then fill
 * in the order count and total through setters that can be chained.
 */
package com.unicom.zing.qrgo.LayoutViews.statistic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;

public class StatisticItem extends LinearLayout {

    private ImageView mItemIcImageView;
    private TextView mItemNameTextView;
    private TextView mItemOrderCountTextView;
    private TextView mItemOrderTotalTextView;

    public StatisticItem(Context context,  AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_view_today_item_statistics, this);
        mItemIcImageView = (ImageView)findViewById(R.id.cv_today_item_imageview_ic);
        mItemNameTextView = (TextView)findViewById(R.id.cv_today_item_textview_name);
        mItemOrderCountTextView = (TextView)findViewById(R.id.cv_today_item_textview_ordercount);
        mItemOrderTotalTextView = (TextView)findViewById(R.id.cv_today_item_textview_ordertotal);
        // Indices 1 and 3 are positions in the statistic_item styleable's attribute list, not
        // resource IDs. A missing attribute makes the drawable or the name null.
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.statistic_item);
        Drawable drawable = type.getDrawable(1);
        String name = type.getString(3);

        setStatisticsTodayIcDrawable(drawable);
        setItemName(name);

        type.recycle();
    }

    public ImageView  getIcImageView() {
        return mItemIcImageView;
    }

    /**
     * Resolves a drawable resource ID through the view's resources, whereas
     * setStatisticsTodayIcDrawable takes a drawable that is already loaded.
     */
    public void setImageSrc(int drawId){
        mItemIcImageView.setImageDrawable(getResources().getDrawable(drawId));
    }

    public void setStatisticsTodayIcDrawable(Drawable statisticsTodayIc) {
        mItemIcImageView.setImageDrawable(statisticsTodayIc);
    }

    public void setItemName(String name) {
        mItemNameTextView.setText(name);
    }

    /**
     * Returns this so the count and total can be set in one chain, e.g.
     * item.setOrderCount("3").setOrderTotal("12.00"); both take strings that are already
     * formatted.
     */
    public StatisticItem setOrderCount(String count) {
        mItemOrderCountTextView.setText(count);
        return this;
    }

    public StatisticItem setOrderTotal(String money) {
        mItemOrderTotalTextView.setText(money);
        return this;
    }
}
