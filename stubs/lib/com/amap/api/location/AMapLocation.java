// Stand-in for the old AMap location SDK's fix (com.amap.api.location.AMapLocation, v1.x), which
// no registry serves: an android.location.Location copied from the platform's fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
