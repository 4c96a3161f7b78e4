/*
 * Small helpers for map code: an ImageView showing a drawable, for use as a marker, and a LatLng
 * built from the latitude and longitude of a LatLonPoint.
 */
package com.sylaza.mobile.common.map.util;

import android.content.Context;
import android.widget.ImageView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 地图工具
 */
public final class AMapUtil {

    /**
     * 标记图标视图
     */
    public static ImageView createMarkImageView(Context context, int drawableId) {
        ImageView view = new ImageView(context);
        view.setImageResource(drawableId);
        return view;
    }

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
