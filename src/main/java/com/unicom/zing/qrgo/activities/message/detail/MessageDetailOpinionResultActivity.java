/*
 * Read-only page for an OpinionResult message: it shows the original opinion, its reply and the
 * type name as the title, with a back button that finishes the activity. init runs findViews
 * before initViews and initFunctions, because both use the fields that findViews sets.
 */
package com.unicom.zing.qrgo.activities.message.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.message.MessageDetail;
import com.unicom.zing.qrgo.entities.message.OpinionResult;

import java.util.Map;

/**
 * 意见答复结果的详情页
 */

@Deprecated
public class MessageDetailOpinionResultActivity extends MessageDetailActivity {

    /**
     * 详情消息数据
     */
    private OpinionResult mDetailData;

    private ImageView mBtnBack;
    private TextView mOriginOpinion;
    private TextView mOpinionReply;

    /**
     * 初始化产生Activity的方案，主要包括View相关的展示内容设定，绑定监听事件，数据获取和展示
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields read in initViews come from this OpinionResult, so it must be assigned before
        // init runs.
        mDetailData = (OpinionResult) mMessageDetail;
        init();
    }

    /**
     * 对各种项目组件的初始化
     */
    private void init() {
        findViews();
        initViews();
        initFunctions();
    }

    private void findViews() {
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mOriginOpinion = (TextView) findViewById(R.id.origin_question);
        mOpinionReply = (TextView) findViewById(R.id.question_reply);
    }

    private void initViews() {
        mOriginOpinion.setText(mDetailData.getOriginOpinion());
        mOpinionReply.setText(mDetailData.getOpinionReply());

        TextView mTitleView = (TextView) findViewById(R.id.txt_title);
        mTitleView.setText(mDetailData.getTypeName());
    }

    private void initFunctions() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected MessageDetail parseInputData(Map data) {
        // parseInputData fills a fresh OpinionResult from the incoming map. That is the type
        // onCreate casts mMessageDetail to.
        OpinionResult detailBean = new OpinionResult();

        detailBean.parseInputData(data);
        return detailBean;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.aty_message_detail_opinion_result;
    }
}
