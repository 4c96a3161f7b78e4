/*
 * Copies latitude and longitude from a location result once, at construction, and serves them
 * unchanged afterwards.
 */
package com.sylaza.mobile.common.map;

import com.amap.api.location.AMapLocation;

/**
 * 定位结果
 */
public class AMapLocationInfo {
    private final double latitude;
    private final double longitude;

    public AMapLocationInfo(AMapLocation location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
