/*
 * Describes one promotion with public String fields. They can be filled at once through the full
 * constructor, or one by one after the empty constructor.
 */
package com.unicom.zing.qrgo.entities.bespeak;

/**
 * 每个促销活动信息
 */
public class Promotion {
    /**
     * 活动id
     */
    public String actCode;
    /**
     * 活动名称
     */
    public String actName;
    /**
     * 促销地址
     */
    public String actUrl;
    /**
     * 图标地址
     */
    public String imgUrl;
    /**
     * 共享是否能编辑，1，可以， 0，不可以编辑
     */
    public String shareEditable;
    /**
     * 省份，逗号分隔
     */
    public String provinces;
    /**
     * 渠道类型
     */
    public String channelTypes;
    /**
     * 上架省份
     */
    public String publishProv;
    /**
     * 分享文案
     */
    public String shareCopy;
    /**
     * 二维码活动id
     */
    public String generateCode;
    /**
     * 活动标识
     */
    public String activityType;

    /**
     * Parameters are assigned by position, and all eleven are Strings. Swapping two arguments
     * still compiles and silently stores values in the wrong fields.
     */
    public Promotion(String actCode, String actName,
                     String actUrl, String imgUrl,
                     String shareEditable, String provinces,
                     String channelTypes, String publishProv,
                     String shareCopy, String generateCode,
                     String activityType) {
        this.actCode = actCode;
        this.actName = actName;
        this.actUrl = actUrl;
        this.imgUrl = imgUrl;
        this.shareEditable = shareEditable;
        this.provinces = provinces;
        this.channelTypes = channelTypes;
        this.publishProv = publishProv;
        this.shareCopy = shareCopy;
        this.generateCode = generateCode;
        this.activityType = activityType;
    }

    /**
     * Leaves every field null so the public fields can be filled directly.
     */
    public Promotion() {
    }
}
