/*
 * Represents a user complaint message, read by the parent's shared parsing and tagged with a fixed
 * type name.
 */
package com.unicom.zing.qrgo.entities.message;

import java.util.Map;

public class FeedbackDetail extends MessageDetail {

    @Override
    @SuppressWarnings("rawtypes")
    public void parseInputData(Map messageMap) {
        super.parseInputData(messageMap);
        // 设置消息类型
        setTypeName("吐槽");
    }
}
