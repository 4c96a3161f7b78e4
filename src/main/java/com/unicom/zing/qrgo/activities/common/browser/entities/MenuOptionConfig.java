/*
 * Holds the string settings for a page's menu and sharing options: the supported section ids,
 * titles, a QR value, preview image addresses and SMS share text. Every field is a plain String
 * with a getter and setter that perform no checks, so any of them may be null. Even shareEditable
 * is kept as text rather than a boolean, which leaves its reading to callers.
 */
package com.unicom.zing.qrgo.activities.common.browser.entities;

public class MenuOptionConfig {

    // 页面支持的版块id
    private String menus;

    // 页面标题
    private String pageTitle;

    // 二维码的value值
    private String qrValue;

    // 分享页面预览所用的图片
    private String shareImgUrl;

    // 分享网页是否可编辑
    private String shareEditable;

    //短信分享内容
    private String smsShareStr;

    //短信分享的副标题-副标题显示的字段
    private String smsTitle;

    //短信分享的预览图片-分享图片
    private String smsImg;

    //当前Web页面的网页标题
    private String sharePageTitle;


    public String getQrValue() {
        return qrValue;
    }

    public void setQrValue(String qrValue) {
        this.qrValue = qrValue;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    /**
     * Returns the editable flag as raw text; no conversion to a boolean is made here.
     */
    public String getShareEditable(){
        return shareEditable;
    }

    public void setShareEditable(String shareEditable) {
        this.shareEditable = shareEditable;
    }

    public String getSmsShareStr(){
        return smsShareStr;
    }

    public void setSmsShareStr(String smsShareStr) {
        this.smsShareStr = smsShareStr;
    }

    public String getSmsTitle(){
        return smsTitle;
    }

    public void setSmsTitle(String smsTitle) {
        this.smsTitle = smsTitle;
    }

    public String getSmsImg(){
        return smsImg;
    }

    public void setSmsImg(String smsImg) {
        this.smsImg = smsImg;
    }

    /**
     * Returns the section ids as the single string that was set; any splitting into separate ids
     * is left to callers.
     */
    public String getMenus() {
        return menus;
    }

    public void setMenus(String menus) {
        this.menus = menus;
    }

    public void setSharePageTitle(String sharePageTitle){
        this.sharePageTitle=sharePageTitle;
    }

    public String getSharePageTitle(){
        return sharePageTitle;
    }

    @Override
    public String toString() {
        // Wraps each field in single quotes. A null field prints as 'null' because string
        // concatenation turns null into that text, so the output cannot tell null from the literal
        // word.
        return "MenuOptionConfig{" +
                "menus='" + menus + '\'' +
                ", pageTitle='" + pageTitle + '\'' +
                ", qrValue='" + qrValue + '\'' +
                ", shareImgUrl='" + shareImgUrl + '\'' +
                ", shareEditable='" + shareEditable + '\'' +
                ", smsShareStr='" + smsShareStr + '\'' +
                ", smsTitle='" + smsTitle + '\'' +
                ", smsImg='" + smsImg + '\'' +
                ", sharePageTitle='" + sharePageTitle + '\''+
                '}';
    }
}
