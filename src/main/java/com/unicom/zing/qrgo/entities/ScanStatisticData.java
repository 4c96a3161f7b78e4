package com.unicom.zing.qrgo.entities;

/**
 * One day of the QR-scan statistics: index is the day of the month, data1..data3 its figures.
 */
public class ScanStatisticData {
    /**
     * All fields are text as received and stay null until set. The day index is text too, e.g.
     * "15".
     */
    private String index;
    private String data1;
    private String data2;
    private String data3;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getData3() {
        return data3;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }
}
