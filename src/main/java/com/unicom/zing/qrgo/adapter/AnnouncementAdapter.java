package com.unicom.zing.qrgo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.message.Announcement;
import com.unicom.zing.qrgo.entities.message.MessageDetail;
import com.unicom.zing.qrgo.entities.message.MessageDetailClassifier;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.SlideDeleteListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter for announcement messages; deleting a row also lowers the unread count shown in the
 * activity's message badge.
 */
public class AnnouncementAdapter extends BaseAdapter {

    private Activity activity;

    private List<Map> mAnnouncements;

    private SlideDeleteListView mSlideDeleteListView;

    private TextView messageHint;

    private int unReadMessageNum;

    public AnnouncementAdapter(Activity activity, SlideDeleteListView mSlideDeleteListView,
                               List<Map> announcements) {
        this.activity = activity;
        this.mSlideDeleteListView = mSlideDeleteListView;
        this.mAnnouncements = announcements;
        // The badge view belongs to the hosting activity, so this adapter only works inside a
        // layout that has this view.
        this.messageHint = (TextView) activity.findViewById(R.id.activity_index_textview_message_count);
    }

    @Override
    public int getCount() {
        return this.mAnnouncements == null ? 0 : this.mAnnouncements.size();
    }

    @Override
    public Map getItem(int position) {
        // Returns null for an out-of-range position, but still throws if the list itself is null.
        return (position < 0 || position >= mAnnouncements.size()) ?
                null : mAnnouncements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // A freshly inflated row is filled only when the list is non-null; a recycled row is
        // always refilled.
        if (convertView == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.item_lis_message, null);
            // 填充Item
            if (null != mAnnouncements) {
                Util.i("getView:" + position);
                Map<String, String> announcementContent = mAnnouncements.get(position);
                fillListItem(view, announcementContent, position);
            }
        } else {
            // 填充Item
            Map<String, String> announcementContent = mAnnouncements.get(position);
            view = convertView;
            fillListItem(view, announcementContent, position);
        }

        return view;
    }

    private void fillListItem(View view,  Map<String, String> message, int position) {
        // The message "type" value is prefixed with "b_" to form the category key that picks the
        // concrete detail class; an unknown key yields null and the row is left unfilled.
        String messageCategory = "b_"+message.get("type");
        final MessageDetail messageDetail = MessageDetailClassifier.getMessageDetailInstance(messageCategory);
        if (null != messageDetail) {
            messageDetail.parseInputData(message);
            TextView txtMessageType = (TextView) view.findViewById(R.id.txt_message_type);
            TextView txtMessageTime = (TextView) view.findViewById(R.id.txt_message_timestamp);
            TextView txtMessageContent = (TextView) view.findViewById(R.id.txt_message_content);
            ImageView hintAttachment = (ImageView) view.findViewById(R.id.img_hint_attachment);
            if (messageDetail instanceof Announcement) {
                Announcement mAnnouncement = (Announcement) messageDetail;
                // The attachment hint is only ever made visible here, never hidden again, so a
                // recycled row keeps whatever visibility it had before.
                if (mAnnouncement.getAttachName() != null) {
                    hintAttachment.setVisibility(View.VISIBLE);
                }
            }
            txtMessageType.setText(messageDetail.getTypeName());
            txtMessageTime.setText(messageDetail.getTime());
            txtMessageContent.setText(messageDetail.getTitle());
            Button delete_button = (Button) view.findViewById(R.id.delete_button);
            // The listener captures the position at bind time; after a removal, rows rebound by
            // notifyDataSetChanged get fresh listeners.
            delete_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMessage(position);
                }
            });
            LogUtil.i("qrMessage:"+messageDetail.getState());
            int textColor = 0;
            int backgroundResource = 0;
            // State "1" marks a read message and gets the read colour and background; any other
            // value, including null, is shown as unread.
            if("1".equals(messageDetail.getState())){
                textColor = R.color.text_goods_detail;
                backgroundResource = R.drawable.message_press_change;
            }else {
                textColor = R.color.message_not_read;
                backgroundResource = R.drawable.message_not_read_change;
            }

            View  p = (View)txtMessageContent.getParent();
            int color = activity.getResources().getColor(textColor);
            p.setBackgroundResource(backgroundResource);
            txtMessageType.setTextColor(color);
            txtMessageTime.setTextColor(color);
            txtMessageContent.setTextColor(color);
        }
    }

    private void deleteMessage(final int position) {
        String messageId = (String) getItem(position).get("id");
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("msgId", messageId);
        BackendService service = new BackendService(this.activity);
        service.parameters(parameters);
        service.callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> response) {
                // The row is looked up again by position when the server answers, so the read
                // state comes from whatever item sits at that position at that time.
                Map map = getItem(position);
                LogUtil.i("deleted message info:" + map);
                boolean isRead = "1".equals(map.get("state")) ? true : false;
                mAnnouncements.remove(position);
                notifyDataSetChanged();
                // Resets the slide-to-delete offset so the next row does not open already slid.
                mSlideDeleteListView.setLeftMargin(0);
                mSlideDeleteListView.initTag();
                if (!isRead) {
                    // The new count is derived from the badge text, e.g. "5" becomes 4. Text such
                    // as "99+" cannot be parsed as an integer.
                    unReadMessageNum = Integer.parseInt(messageHint.getText().toString()) - 1;
                    setMessageHint(unReadMessageNum);
                }
            }


        });
        service.post("xmas-notify/message/del");
    }

    private void setMessageHint(int num) {
        // Counts of 1 to 98 are shown as numbers, 99 and above as "99+", and zero or less hides
        // the badge.
        if(num > 0) {
            messageHint.setVisibility(View.VISIBLE);
            if(num <99) {
                messageHint.setText("" + num);
            }else {
                messageHint.setText("99+");
            }
        }else {
            messageHint.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it show up in the
     * adapter.
     */
    public List<Map> getData() {
        return this.mAnnouncements;
    }

    public void clearMessages() {
        this.mAnnouncements.clear();
    }
}
