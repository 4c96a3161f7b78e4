package com.unicom.zing.qrgo.activities.work.message_detail;

import java.util.Map;

/**
 * 包名 com.unicom.zing.qrgo.activities.work.message_detail
 */

public class MessageDetail {
    /** 消息体内容*/
    private Map<String, String> messageContent;
    /** 可操作消息*/
    private Map<String, String> operateInfo;
}
