/*
 * Holds one row of recommended terminal details: a model description, a colour description and a
 * count, all as Strings.
 */
package com.unicom.zing.qrgo.entities.activity;

/**
 * 功能：终端推荐列表详情
 **/
public class TermDetails {

    /**
     * The upper-case names carry into the accessor names, such as getMODEL_DESC.
     */
    private String MODEL_DESC;
    private String COLOR_DESC;
    /**
     * COUNT is text, so any arithmetic first needs parsing by the caller.
     */
    private String COUNT;

    public TermDetails(String MODEL_DESC, String COLOR_DESC, String COUNT) {
        this.MODEL_DESC = MODEL_DESC;
        this.COLOR_DESC = COLOR_DESC;
        this.COUNT = COUNT;
    }

    public String getMODEL_DESC() {
        return MODEL_DESC;
    }

    public void setMODEL_DESC(String MODEL_DESC) {
        this.MODEL_DESC = MODEL_DESC;
    }

    public String getCOLOR_DESC() {
        return COLOR_DESC;
    }

    public void setCOLOR_DESC(String COLOR_DESC) {
        this.COLOR_DESC = COLOR_DESC;
    }

    public String getCOUNT() {
        return COUNT;
    }

    public void setCOUNT(String COUNT) {
        this.COUNT = COUNT;
    }
}
