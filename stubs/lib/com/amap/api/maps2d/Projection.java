// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), a map renderer that no registry serves
// and that is not rebuilt here: it keeps the camera, markers and listeners so the code runs; it draws
// no map.
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

/** A flat projection around the camera target: 256 * 2^zoom pixels for 360 degrees. */
public class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    public Point toScreenLocation(LatLng p) {
        // Linear in latitude, unlike AMap's Mercator tiles.
        double ppd = pixelsPerDegree(camera.zoom);
        return new Point((int) Math.round(width / 2.0 + (p.longitude - camera.target.longitude) * ppd),
                (int) Math.round(height / 2.0 - (p.latitude - camera.target.latitude) * ppd));
    }

    public LatLng fromScreenLocation(Point p) {
        double ppd = pixelsPerDegree(camera.zoom);
        return new LatLng(camera.target.latitude - (p.y - height / 2.0) / ppd,
                camera.target.longitude + (p.x - width / 2.0) / ppd);
    }
}
