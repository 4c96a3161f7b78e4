// Stand-in for the AMap search SDK (com.amap.api.services), a geocoding server that no registry
// serves and nothing here may reach: it answers from a small local table of cities.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {

    /** Coordinates in the map's own system. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    /** province, city, district, latitude, longitude of each city centre. */
    private static final Object[][] PLACES = {
            {"北京市", "", "东城区", 39.90923, 116.397428},
            {"四川省", "成都市", "锦江区", 30.679879, 104.064855},
            {"陕西省", "西安市", "碑林区", 34.341568, 108.940174},
            {"甘肃省", "兰州市", "城关区", 36.061, 103.834},
    };

    /** A point within this many kilometres of a city centre belongs to that city. */
    private static final double CITY_KM = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike AMap, which asks its server, this stub knows only the PLACES cities; farther than 50
     * km from all, parts are null.
     */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        LatLonPoint p = query.getPoint();
        if (p == null) {
            throw new AMapException("无效的参数");
        }
        Object[] best = null;
        double bestKm = CITY_KM;
        for (Object[] place : PLACES) {
            double dLat = Math.toRadians((Double) place[3] - p.getLatitude());
            double dLng = Math.toRadians((Double) place[4] - p.getLongitude()) * Math.cos(Math.toRadians(p.getLatitude()));
            double km = 6371 * Math.sqrt(dLat * dLat + dLng * dLng);
            if (km <= bestKm) {
                best = place;
                bestKm = km;
            }
        }
        return best == null ? new RegeocodeAddress(null, null, null)
                : new RegeocodeAddress((String) best[0], (String) best[1], (String) best[2]);
    }

    /** Answers on the main thread, as the listener expects; code 0 is success. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    RegeocodeAddress address = getFromLocation(query);
                    listener.onRegeocodeSearched(new RegeocodeResult(query, address), 0);
                } catch (AMapException e) {
                    listener.onRegeocodeSearched(null, 1);
                }
            }
        });
    }
}
