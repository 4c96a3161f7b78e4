/*
 * Shows an opinion message, with its sender, phone, channel, original text and earlier replies,
 * and lets the user call the sender or post a reply. onCreate takes the parsed OpinionReply from
 * mMessageDetail and init fills the views, adding one inflated row per stored reply. myTextWatcher
 * keeps replyEditStr as the trimmed editor text, which sendReply posts with the message id. On
 * success the row is added, the editor is cleared, the view scrolls down, and the result Intent is
 * given the message data with the new reply included, so the calling screen can receive it.
 */
package com.unicom.zing.qrgo.activities.message.detail;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.message.MessageDetail;
import com.unicom.zing.qrgo.entities.message.OpinionReply;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.IOSStyleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 意见详情页
 */

@Deprecated
public class MessageDetailOpinionReplyActivity extends MessageDetailActivity implements View.OnClickListener {

    /**
     * 消息中的意见数据实例
     */
    private OpinionReply mDetailData;

    private View btnBack;
    private TextView sender;
    private TextView senderPhone;
    private TextView senderChannel;
    private TextView originQuestion;
    /**
     * Container that gets one inflated row per reply, in the order they are added.
     */
    private LinearLayout replyItemArea;
    private EditText replyEditText;
    private Button btnSend;
    private ScrollView scrollView;

    /**
     * Trimmed editor text, set in afterTextChanged. It is null until the first edit, and isBlank
     * in sendReply covers that case.
     */
    private String replyEditStr;

    /**
     * Copied from the phone TextView after its text is set, so it holds exactly the number the
     * dialog shows and dials.
     */
    private String phone;

    /**
     * Used only to delay the scroll in scrollToBottom.
     */
    private Handler mHandler = new Handler();

    /**
     * One Intent reused for the result. Each successful reply overwrites its "data" extra and the
     * result again.
     */
    private Intent mResultIntent = new Intent();

    /**
     * 初始化产生Activity的方案，主要包括View相关的展示内容设定，绑定监听事件，数据获取和展示
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDetailData = (OpinionReply) mMessageDetail;
        init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.aty_message_detail_opinion_reply;
    }

    /**
     * 对各种项目组件的初始化
     */
    private void init() {
        findViews();

        // The underline goes with the click listener added below when the number is not blank.
        senderPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        sender.setText(mDetailData.getSender());
        senderPhone.setText(mDetailData.getSenderPhone());
        senderChannel.setText(mDetailData.getSenderChannel());
        originQuestion.setText(mDetailData.getOriginOpinion());

        List<Map<String, String>> replies = mDetailData.getReplies();
        // A null replies list just means no earlier rows are shown.
        if (replies != null) {
            for (Map<String, String> map : replies) {
                // Each map's "reply" value becomes one row.
                addReply(map.get("reply"));
            }
        }

        // TextView shows null as empty text, so a missing number reads back as "".
        phone = senderPhone.getText().toString();

        // A blank number gets no listener, so the dial dialog cannot open for it.
        if (StringUtils.isNotBlank(phone)) {
            senderPhone.setOnClickListener(this);
        }
        btnBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        // Tapping the editor scrolls the page to its end, where the reply rows are.
        replyEditText.setOnClickListener(this);
        replyEditText.addTextChangedListener(new myTextWatcher());

        TextView mTitleView = (TextView) findViewById(R.id.txt_title);
        mTitleView.setText(mDetailData.getTypeName());
    }

    private void findViews() {
        btnBack = findViewById(R.id.btn_back);
        sender = (TextView) findViewById(R.id.text_author_name);
        senderPhone = (TextView) findViewById(R.id.text_author_tel);
        senderChannel = (TextView) findViewById(R.id.text_author_addr);
        originQuestion = (TextView) findViewById(R.id.origin_question);
        replyEditText = (EditText) findViewById(R.id.reply_text);
        btnSend = (Button) findViewById(R.id.send_button);
        replyItemArea = (LinearLayout) findViewById(R.id.reply_item_area);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == btnBack.getId()) {
            finish();
        } else if (viewId == senderPhone.getId()) {
            makeDial();
        } else if (viewId == replyEditText.getId()) {
            scrollToBottom();
        } else if (viewId == btnSend.getId()) {
            sendReply();
        }
    }

    @Override
    protected MessageDetail parseInputData(Map data) {
        OpinionReply detailBean = new OpinionReply();

        detailBean.parseInputData(data);
        return detailBean;
    }

    private void makeDial() {
        IOSStyleDialog.Builder builder = new IOSStyleDialog.Builder(this);
        builder.setMessage(phone);
        builder.setCancelable(true);
        builder.setRightButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("tel:" + phone);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                if (Build.VERSION.SDK_INT >= 23) {
                    // On API 23 and above, the CALL_PHONE runtime permission is checked. If it is
                    // missing, only a tip is shown; permission is not requested here.
                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        showTip("请信任拨号权限，才能够拨打电话");
                    } else {
                        startActivity(intent);
                    }
                } else {
                    startActivity(intent);
                }

            }
        });
        builder.setLeftButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog.
                        dialog.dismiss();
                    }
                });
        builder.setMessageStyleSetter(new IOSStyleDialog.Builder.OnSetTextStyle() {
            @Override
            public void setStyle(TextView view) {
                view.setTextSize(Util.dp2px(10));
                // The padding values are converted from dp to pixels, so the spacing scales with
                // screen density.
                view.setPadding(0, Util.dp2px(25), 0,
                        Util.dp2px(20));
            }
        });
        builder.create().show();
    }

    private class myTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: "  hi " becomes "hi", length 2, so the active drawable is set. Whitespace
            // alone trims to "" and sets the inactive one.
            replyEditStr = replyEditText.getText().toString().trim();
            if (replyEditStr.length() > 0) {
                btnSend.setBackgroundResource(R.drawable.bg_btn_active_ff9133);
            } else {
                btnSend.setBackgroundResource(R.drawable.bg_btn_inactive_b0b0b0);
            }
        }
    }

    private void scrollToBottom() {
        // The 100 ms delay lets a newly added row or the keyboard change the layout before
        // fullScroll measures it.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 将页面滚动到最下端
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100L);// 延时100毫秒后滚动
    }

    private void sendReply() {
        // Captured here so the result Intent records exactly the text that was posted.
        final String currentReply = replyEditStr;
        if (StringUtils.isBlank(currentReply)) {
            // Blank or null text shows a tip and sends nothing.
            showTip("请输入内容");
        } else {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("msgId", mDetailData.getId());
            parameters.put("reply", currentReply);

            BackendService service = new BackendService(this).logTag(getClass().getSimpleName());

            service.parameters(parameters).showProgressDialog(true).callback(new BackendServiceCallback() {
                @Override
                protected void handleSuccess(Map<String, Object> response) {
                    // The row is added and the editor cleared first, so the delayed scroll reaches
                    // the new row. The result data is updated last.
                    addToReplies();
                    scrollToBottom();
                    appendContentToResult(currentReply);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // Failures get only the base callback's handling; no row is added and the
                    // result is not changed.
                    super.onFailure(t, errorNo, strMsg);
                }
            });

            // The request is configured first and then posted to the suggestion-reply endpoint.
            service.post("xmas-notify/message/suggestion/reply");
        }

    }

    /**
     * 在回复成功后，用原始消息数据更新返回的Intent对象
     */
    private void appendContentToResult(String replyContent) {
        // The message data goes back with the new reply joined to its replies.
        HashMap<String, String> reply = new HashMap<>();
        reply.put("reply", replyContent);
        // Creates the list on the first reply, so add never meets a null list.
        if (mDetailData.getReplies() == null) mDetailData.setReplies(new ArrayList<Map<String, String>>());
        mDetailData.getReplies().add(reply);
        ((Map) mOriginMessageData.get("content")).put("replies", mDetailData.getReplies());
        mResultIntent.putExtra("data", JSON.toJSONString(mOriginMessageData));
        // RESULT_OK plus the JSON reaches the caller when this activity finishes.
        setResult(Activity.RESULT_OK, mResultIntent);
    }

    private void addToReplies() {

        // Adds a row from the current field value, then clears the editor. Through the watcher,
        // clearing sets replyEditStr to "" and the button back to inactive.
        addReply(replyEditStr);

        replyEditText.setText("");
    }

    private void addReply(String replyEditStr) {
        // Inflated with no parent and appended at the bottom of replyItemArea.
        RelativeLayout replyItemView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.item_message_detail_opinion_reply_item, null);
        TextView replyItemText = (TextView) replyItemView.findViewById(R.id.reply_item);
        replyItemText.setText(replyEditStr);
        replyItemArea.addView(replyItemView);
    }
}
