package com.unicom.zing.qrgo.LayoutViews.orderViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;

/**
 * A name/content pair whose content can hide the whole view.
 */
public class OrderGoodDetailView extends LinearLayout {
    private TextView mContentTextView;
    private TextView mNameTextView;

    public OrderGoodDetailView(Context context) {
        super(context);
        setContentView(context);
    }

    public OrderGoodDetailView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setContentView(context);
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.order_good_detail);
        // Index 2 is the name and index 1 is the content, following the order of the
        // order_good_detail styleable entries.
        String name = ta.getString(2);
        String content = ta.getString(1);
        ta.recycle();

        mNameTextView.setText(name);
        mContentTextView.setText(content);
    }

    private void setContentView(Context context){
        LayoutInflater.from(context).inflate(R.layout.order_food_detail, this);
        mContentTextView = findViewById(R.id.order_good_detail_textview_content);
        mNameTextView = findViewById(R.id.order_good_detail_textview_name);
    }

    public String getContent() {
        return mContentTextView.getText().toString();
    }

    public void setContent(String content) {
        // Empty content hides the entire view; later content that is not empty shows it again.
        if(TextUtils.isEmpty(content)){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
        mContentTextView.setText(content);
    }

    public TextView getContentTextView(){
        return mContentTextView;
    }

    public String getName() {
        return  mNameTextView.getText().toString();
    }

    public void setName(String name) {
        mNameTextView.setText(name);
    }
}
