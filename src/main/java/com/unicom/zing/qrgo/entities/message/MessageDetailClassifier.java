package com.unicom.zing.qrgo.entities.message;

public class MessageDetailClassifier {
    /**
     * Maps a message type code to an empty detail object that the caller then fills with
     * parseInputData. Unknown or null codes return null. "m_8" yields a FeedbackDetail.
     */
    public static MessageDetail getMessageDetailInstance(String type) {
        //消息内容为下单通知
        if("m_0".equals(type)){
            return new OrderDetail();
            //消息内容为发货通知
        } else if("m_1".equals(type)){
            return new DeliveryDetail();
            //消息内容为系统消息
        } else if("m_2".equals(type)){
            return new BindingDefaultDeveloper();
            //消息内容为吐槽回复
        } else if("m_5".equals(type)){
            return new OpinionResult();
            //消息内容为二次回复
        } else if("m_6".equals(type)){
            return new OpinionReply();
            //消息内容为公告
        } else if("b_3".equals(type)){
            return new Announcement();
            //消息内容为吐槽
        } else if("m_8".equals(type)){
            return new FeedbackDetail();
        } else {
            return null;
        }
    }
}
