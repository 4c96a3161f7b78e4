/*
 * Lists a feedback conversation as chat-style rows. A FeedbackItem of type RAISE shows in the "me"
 * text view and one of type REPLY in the "other" view, each with a timestamp taken from the item's
 * id. getView inflates a row only when no view is offered for reuse, and hands all filling to
 * fillListItem. The adapter reads the list it was given directly, so changes the caller makes
 * appear after notifyDataSetChanged.
 */
package com.unicom.zing.qrgo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.message.FeedbackItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<FeedbackItem> mData;

    public FeedbackAdapter(Activity activity, List<FeedbackItem>data) {
        this.mActivity = activity;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public FeedbackItem getItem(int position) {
        return (mData == null || position >= mData.size()) ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = mActivity.getLayoutInflater().inflate(R.layout.item_message_detail_feedback_item, null);
            // 填充Item
            fillListItem(view, position);
        } else {
            // 填充Item
            view = convertView;
            fillListItem(view, position);
        }

        return view;
    }

    private void fillListItem(View view, int position) {
        TextView otherTextView = (TextView) view.findViewById(R.id.item_other);
        TextView meTextView = (TextView) view.findViewById(R.id.item_me);
        TextView tag_date = (TextView) view.findViewById(R.id.tag_date);
        FeedbackItem feedbackItem = getItem(position);
        // The item's id string is parsed as a millisecond timestamp. It is formatted in the
        // default time zone as month-day hour:minute:second, with no year.
        DateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
        Date  date=new Date();
        date.setTime(Long.parseLong(feedbackItem.getId()));
        String mDate = df.format(date);

        // Exactly one of the two text views is made visible, so a recycled row from the other side
        // does not keep showing its old text.
        if("RAISE".equals(feedbackItem.getType())) {
            otherTextView.setVisibility(View.GONE);
            meTextView.setVisibility(View.VISIBLE);
            meTextView.setText(feedbackItem.getContent());
            tag_date.setText(mDate);
        }else if("REPLY".equals(feedbackItem.getType())) {
            meTextView.setVisibility(View.GONE);
            otherTextView.setVisibility(View.VISIBLE);
            otherTextView.setText(feedbackItem.getContent());
            tag_date.setText(mDate);
        }
        view.invalidate();
    }
}
