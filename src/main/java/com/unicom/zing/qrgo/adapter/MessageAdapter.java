package com.unicom.zing.qrgo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.message.MessageDetail;
import com.unicom.zing.qrgo.entities.message.MessageDetailClassifier;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.SlideDeleteListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the message list; deleting a row also lowers the unread count shown in the
 * activity's message badge.
 */
public class MessageAdapter extends BaseAdapter {

    private Activity activity;

    private SlideDeleteListView mSlideDeleteListView;

    /**
     * Each map holds a message's raw fields; "type", "id" and "state" are read here.
     */
    private List<Map> mMessages;

    private TextView messageHint;
    private int unReadMessageNum;

    public MessageAdapter(Activity activity, SlideDeleteListView sdlv, List<Map> messages) {
        this.activity = activity;
        this.mSlideDeleteListView = sdlv;
        this.mMessages = messages;

        // The badge lives in the activity layout, so this adapter only works with an activity that
        // contains that view.
        this.messageHint = (TextView) activity.findViewById(R.id
                .activity_index_textview_message_count);
    }

    @Override
    public int getCount() {
        return mMessages == null ? 0 : mMessages.size();
    }

    @Override
    public Map getItem(int i) {
        // Out-of-range positions give null; deleteMessage and its callback then throw on that
        // null.
        return i < 0 || i >= mMessages.size() ? null : mMessages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Views are reused, so fillListItem must set every field and colour on each call.
            view = inflater.inflate(R.layout.item_lis_message, null);
        }


        if (mMessages != null) {
            LogUtil.i("getView:" + i);
            Map<String, String> qrMessage = mMessages.get(i);
            fillListItem(view, qrMessage, i);
        }

        return view;
    }

    private void fillListItem(View view, Map<String, String> qrMessage, final int position) {

        // Type is prefixed with "m_" to build the classifier key, e.g. type "2" gives "m_2";
        // unknown keys leave the recycled row unchanged.
        String messageCategory = "m_" + qrMessage.get("type");
        MessageDetail messageDetail =
                MessageDetailClassifier.getMessageDetailInstance(messageCategory);

        if (messageDetail != null) {

            messageDetail.parseInputData(qrMessage);

            TextView type = (TextView) view.findViewById(R.id.txt_message_type);
            TextView time = (TextView) view.findViewById(R.id.txt_message_timestamp);
            TextView content = (TextView) view.findViewById(R.id.txt_message_content);

            type.setText(messageDetail.getTypeName());
            time.setText(messageDetail.getTime());
            content.setText(messageDetail.getTitle());

            Button delButton = (Button) view.findViewById(R.id.delete_button);
            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMessage(position);
                }
            });

            int idMessageStateReadImg;
            int idMessageStateReadColor;

            LogUtil.i("qrMessage:" + messageDetail.getState());

            LogUtil.i(messageDetail.getState());
            // State "1" means read; any other value, including null, is drawn as unread.
            if ("1".equals(messageDetail.getState())) {
                idMessageStateReadImg = R.drawable.message_press_change;
                idMessageStateReadColor = R.color.text_goods_detail;
            } else {
                idMessageStateReadImg = R.drawable.message_not_read_change;
                idMessageStateReadColor = R.color.message_not_read;
            }

            RelativeLayout parent = (RelativeLayout) content.getParent();
            int color = activity.getResources().getColor(idMessageStateReadColor);

            parent.setBackgroundResource(idMessageStateReadImg);
            type.setTextColor(color);
            time.setTextColor(color);
            content.setTextColor(color);

        }


    }

    /**
     * Position is captured when the row is bound; if the list changes before the server answers,
     * the callback removes whatever is now at that position.
     */
    private void deleteMessage(final int position) {

        String id = (String) getItem(position).get("id");

        HashMap<String, String> query = new HashMap<String, String>();
        query.put("msgId", id);

        BackendService bs = new BackendService(activity);
        bs.parameters(query)
                .callback(new BackendServiceCallback() {
                    @Override
                    protected void handleSuccess(Map<String, Object> response) {

                        Map qrMessage = getItem(position);
                        LogUtil.i("deleted message info:" + qrMessage);

                        // Read state is taken before removal so the badge is only lowered for
                        // unread messages.
                        boolean isMessageRead = "1".equals(qrMessage.get("state"));

                        mMessages.remove(position);
                        MessageAdapter.this.notifyDataSetChanged();
                        // Resets the slide-open offset so the next row does not stay swiped open.
                        mSlideDeleteListView.setLeftMargin(0);
                        mSlideDeleteListView.initTag();

                        if (!isMessageRead) {
                            // Count is parsed back from the badge text; "99+" or empty text makes
                            // parseInt throw.
                            unReadMessageNum =
                                    Integer.parseInt(messageHint.getText().toString()) - 1;
                            setMessageHint(unReadMessageNum);
                        }
                    }
                });
        bs.post("xmas-notify/message/del");

    }

    /**
     * Counts of 99 and above show as "99+"; zero or less hides the badge.
     */
    private void setMessageHint(int unReadMessageNum) {
        if (unReadMessageNum > 0) {
            messageHint.setVisibility(View.VISIBLE);
            if (unReadMessageNum < 99) {
                messageHint.setText("" + unReadMessageNum);
            } else {
                messageHint.setText(99 + "+");
            }
        } else {
            messageHint.setVisibility(View.GONE);
        }
    }


    public List<Map> getData() {
        return mMessages;
    }

    public void clearMessages() {
        mMessages.clear();
    }

}
