/*
 * Holds one day's scan-order summary as plain strings for display. Nothing here parses or checks
 * the values.
 */
package com.unicom.zing.qrgo.entities;

import net.tsz.afinal.annotation.sqlite.Id;

public class ScanAmountData {
    /**
     * The afinal SQLite annotation maps this field to the table's "id" column as its key, so this
     * getter and setter pair carries the row identity when stored.
     */
    @Id(column = "id")
    private String index;
    /**
     * All four metrics are Strings, so any number or percentage format comes from whoever fills
     * them.
     */
    private String dailyAmount; // 单日订单量
    private String orderChangeRate; // 订单环比
    private String rank; // 日排名
    private String distance; // 排名差值

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getDailyAmount() {
        return dailyAmount;
    }

    public void setDailyAmount(String dailyAmount) {
        this.dailyAmount = dailyAmount;
    }

    public String getOrderChangeRate() {
        return orderChangeRate;
    }

    public void setOrderChangeRate(String orderChangeRate) {
        this.orderChangeRate = orderChangeRate;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
