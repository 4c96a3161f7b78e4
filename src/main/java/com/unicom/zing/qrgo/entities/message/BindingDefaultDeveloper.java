/*
 * Represents a system message: the parent reads only the shared fields, and this class fixes the
 * type name.
 */
package com.unicom.zing.qrgo.entities.message;

import java.util.Map;

/**
 * 系统消息类
 *
 */
public class BindingDefaultDeveloper extends MessageDetail {

    @Override
    @SuppressWarnings("rawtypes")

    public void parseInputData(Map messageMap) {
        super.parseInputData(messageMap);
        // 设置消息类型
        setTypeName("系统消息");
    }
}
