/*
 * Bean for one ranking row. All four fields are text, including the count and money, so sums or
 * comparisons need parsing first.
 */
package com.unicom.zing.qrgo.entities.statistic;

/**
 * One employee's sales in the ranking (order count and money as numeric text); read by fastjson.
 */
public class EmployeePreference {
    private String devName;
    private String devId;
    /**
     * The order count as text: compared as strings, "9" sorts after "10".
     */
    private String orderAmount;
    private String orderMoney;

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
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
