package com.sylaza.mobile.common.map;

import com.amap.api.location.AMapLocation;

/**
 * 定位结果
 */
public class AMapLocationInfo {
    private final double latitude;
    private final double longitude;
    private final String provider;

    public AMapLocationInfo(AMapLocation location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        provider = location.getProvider();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * 定位方式(gps/network)
     */
    public String getProvider() {
        return provider;
    }
}
