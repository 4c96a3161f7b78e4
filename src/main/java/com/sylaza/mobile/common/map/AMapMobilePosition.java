/*
 * Requests one location fix through the AMap location proxy and hands it to subclasses through
 * locationSuccess or locationFailed. location() uses gps when MobilePosition reports it as the
 * best provider and lbs otherwise, registers the shared listener, and schedules a timeout on the
 * handler. The first fix makes the listener report success and tear the manager down. A later
 * timeout then finds the manager null and does nothing. If a gps attempt times out, one retry with
 * lbs and a second timeout follow before failure is reported.
 */
package com.sylaza.mobile.common.map;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.sylaza.mobile.ui.helper.HintHelper;

public abstract class AMapMobilePosition {

    private Activity context;
    private LocationManagerProxy aMapLocManager;

    /**
     * minTime and minDistance are passed to every requestLocationUpdates call as the update
     * interval and distance threshold; delayTime is how long each attempt may run before its
     * timeout fires.
     */
    private long minTime = 20000;// 20秒
    private float minDistance = 50;// 50米
    private long delayTime = 12000;// 12秒

    /**
     * Created on the constructing thread, so the timeout runnables run on that thread's looper.
     */
    private Handler handler = new Handler();
    
    public AMapMobilePosition(Activity context) {
        this.context = context;
    }
    
    public void location() throws Exception {
        // Drops timeouts left by an earlier call so an old timer cannot stop or retry this new
        // request.
        handler.removeCallbacksAndMessages(null);
        String provider = MobilePosition.getBestProvider(context);
        String currentProvider;
        if ("gps".equals(provider)) {
            currentProvider = "gps";
        } else {
            currentProvider = "lbs";
        }
        
        aMapLocManager = LocationManagerProxy.getInstance(context);
        aMapLocManager.requestLocationUpdates(currentProvider, minTime, minDistance, aMapLocListener);
        handler.postDelayed(new Runnable() {
            public void run() {
                // stopLocation returns true only while the manager is still set, meaning no fix
                // arrived within delayTime; the same call also cancels the updates.
                if (stopLocation()) {
                    if (currentProvider == "lbs") {
                        locationFailed("12秒内还没有定位成功,停止定位");
                    } else {
                        // 第一次定位失败，试着基站定位
                        HintHelper.tip(context, "切换模式再次尝试定位");
                        aMapLocManager = LocationManagerProxy.getInstance(context);
                        aMapLocManager.requestLocationUpdates("lbs", minTime, minDistance, aMapLocListener);
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (stopLocation()) {
                                    locationFailed("12秒内还没有定位成功,停止定位");
                                }
                            }
                        }, delayTime);
                    }
                }
            }
        }, delayTime);
    }

    /**
     * 停止定位
     */
    public boolean stopLocation() {
        // true means an active request was cancelled; false means the listener already stopped it
        // or location() never ran.
        boolean bo = false;
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(aMapLocListener);
            aMapLocManager.destory();
            bo = true;
        }
        // Clearing the field makes any later call return false, which is how the timeouts detect
        // that a fix already came in.
        aMapLocManager = null;
        return bo;
    }

    private AMapLocationListener aMapLocListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String arg0) {
        }

        @Override
        public void onProviderDisabled(String arg0) {
        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            // A null location is still reported as success, with null data.
            AMapLocationInfo locationInfo = null;
            if (location != null) {
                locationInfo = new AMapLocationInfo(location);
            }
            locationSuccess(locationInfo);
            // Stops after the first result, so each location() call yields at most one success.
            stopLocation();
        }
    };

    protected abstract void locationSuccess(AMapLocationInfo data);

    protected abstract void locationFailed(String errorInfo);

}
