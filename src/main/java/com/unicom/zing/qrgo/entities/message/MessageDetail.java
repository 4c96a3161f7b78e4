package com.unicom.zing.qrgo.entities.message;

import java.util.Map;

/**
 * A message as the message list gives it (id, title, time, read state, type name); the subclasses
 * read their own content after this.
 */
public class MessageDetail {
    private String id;
    private String title;
    private String time;
    /** "1" when read. */
    private String state;
    private String typeName;

    /**
     * Missing keys leave the matching field null.
     */
    @SuppressWarnings("rawtypes")
    public void parseInputData(Map messageMap) {
        id = text(messageMap.get("id"));
        title = text(messageMap.get("title"));
        time = text(messageMap.get("time"));
        state = text(messageMap.get("state"));
        typeName = text(messageMap.get("typeName"));
    }

    /**
     * Non-string values keep their toString form, e.g. the number 1 becomes "1", so state still
     * compares with "1".
     */
    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getState() {
        return state;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
