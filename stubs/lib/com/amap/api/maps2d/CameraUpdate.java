// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), a map renderer that no registry serves
// and that is not rebuilt here: it keeps the camera, markers and listeners so the code runs; it draws
// no map.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update on a map view of the given size. */
    CameraPosition apply(CameraPosition from, int width, int height) {
        if (bounds == null) {
            return target == null ? from : new CameraPosition(target, zoom);
        }
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
        int pixels = Math.min(width, height) - 2 * padding;
        float z = span <= 0 || pixels <= 0 ? from.zoom : (float) (Math.log(pixels / span / Projection.pixelsPerDegree(0)) / Math.log(2));
        return new CameraPosition(centre, Math.max(3, Math.min(19, z)));
    }
}
