/*
 * Maps message type codes to the detail screen that shows each one, and builds the intent that
 * launches it. buildMessageDetail returns null for an unknown code; otherwise it serializes the
 * message map to JSON under the "data" extra, which MessageDetailActivity.onCreate parses back
 * into a Map. shouldParse lets a caller check a code before building.
 */
package com.unicom.zing.qrgo.activities.message.detail;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class MessageDetailBuilder {
    /**
     * Maps each type code to an activity. A code missing here, such as "m_3", makes
     * buildMessageDetail return null and shouldParse return false.
     */
    private static Map<String, Class<? extends MessageDetailActivity>> messageDetailConfig = new HashMap<>();
    static {
        messageDetailConfig.put("m_0", MessageDetailOrderDetailActivity.class);
        messageDetailConfig.put("m_1", MessageDetailDeliveryDetailActivity.class);
        messageDetailConfig.put("m_2", MessageDetailBindingDefaultDeveloperActivity.class);
        messageDetailConfig.put("m_5", MessageDetailOpinionResultActivity.class);
        messageDetailConfig.put("m_6", MessageDetailOpinionReplyActivity.class);
        messageDetailConfig.put("b_3", MessageDetailAnnouncementActivity.class);
        messageDetailConfig.put("m_8", MessageDetailFeedbackConversationActivity.class);
    }

    public static Intent buildMessageDetail(Context context, String detailType, Map<String, Object> messageData) {
        Class messageDetailInstanceClass = messageDetailConfig.get(detailType);
        Intent intent;
        if (messageDetailInstanceClass == null) {
            intent = null;
        } else {
            intent = new Intent(context, messageDetailInstanceClass);
            intent.putExtra("data", JSON.toJSONString(messageData));
        }
        return intent;
    }

    public static boolean shouldParse(String detailType) {
        Object resultClass = messageDetailConfig.get(detailType);
        return resultClass != null;
    }
}
