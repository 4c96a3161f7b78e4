/*
 * Wraps a message-list response: a code, a description, an unread count and the list of QRMessage
 * items. The getters and setters pass these through as is.
 */
package com.unicom.zing.qrgo.entities;

import java.util.ArrayList;

/**
 * Description: 二维码消息列表实体
 */
public class Tidings {
    /**
     * These explicit null initialisers match the Java defaults.
     */
    private String code = null;
    private String desc = null;
    private String unread = null;
    /**
     * The setter stores the caller's list reference and the getter returns it, so changes through
     * either show up here.
     */
    private ArrayList<QRMessage> messages = null;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public ArrayList<QRMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<QRMessage> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        // Leaves out unread, and prints the messages through each element's own toString. A null
        // list prints as "null".
        return "Tidings{" +
                "code='" + code + '\'' +
                ", desc='" + desc + '\'' +
                ", messages=" + messages +
                '}';
    }
}
