/*
 * Plain goods bean with a getter and setter pair per field, which fastjson maps by property name.
 * Prices and the order index are held as text, so arithmetic or sorting needs parsing first.
 */
package com.unicom.zing.qrgo.entities.decorate;

/**
 * Goods shown on a shop floor; read and written by fastjson (isSelected marks a pick on the add screen, goodsIndex the saved order).
 */
public class FloorGoods {
    private String goodsId;
    private String goodsName;
    private String goodsType;
    private String goodsImg;
    private String photoLinks160;
    private String presentDesc;
    /**
     * The three price fields are kept as received text, and none is derived from another here.
     */
    private String favorablePrice;
    private String discountedPrice;
    private String goodsPrice;
    /**
     * The order position is text: compared as strings, "10" comes before "9".
     */
    private String goodsIndex;
    /**
     * False for each new or parsed item unless the JSON carries the key.
     */
    private boolean isSelected;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public String getPhotoLinks160() {
        return photoLinks160;
    }

    public void setPhotoLinks160(String photoLinks160) {
        this.photoLinks160 = photoLinks160;
    }

    public String getPresentDesc() {
        return presentDesc;
    }

    public void setPresentDesc(String presentDesc) {
        this.presentDesc = presentDesc;
    }

    public String getFavorablePrice() {
        return favorablePrice;
    }

    public void setFavorablePrice(String favorablePrice) {
        this.favorablePrice = favorablePrice;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(String discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsIndex() {
        return goodsIndex;
    }

    public void setGoodsIndex(String goodsIndex) {
        this.goodsIndex = goodsIndex;
    }

    /**
     * Named getIsSelected rather than isSelected, so the bean property is "isSelected", the same
     * key setIsSelected fills.
     */
    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
