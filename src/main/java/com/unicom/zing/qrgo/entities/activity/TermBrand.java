/*
 * Bundles a terminal brand's code and name with two Drawables, all set together by the
 * constructor. After that, setters can replace them.
 */
package com.unicom.zing.qrgo.entities.activity;

import android.graphics.drawable.Drawable;

/**
 * 功能：终端品牌实体
 **/
public class TermBrand {

    /**
     * These fields have package access, so code in this package can read or write them without the
     * accessors.
     */
    String brandCode;
    Drawable brandIcon;
    String brandName;
    /**
     * A second Drawable, kept apart from brandIcon. The caller decides when each one is shown.
     */
    Drawable brandChose;

    /**
     * Stores all four values as given, with no null checks.
     */
    public TermBrand(String brandCode, Drawable brandIcon, String brandName, Drawable brandChose) {
        this.brandCode = brandCode;
        this.brandIcon = brandIcon;
        this.brandName = brandName;
        this.brandChose = brandChose;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public Drawable getBrandIcon() {
        return brandIcon;
    }

    public void setBrandIcon(Drawable brandIcon) {
        this.brandIcon = brandIcon;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public Drawable getBrandChose() {
        return brandChose;
    }

    public void setBrandChose(Drawable brandChose) {
        this.brandChose = brandChose;
    }
}
