// Stand-in for the old AMap location SDK's listener (com.amap.api.location.AMapLocationListener,
// v1.x), which no registry serves.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
