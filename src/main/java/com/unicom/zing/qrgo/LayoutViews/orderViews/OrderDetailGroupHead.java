/*
 * Shows a group heading. The constructor reads the name from attribute index 0, recycles the
 * array, inflates the layout into itself and puts the name into its text view.
 */
package com.unicom.zing.qrgo.LayoutViews.orderViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;

public class OrderDetailGroupHead extends LinearLayout {
    public OrderDetailGroupHead(Context context, AttributeSet attrs) {

        super(context, attrs);
        //设置属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.order_detail_group_head);
        String name = typedArray.getString(0);
        typedArray.recycle();

        // Inflating first is required, because findViewById only finds children that are already
        // attached.
        LayoutInflater.from(context).inflate(R.layout.order_detail_group_head, this);
        TextView textView = findViewById(R.id.order_detail_group_head_name);
        //修改属性值
        textView.setText(name);
    }
}
