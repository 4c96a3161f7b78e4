/*
 * Displays one order row: a name followed by a colon, the content, an optional extra text and an
 * optional status, each styled from XML attributes. The constructor inflates the row, binds its
 * five text views, then passes the attribute values through the same setters that callers use
 * later. A color of 0 counts as unset and leaves the layout's own color in place. Empty extra or
 * status text hides that view.
 */
package com.unicom.zing.qrgo.LayoutViews.orderViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;

public class OrderEntry extends LinearLayout {
    private TextView mNameTextView;
    private TextView mContentTextView;
    private TextView mOtherTextView;
    private TextView mStatusTextView;
    private TextView mColonTextView;

    public OrderEntry(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.order_entry, this);
        mContentTextView = findViewById(R.id.order_entry_textview_content);
        mOtherTextView = findViewById(R.id.order_entry_textview_other);
        mStatusTextView = findViewById(R.id.order_entry_textview_status);
        mColonTextView = findViewById(R.id.order_entry_textview_colon);
        mNameTextView = findViewById(R.id.order_entry_textview_name);

        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.order_entry);

        String name = ta.getString(4);
        // Index mapping: 4 name, 5 name color, 1 content, 2 content color, 6 extra text, 7 status,
        // 8 status color, 3 single-line flag. Colors default to 0, meaning unset.
        int nameColor = ta.getColor(5, 0);
        String content = ta.getString(1);
        int contentColor = ta.getColor(2, 0);
        String other = ta.getString(6);
        String status = ta.getString(7);
        int statusColor = ta.getColor(8, 0);
        boolean singleLine = ta.getBoolean(3, false);
        // In single-line mode, long content is cut at the end with an ellipsis instead of
        // wrapping.
        if (singleLine){
            mContentTextView.setEllipsize(TextUtils.TruncateAt.END);
            mContentTextView.setSingleLine(true);
        }
        ta.recycle();

        mNameTextView.setText(name);
        setNameColor(nameColor);
        setContent(content);
        setContentColor(contentColor);
        // The order matters here. setStatusText first picks green or orange from the text, then
        // setStatusColor replaces that color only when the attribute gives a nonzero one.
        setStatusText(status);
        setStatusColor(statusColor);
        setOtherText(other);
    }

    /**
     * The colon view shares the name's color so the two read as one label.
     */
    private void setNameColor(int color){
        if(0 == color){
            return;
        }
        mNameTextView.setTextColor(color);
        mColonTextView.setTextColor(color);
    }

    public void setName(String name){
        mNameTextView.setText(name);
    }

    private void setContentColor(int color){
        if(0 == color){
            return;
        }
        mContentTextView.setTextColor(color);
    }

    private void setStatusColor(int color){

        if(0 == color){
            return;
        }
        mStatusTextView.setTextColor(color);
    }

    public String getContent() {
        return mContentTextView.getText().toString();
    }

    public void setContent(String content) {
        mContentTextView.setText(content);
    }

    public String getOtherText() {

        return mOtherTextView.getText().toString();
    }

    /**
     * Hiding keeps the previous text, so getOtherText still returns it afterwards.
     */
    public void setOtherText(String otherText) {

        if(TextUtils.isEmpty(otherText)){
            mOtherTextView.setVisibility(GONE);
        }else {
            mOtherTextView.setVisibility(VISIBLE);
            mOtherTextView.setText(otherText);
        }
    }

    public String getStatusText() {
        return mStatusTextView.getText().toString();
    }

    public void setStatusText(String statusText) {
        if(TextUtils.isEmpty(statusText)){
            mStatusTextView.setVisibility(GONE);
        }else {
            // Only the exact text "已完成" turns green; any other non-empty status turns orange. The
            // color is set again on every call.
            if(statusText.equals("已完成")){
                setStatusColor(getResources().getColor(R.color.green_71cb4f));
            }else {
                setStatusColor(getResources().getColor(R.color.orange_ff9133));
            }
            mStatusTextView.setVisibility(VISIBLE);
            mStatusTextView.setText(statusText);
        }
    }
}
