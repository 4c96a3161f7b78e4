/*
 * Asks the system location service for the provider that best meets fine accuracy; the true
 * argument limits the choice to enabled providers, which is why the result can be null.
 */
package com.sylaza.mobile.common.map;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

/**
 * 系统定位工具
 */
public class MobilePosition {

    /**
     * 当前可用的最精确定位方式，没有可用的时为null
     */
    public static String getBestProvider(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        return manager.getBestProvider(criteria, true);
    }
}
