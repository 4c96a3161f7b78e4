/*
 * Holds one submitted suggestion: its subject and text, who submitted it, its status, the submit
 * time and an image path. Everything is a String except the submitter id, which is a long.
 */
package com.unicom.zing.qrgo.entities;

/**
 * Description: 建议实体
 */
public class Suggest {
    /**
     * The suggestion id is a String while the submitter id is a numeric long, so the two are not
     * interchangeable.
     */
    private String sugId;
    private String sugSubject;
    private String sugContext;

    /**
     * A primitive long starts at 0 rather than null. An unset submitter therefore reads as id 0,
     * not as missing.
     */
    private long submitterId;
    private String submitterName;
    private String submitterPhone;
    private String status;
    /**
     * The submit time is kept as text, and nothing here parses or orders it.
     */
    private String submitTime;
    /**
     * An optional image path. It stays null when no image was attached through the setter.
     */
    private String imgPath;

    public String getSugId() {
        return sugId;
    }

    public void setSugId(String sugId) {
        this.sugId = sugId;
    }

    public String getSugSubject() {
        return sugSubject;
    }

    public void setSugSubject(String sugSubject) {
        this.sugSubject = sugSubject;
    }

    public String getSugContext() {
        return sugContext;
    }

    public void setSugContext(String sugContext) {
        this.sugContext = sugContext;
    }

    public void setSubmitterId(long submitterId) {
        this.submitterId = submitterId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getSubmitterName() {
        return submitterName;
    }

    public void setSubmitterName(String submitterName) {
        this.submitterName = submitterName;
    }

    public String getSubmitterPhone() {
        return submitterPhone;
    }

    public void setSubmitterPhone(String submitterPhone) {
        this.submitterPhone = submitterPhone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns 0 when setSubmitterId was never called.
     */
    public long getSubmitterId() {
        return submitterId;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }
}
