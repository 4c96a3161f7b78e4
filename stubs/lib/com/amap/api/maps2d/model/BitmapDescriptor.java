// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), a map renderer that no registry serves
// and that is not rebuilt here: it keeps the camera, markers and listeners so the code runs; it draws
// no map.
package com.amap.api.maps2d.model;

import android.view.View;

/** What a marker is drawn with: a view, a drawable resource or a default marker's hue. */
public class BitmapDescriptor {
    final View view;
    final int resId;
    final float hue;

    BitmapDescriptor(View view, int resId, float hue) {
        this.view = view;
        this.resId = resId;
        this.hue = hue;
    }
}
