/*
 * Holds a follow-up reply thread on a complaint: the original complaint text, the replying staff
 * member's name, role and phone, and a list of replies, each kept as a string-to-string map.
 * parseInputData reads all of these from the nested "content" map after the parent fills the
 * shared fields.
 */
package com.unicom.zing.qrgo.entities.message;

import java.util.List;
import java.util.Map;

public class OpinionReply extends MessageDetail {
    //二次回复的列表
    private List<Map<String, String>> mReplies;
    //回复该条吐槽的电信员工
    private String mSender;
    //回复该条吐槽的电信员工的角色
    private String mSenderChannel;
    //员工电话
    private String mSenderPhone;
    //原来的吐槽
    private String mOriginOpinion;
    //获取原来的吐槽
    public String getOriginOpinion() {
        return mOriginOpinion;
    }
    //获取二次回复的列表
    @SuppressWarnings("rawtypes")
    public List<Map<String, String>> getReplies() {
        return this.mReplies;
    }

    @SuppressWarnings("rawtypes")
    public void setReplies(List<Map<String, String>> replies) {
        this.mReplies = replies;
    }

    //回复该条吐槽的电信员工
    public String getSender() {
        return mSender;
    }

    //设置回复该条吐槽的电信员工
    public void setSender(String mSender) {
        this.mSender = mSender;
    }

    //回复该条吐槽的电信员工的角色
    public String getSenderChannel() {
        return mSenderChannel;
    }

    //回复该条吐槽的电信员工的角色
    public void setSenderChannel(String mSenderChannel) {
        this.mSenderChannel = mSenderChannel;
    }

    //员工电话
    public String getSenderPhone() {
        return mSenderPhone;
    }

    //设置员工电话
    public void setSenderPhone(String mSenderPhone) {
        this.mSenderPhone = mSenderPhone;
    }

    //设置吐槽
    public void setOriginOpinion(String mOriginOpinion) {
        this.mOriginOpinion = mOriginOpinion;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void parseInputData(Map messageMap) {
        super.parseInputData(messageMap);

        @SuppressWarnings("unchecked")
        Map<String, Object> content = (Map<String, Object>)messageMap.get("content");
        // 设置消息类型
        setTypeName("吐槽");

        // The original complaint comes from the "sgt" key, the same key OpinionResult reads; the
        // type name set above is the same label FeedbackDetail uses.
        setOriginOpinion((String)content.get("sgt"));

        setSender((String)content.get("sender"));

        setSenderChannel((String)content.get("senderChannel"));

        setSenderPhone((String)content.get("senderPhone"));

        // The list reference is stored as given, and its element types are not checked here, so a
        // non-string value inside a reply map fails only when a caller reads it as a String.
        @SuppressWarnings("unchecked")
        List<Map<String, String>> replies = (List<Map<String, String>>)content.get("replies");

        setReplies(replies);
    }
}
