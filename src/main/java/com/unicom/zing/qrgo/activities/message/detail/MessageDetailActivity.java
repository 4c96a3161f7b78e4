/*
 * Base screen for message details: onCreate sets the layout the subclass names, parses the "data"
 * intent extra as JSON into a Map, passes that map to the subclass's parseInputData and logs the
 * result. Subclasses can use mMessageDetail only after calling super.onCreate.
 */
package com.unicom.zing.qrgo.activities.message.detail;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.entities.message.MessageDetail;
import com.unicom.zing.qrgo.util.LogUtil;

import java.util.Map;

public abstract class MessageDetailActivity extends BaseActivity {
    protected Map mOriginMessageData;
    protected MessageDetail mMessageDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        mOriginMessageData = JSON.parseObject(getIntent().getStringExtra("data"), Map.class);
        mMessageDetail = parseInputData(mOriginMessageData);
        LogUtil.i("messageData:" + JSON.toJSONString(mMessageDetail));
    }

    protected abstract MessageDetail parseInputData(Map originData);
    protected abstract int getContentViewId();
}
