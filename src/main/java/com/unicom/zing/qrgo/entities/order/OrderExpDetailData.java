package com.unicom.zing.qrgo.entities.order;

/**
 * One logistics trace entry of an order (OrderDetailData.logisticsInfos); read by fastjson.
 */
public class OrderExpDetailData {
    /**
     * Both fields are text as given, shown without parsing.
     */
    private String time;
    private String address;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
