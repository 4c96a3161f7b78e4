// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), a map renderer that no registry serves
// and that is not rebuilt here: it keeps the camera, markers and listeners so the code runs; it draws
// no map.
package com.amap.api.maps2d.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static class Builder {
        private double south = 90, west = 180, north = -90, east = -180;

        public Builder include(LatLng p) {
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            west = Math.min(west, p.longitude);
            east = Math.max(east, p.longitude);
            return this;
        }

        /** Null when no point was included. */
        public LatLngBounds build() {
            return south > north ? null : new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
