/*
 * Stores one order as a flat row and filters it by free text. compare(content) reports whether the
 * query occurs as a substring of any of eleven text fields, and an empty query matches every row.
 * All fields stay null until set. getLogisticsOrder returns a trimmed copy, while compare searches
 * the raw stored logisticsOrder.
 */
package com.unicom.zing.qrgo.entities.order;

import android.text.TextUtils;

public class OrderItemData {
    private String orderId;
    private String orderNo;
    private String createTime;
    private String orderPrice;
    private String orderStateDesc;
    private String logisticsOrder;
    private String goodsPhoto;
    private String goodsName;
    private String goodsPackage;
    private String goodsPhoneNo;
    private String receiverName;
    private String receiverPhoneNo;
    private String userTag;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Trims surrounding whitespace, so " AB12 " reads as "AB12"; null stays null. The field itself
     * keeps the untrimmed text.
     */
    public String getLogisticsOrder() {
        return logisticsOrder !=null? logisticsOrder.trim(): logisticsOrder;
    }

    public void setLogisticsOrder(String logisticsOrder) {
        this.logisticsOrder = logisticsOrder;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getOrderStateDesc() {
        return orderStateDesc;
    }

    public void setOrderStateDesc(String orderStateDesc) {
        this.orderStateDesc = orderStateDesc;
    }

    public String getGoodsPhoto() {
        return goodsPhoto;
    }

    public void setGoodsPhoto(String goodsPhoto) {
        this.goodsPhoto = goodsPhoto;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPhoneNo() {
        return goodsPhoneNo;
    }

    public void setGoodsPhoneNo(String goodsPhoneNo) {
        this.goodsPhoneNo = goodsPhoneNo;
    }

    public String getGoodsPackage() {
        return goodsPackage;
    }

    public void setGoodsPackage(String goodsPackage) {
        this.goodsPackage = goodsPackage;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhoneNo() {
        return receiverPhoneNo;
    }

    public void setReceiverPhoneNo(String receiverPhoneNo) {
        this.receiverPhoneNo = receiverPhoneNo;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    /**
     * Case-sensitive substring test using String.contains. Because || short-circuits, fields are
     * tried in the order written and the first hit ends the check. For example, orderPrice "99.50"
     * with content "9.5" returns true.
     */
    public boolean compare(String content){
        // A null or empty query matches, so an empty filter keeps every row.
        if(TextUtils.isEmpty(content)){
            return true;
        }
        // Each field is checked with TextUtils.isEmpty first, so null or empty fields are skipped
        // instead of throwing. orderId and goodsPhoto are not searched.
        return (!TextUtils.isEmpty(orderNo)&& orderNo.contains(content))||
                (!TextUtils.isEmpty(createTime)&&createTime.contains(content))||
                (!TextUtils.isEmpty(orderPrice)&&orderPrice.contains(content))||
                (!TextUtils.isEmpty(orderStateDesc)&&orderStateDesc.contains(content))||
                (!TextUtils.isEmpty(goodsName)&&goodsName.contains(content))||
                (!TextUtils.isEmpty(goodsPackage)&&goodsPackage.contains(content))||
                (!TextUtils.isEmpty(goodsPhoneNo)&&goodsPhoneNo.contains(content))||
                (!TextUtils.isEmpty(receiverName)&&receiverName.contains(content))||
                (!TextUtils.isEmpty(receiverPhoneNo)&&receiverPhoneNo.contains(content))||
                (!TextUtils.isEmpty(logisticsOrder)&&logisticsOrder.contains(content))||
                (!TextUtils.isEmpty(userTag)&&userTag.contains(content));
    }
}
