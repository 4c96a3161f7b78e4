/*
 * Holds an announcement message. It takes the body text, sender, and attachment name, size and
 * download URL straight from top-level keys of the message map. MessageDetail.parseInputData reads
 * the shared fields first, and the type name is then fixed to the announcement label.
 */
package com.unicom.zing.qrgo.entities.message;

import java.util.Map;

public class Announcement extends MessageDetail {
    //公告详情
    private String mContent;
    //公告发送人
    private String mSender;
    //附件名
    private String mAttachName;
    //附件大小
    private String mAttachSize;
    //附件的下载路径
    private String mAttachUrl;
    public String getContent() {
        return this.mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getAttachName() {
        return this.mAttachName;
    }

    public void setAttachName(String attachName) {
        this.mAttachName = attachName;
    }

    public String getAttachSize() {
        return this.mAttachSize;
    }

    public void setAttachSize(String attachSize) {
        this.mAttachSize = attachSize;
    }

    //公告发送人
    public String getSender() {
        return mSender;
    }

    //设置公告的发送人
    public void setSender(String mSender) {
        this.mSender = mSender;
    }
    //获取附件下载路径
    public String getAttachUrl() {
        return mAttachUrl;
    }

    //设置附件下载路径
    public void setAttachUrl(String mAttachUrl) {
        this.mAttachUrl = mAttachUrl;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void parseInputData(Map messageMap) {
        super.parseInputData(messageMap);
        // 设置消息类型
        setTypeName("公告");

        // Unlike the order, delivery and opinion types, these keys sit at the top level of the map
        // and not under a nested map, so "content" must be a String here; any other type makes the
        // cast throw ClassCastException, while a missing key just leaves the field null.
        setContent((String)messageMap.get("content"));

        setSender((String)messageMap.get("sender"));

        setAttachName((String)messageMap.get("attachName"));

        setAttachSize((String)messageMap.get("attachSize"));

        setAttachUrl((String)messageMap.get("attachUrl"));
    }
}
