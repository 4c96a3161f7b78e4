/*
 * Holds one row of per-device scan statistics: a device id and name, plus today's and this month's
 * scan counts.
 */
package com.unicom.zing.qrgo.entities;

public class ScanStatisticDevListData {
    private String mUid;
    private String mDevName;
    // 扫码笔数(当日)
    private Integer mAmountToday;
    // 扫码笔数(月累计)
    private Integer mAmountThisMonth;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getDevName() {
        return mDevName;
    }

    public void setDevName(String devName) {
        this.mDevName = devName;
    }

    /**
     * Returns a boxed Integer that stays null until set. Unboxing it into an int would then throw
     * NullPointerException.
     */
    public Integer getAmountToday() {
        return mAmountToday;
    }

    public void setAmountToday(Integer amountToday) {
        mAmountToday = amountToday;
    }

    public Integer getAmountThisMonth() {
        return mAmountThisMonth;
    }

    public void setAmountThisMonth(Integer amountThisMonth) {
        mAmountThisMonth = amountThisMonth;
    }
}
