/*
 * Holds one banner entry: the linked goods id and name, and the image's link, source and title,
 * plus a hide flag.
 */
package com.unicom.zing.qrgo.entities.decorate;

public class Banner {
    /**
     * The accessors drop the m prefix, so this field is reached as getGoodsId and setGoodsId.
     */
    private String mGoodsId;
    private String mGoodsName;
    private String mImgLink;

    private String mImgSrc;
    private String mImgTitle;
    /**
     * The hide flag is a String, so it is compared as text rather than tested as a boolean.
     */
    private String mHideFlag;

    public String getGoodsId() {
        return mGoodsId;
    }

    public void setGoodsId(String goodsId) {
        mGoodsId = goodsId;
    }

    public String getGoodsName() {
        return mGoodsName;
    }

    public void setGoodsName(String goodsName) {
        mGoodsName = goodsName;
    }

    public String getImgLink() {
        return mImgLink;
    }

    public void setImgLink(String imgLink) {
        mImgLink = imgLink;
    }

    public String getImgSrc() {
        return mImgSrc;
    }

    public void setImgSrc(String imgSrc) {
        mImgSrc = imgSrc;
    }

    public String getImgTitle() {
        return mImgTitle;
    }

    public void setImgTitle(String imgTitle) {
        mImgTitle = imgTitle;
    }

    public String getHideFlag() {
        return mHideFlag;
    }

    public void setHideFlag(String hideFlag) {
        mHideFlag = hideFlag;
    }
}
