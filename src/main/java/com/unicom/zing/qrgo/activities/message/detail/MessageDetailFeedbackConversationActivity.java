/*
 * Shows one feedback conversation as a pull-down list and lets the user send new text into it.
 * onCreate runs init, which binds views first and then wires the listeners, the adapter and the
 * first load. loadMoreFeedback posts the user uid, an optional lastId and a page size, then
 * mergeFeedback puts the parsed page in front of mFeedbackContent, the list the adapter draws.
 * sendFeedback posts device details with the typed text; on success it either reloads from the
 * server (empty list) or appends a local item. mShowProgressFlag keeps the progress dialog only
 * until the first successful load.
 */
package com.unicom.zing.qrgo.activities.message.detail;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.adapter.FeedbackAdapter;
import com.unicom.zing.qrgo.entities.message.FeedbackItem;
import com.unicom.zing.qrgo.entities.message.MessageDetail;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.pullToRefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MessageDetailFeedbackConversationActivity extends MessageDetailActivity implements View.OnClickListener {

    /**
     * Passed to BackendService.logTag for both the load and the raise requests.
     */
    private final String LOG_TAG = "MessageDetailFeedbackConversationActivity";

    private FeedbackAdapter mFeedbackAdapter;

    private View mBtnBack;
    private PullToRefreshView mPullToRefreshView;
    private ListView mConversationList;
    private EditText mReplyEditText;
    private Button mBtnSend;
    /**
     * Latest editor text, refreshed on every change; sendFeedback reads this field, not the
     * EditText. It is null until the first edit.
     */
    private String mFeedbackRaiseContent;

    /**
     * True until a load succeeds. It is set back to true before the reload that follows a first
     * send into an empty conversation.
     */
    private boolean mShowProgressFlag = true;

    /**
     * The same list instance is given to FeedbackAdapter, so it is only changed in place (clear,
     * addAll, add) and then notifyDataSetChanged is called. Item 0 is the top row, and its id is
     * the lastId sent on pull-down.
     */
    private List<FeedbackItem> mFeedbackContent = new ArrayList<>();

    /**
     * 初始化产生Activity的方案，主要包括View相关的展示内容设定，绑定监听事件，数据获取和展示
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.aty_message_detail_feedback_conversation;
    }

    /**
     * 初始化整个页面
     */
    private void init() {
        // 初始化页面展示内容
        initViews();
        // 初始化页面功能
        initFunctions();


    }

    /**
     * 初始化页面功能
     */
    private void initFunctions() {
        // 设置头部可下拉，底部不可上拉
        mPullToRefreshView.setCanPullDown(true);
        // Only the header pull loads data; the list has no load-on-pull-up.
        mPullToRefreshView.setCanPullUp(false);
        // 添加头部下拉事件要进行的操作
        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Example: with rows whose ids are "7" and "8", the pull sends lastId "7". On an
                // empty list it sends "", which loadMoreFeedback treats as a full reload.
                String lastId = mFeedbackContent.size() > 0 ? mFeedbackContent.get(0).getId() : "";
                loadMoreFeedback(lastId);
            }
        });

        // 设置返回按钮事件监听
        mBtnBack.setOnClickListener(this);
        // 设置发送按钮监听
        mBtnSend.setOnClickListener(this);

        // 监听编辑框文字变化，让页面响应状态变更
        mReplyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 把当前的内容存储，在被点击的时候作为内容传递
                mFeedbackRaiseContent = s.toString();
                // isBlank treats null and whitespace-only text as blank, so "   " gives the
                // inactive drawable. The button still takes clicks, and sendFeedback checks
                // blankness again.
                if (StringUtils.isBlank(s)) {
                    mBtnSend.setBackground(getResources().getDrawable(R.drawable.bg_btn_inactive_b0b0b0));
                } else {
                    mBtnSend.setBackground(getResources().getDrawable(R.drawable.bg_btn_active_ff9133));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 创建adapter
        mFeedbackAdapter = new FeedbackAdapter(this, mFeedbackContent);
        // 设置Adapter给ListView
        mConversationList.setAdapter(mFeedbackAdapter);

        // First load with no id: the list is cleared and the first page of 20 is fetched with the
        // progress dialog.
        loadMoreFeedback("");
    }

    /**
     * 初始化页面展示内容
     */
    private void initViews() {
        // 直接绑定标题按钮
        mBtnBack = findViewById(R.id.btn_back);
        // 直接绑定头下拉列表
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.conversation_container);
        // 获取ListView
        mConversationList = (ListView) findViewById(R.id.conversation_list);
        // 绑定编辑框
        mReplyEditText = (EditText) findViewById(R.id.reply_edit_text);
        // 绑定提交按钮
        mBtnSend = (Button) findViewById(R.id.btn_send);

        // 设置标题文字
        ((TextView) findViewById(R.id.txt_title)).setText("吐槽");
    }

    @Override
    protected MessageDetail parseInputData(Map data) {

        MessageDetail messageDetail = new MessageDetail();

        messageDetail.parseInputData(data);

        return messageDetail;
    }

    /**
     * 整体的点击事件都委托到这里来处理
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == mBtnBack.getId()) {
            finish();
        } else if (viewId == mBtnSend.getId()) {
            sendFeedback();
        }
    }

    /**
     * 发送反馈内容给后台
     */
    private void sendFeedback() {
        // 如果反馈内容为空，那么不需要进行操作
        if (StringUtils.isBlank(mFeedbackRaiseContent)) {
            // Nothing is sent when no text has been typed yet (null) or the text is only
            // whitespace.
            return;
        }

        BackendService service = new BackendService(this);

        Map<String, String> params = new HashMap<>();

        // Each raise carries app version, OS release, device brand plus model, and the text.
        params.put("version", application.getVersionName());
        params.put("os", "Android " + Build.VERSION.RELEASE);
        params.put("model", Build.BRAND + " " + Build.MODEL);
        params.put("content", mFeedbackRaiseContent);

        service.logTag(LOG_TAG).parameters(params).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> response) {

                // With an empty conversation the server copy is reloaded, and the progress dialog
                // is shown again, instead of adding a local row.
                if (mFeedbackContent.size() == 0) {
                    mShowProgressFlag = true;
                    loadMoreFeedback("");
                } else {
                    FeedbackItem sentItem = new FeedbackItem();
                    // The local row gets a millisecond-time id rather than a server id. Because it
                    // goes at the end and the list is non-empty here, it never becomes the lastId
                    // used on pull-down.
                    sentItem.setId("" + System.currentTimeMillis());
                    sentItem.setType("RAISE");
                    sentItem.setContent(mFeedbackRaiseContent);
                    sentItem.setContentType("TEXT");

                    mFeedbackContent.add(sentItem);

                    mFeedbackAdapter.notifyDataSetChanged();

                    mConversationList.smoothScrollToPosition(mFeedbackContent.size() - 1);
                }

                // Clearing the editor fires onTextChanged with "", which resets
                // mFeedbackRaiseContent and turns the button inactive.
                mReplyEditText.setText("");

            }
        }).post("xmas-ops/feedback/raise");
    }

    /**
     * 加载最新的反馈数据
     */
    private void loadMoreFeedback(String newestId) {

        BackendService service = new BackendService(this);

        Map<String, String> params = new HashMap<>();

        // The uid comes from the shared "userInfo" data held by the application object.
        params.put("fbUid", application.getSharedInfo("userInfo").get("uid"));
        if (StringUtils.isNotBlank(newestId)) {
            params.put("lastId", newestId);
        } else {
            // With no id this is a full reload. Clearing first makes mergeFeedback see an empty
            // list, so it scrolls to the bottom instead of prepending.
            if (mFeedbackContent.size() > 0) {
                mFeedbackContent.clear();
            }
        }
        params.put("size", "20");


        // The dialog flag is read when the request is built, so only loads started before the
        // first success show it.
        service.logTag(LOG_TAG).parameters(params).showProgressDialog(mShowProgressFlag).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> response) {
                List<Map> feedback = (List<Map>) response.get("feedbacks");
                mergeFeedback(feedback);
                // Later pull-down pages load without a progress dialog.
                mShowProgressFlag = false;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // Resets the pull-down header when the request finishes, so the user can pull
                // again.
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }).post("xmas-ops/feedback/load");
    }

    /**
     * 把最新拉到的数据插入的现象列表的头部，并且触发Adapter重画
     */
    private void mergeFeedback(List<Map> feedback) {
        LogUtil.i("feedback merge");
        LogUtil.i(JSON.toJSONString(feedback));
        // The new page goes first and the old rows after it. Example: existing [A, B] plus
        // response [X, Y] gives [X, Y, A, B].
        List<FeedbackItem> respFeedbackList = parseFeedback(feedback);
        boolean initFlag = false;
        if (mFeedbackContent.size() > 0) {
            respFeedbackList.addAll(mFeedbackContent);
        } else {
            // initFlag marks a first load or a full reload, when there were no rows to keep.
            initFlag = true;
        }
        mFeedbackContent.clear();
        mFeedbackContent.addAll(respFeedbackList);

        mFeedbackAdapter.notifyDataSetChanged();
        if (initFlag) {
            // Only a first load or reload jumps to the last row. A pull-down page leaves the
            // scroll position alone.
            mConversationList.smoothScrollToPosition(mFeedbackContent.size() - 1);
        }
    }

    /**
     * 把返回的map转成对应的entity
     */
    private List<FeedbackItem> parseFeedback(List<Map> feedback) {
        List<FeedbackItem> feedbackList = new ArrayList<>();

        for (Map feedbackItem : feedback) {
            FeedbackItem item = new FeedbackItem();
            // String.valueOf turns a missing key into the string "null", not a null reference.
            item.setId(String.valueOf(feedbackItem.get("id")));
            item.setContent(String.valueOf(feedbackItem.get("content")));
            item.setContentType(String.valueOf(feedbackItem.get("contentType")));
            item.setType(String.valueOf(feedbackItem.get("type")));
            feedbackList.add(item);
        }

        return feedbackList;
    }
}
