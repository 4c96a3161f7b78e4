// Stand-in for the AMap search SDK (com.amap.api.services), a geocoding server that no registry
// serves and nothing here may reach: it answers from a small local table of cities.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
    private final LatLonPoint point;
    private final String formatAddress;

    GeocodeAddress(LatLonPoint point, String formatAddress) {
        this.point = point;
        this.formatAddress = formatAddress;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
