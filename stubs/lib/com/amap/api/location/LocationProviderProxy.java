// Stand-in for the old AMap location SDK's provider names (com.amap.api.location.LocationProviderProxy,
// v1.x), which no registry serves.
package com.amap.api.location;

public class LocationProviderProxy {

    /** Network (cell and Wi-Fi) positioning. */
    public static final String AMapNetwork = "lbs";
}
