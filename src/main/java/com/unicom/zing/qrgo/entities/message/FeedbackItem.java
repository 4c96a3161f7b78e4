package com.unicom.zing.qrgo.entities.message;

/**
 * One line of a feedback conversation: type "RAISE" (the user's) or "REPLY"; id is the epoch millis it was sent.
 */
public class FeedbackItem {
    /**
     * Epoch millis as text; parse as a long to order items.
     */
    private String id;
    private String type;
    private String content;
    private String contentType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Setter without a getter, so this is filled from JSON but never read or written back.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
