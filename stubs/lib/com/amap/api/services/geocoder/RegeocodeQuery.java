// Stand-in for the AMap search SDK (com.amap.api.services), a geocoding server that no registry
// serves and nothing here may reach: it answers from a small local table of cities.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    /**
     * The radius and type are ignored here, though AMap uses them.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String type) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
