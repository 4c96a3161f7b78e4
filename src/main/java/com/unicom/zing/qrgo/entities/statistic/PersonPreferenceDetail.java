/*
 * Bean for one goods type's totals: goodsType names the type, and orderAmount and orderMoney carry
 * its figures as text, mapped by fastjson through the getter and setter pairs.
 */
package com.unicom.zing.qrgo.entities.statistic;

/**
 * Sales of one goods type (合约机, 号卡, 上网卡 ...); read by fastjson.
 */
public class PersonPreferenceDetail {
    private String goodsType;
    private String orderAmount;
    private String orderMoney;

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }
}
