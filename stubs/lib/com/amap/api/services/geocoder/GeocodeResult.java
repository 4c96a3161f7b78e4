// Stand-in for the AMap search SDK (com.amap.api.services), a geocoding server that no registry
// serves and nothing here may reach: it answers from a small local table of cities.
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
    private final List<GeocodeAddress> addresses;

    GeocodeResult(List<GeocodeAddress> addresses) {
        this.addresses = addresses;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return addresses;
    }
}
