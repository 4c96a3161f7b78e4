/*
 * Holds the answer to a complaint. After the parent reads the shared fields, it takes the original
 * complaint from "sgt" and the reply from "reply" in the nested "content" map.
 */
package com.unicom.zing.qrgo.entities.message;

import java.util.Map;

/**
 *吐槽回复类
 *
 */
public class OpinionResult extends MessageDetail {
    //原来的吐槽
    private String mOriginOpinion;
    //吐槽回复
    private String mOpinionReply;
    //获取原来的吐槽
    public String getOriginOpinion() {
        return mOriginOpinion;
    }
    //设置原来的吐槽
    public void setOriginOpinion(String mOriginOpinion) {
        this.mOriginOpinion = mOriginOpinion;
    }
    //获取吐槽回复
    public String getOpinionReply() {
        return mOpinionReply;
    }
    //设置吐槽回复
    public void setOpinionReply(String mOpinionReply) {
        this.mOpinionReply = mOpinionReply;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void parseInputData(Map messageMap) {
        super.parseInputData(messageMap);
        // 设置消息类型
        setTypeName("吐槽回复");

        // A missing "content" entry leaves content null, so the first get below throws
        // NullPointerException.
        @SuppressWarnings("unchecked")
        Map<String, Object> content = (Map<String, Object>)messageMap.get("content");

        setOriginOpinion((String)content.get("sgt"));

        setOpinionReply((String)content.get("reply"));
    }
}
