/*
 * Keeps one shared tracker of the device position and answers every query with a JSON object of
 * float latitude and longitude. The state in locationFinish goes from 0 to 1 when startLocation
 * registers the listener and posts a 30 s timeout. It goes to 2 when the listener gets its first
 * fix, which also cancels the timeout and the updates, and stopLocation returns it to 0. While a
 * fix is pending, queries get the cached or last-known position. Provider callbacks switch
 * mProvider and restart locating, and stopLocation clears the context, so getInstans must be
 * called again before the next use.
 */
package com.unicom.zing.qrgo.util.location;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.widget.IOSStyleDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 定位工具类<br>
 */
public class LocationTool {

    private LocationManager locationManager;
    private Context mContext;
    private static LocationTool tool;

    private double lng = 0, lat = 0;//经度,纬度
    private int locationFinish = 0;//0-未开始,1-正在定位,2-完成
    private boolean gpsEnable = true;//gps可用状态
    private boolean networkEnable = true;//network可用状态
    /**
     * Provider passed to requestLocationUpdates. It starts as GPS and is changed only by the
     * listener's enable and disable callbacks.
     */
    private String mProvider = LocationManager.GPS_PROVIDER;

    private LocationTool() {
    }

    /**
     * Creates the single instance lazily, then rebinds it to the given context on every call,
     * fetching a new LocationManager as well.
     */
    public static LocationTool getInstans(Context context) {
        if (tool == null) {
            tool = new LocationTool();
        }
        tool.setContext(context);
        return tool;
    }

    private void setContext(Context context) {
        mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 获取经纬度
     */
    public String getLocationInfo() {
        String result;
        Map<String, Float> map = new HashMap<String, Float>();

        if (locationFinish == 1) {//正在定位
            // While locating, answers from the cache or a last-known fix without registering
            // again.
            result = getLastKnownLocation();
        } else if (locationFinish == 0) {//未开始定位
            // Idle: starts locating, which also returns an immediate position that may be all
            // zeros.
            result = startLocation();
        } else {//完成
            map.put("latitude", (float) lat);
            map.put("longitude", (float) lng);
            result = JSON.toJSONString(map);
        }

        return result;
    }

    /**
     * Limits the open-settings dialog to one showing between stopLocation calls, even if
     * startLocation runs many times with location off.
     */
    private boolean isShowedDialog = false;

    /**
     * 停止定位
     */
    public String stopLocation() {
        locationFinish = 0;
        isShowedDialog = false;
        handler.removeCallbacks(runnable);
        locationManager.removeUpdates(listener);
        // After this, toasts, dialogs and the settings intent have no context until getInstans
        // binds one again. lat and lng are kept and are served by later queries.
        mContext = null;

        Map<String, Float> map = new HashMap<String, Float>();
        // Always an empty object, "{}".
        return JSON.toJSONString(map);
    }

    /**
     * 开始定位
     */
    public String startLocation() {
        String result;
        Map<String, Float> map = new HashMap<String, Float>();

        if (locationFinish == 2) {//定位完成
            map.put("latitude", (float) lat);
            map.put("longitude", (float) lng);
            result = JSON.toJSONString(map);
        } else {
            // Marks the state as locating before the provider check; the both-off branch below
            // sets it back to 0.
            locationFinish = 1;

            gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // With both providers off, nothing is registered and the result is "{}", because map
            // is still empty.
            if (!gpsEnable && !networkEnable) { // 未打开位置开关
                if (!isShowedDialog) {
                    showLocationfailureDialog("需要打开GPS才能定位，现在打开GPS？", "设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            mContext.startActivity(intent);
                        }
                    });
                    isShowedDialog = true;
                }

                locationFinish = 0;
                result = JSON.toJSONString(map);
            } else {
                // 选择定位模式
                locationManager.requestLocationUpdates(mProvider, 5000, 10, listener);
                // Removing the callback first keeps a single pending timeout when startLocation
                // runs again, for example from onProviderDisabled.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000 * 30);//设定超时时间

                // Returns at once; the real fix arrives later through listener.onLocationChanged.
                result = getLastKnownLocation();
            }
        }
        return result;
    }

    /**
     * 获取已缓存的坐标,没有时取各定位方式最近一次已知的坐标
     */
    private String getLastKnownLocation() {
        String result;
        Map<String, Float> map = new HashMap<String, Float>();

        // A position counts as cached only when both coordinates are nonzero, so a fix exactly on
        // the equator or the prime meridian counts as none.
        if (lat != 0 && lng != 0) {
            map.put("latitude", (float) lat);
            map.put("longitude", (float) lng);
            result = JSON.toJSONString(map);
        } else {
            // Tries GPS, then network, then passive, and takes the first provider with a cached
            // fix. If all are null, lat and lng stay 0 and the answer is zeros.
            if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                lat = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude();
                lng = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude();
            } else if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                lat = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude();
                lng = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude();
            } else if (locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
                lat = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLatitude();
                lng = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLongitude();
            }

            // The float cast keeps about seven significant digits, so a longitude near 116 keeps
            // roughly five decimals.
            map.put("latitude", (float) lat);
            map.put("longitude", (float) lng);
            result = JSON.toJSONString(map);
        }
        return result;
    }

    /**
     * Runs 30 s after startLocation if no fix has arrived. The message names whichever provider
     * flag is off, and only the both-off case also drops the updates.
     */
    private Runnable runnable = new Runnable() {//定位失败超时

        @Override
        public void run() {
            if (gpsEnable && networkEnable) {
                Toast.makeText(mContext, "定位超时", Toast.LENGTH_SHORT).show();
            } else if (gpsEnable && !networkEnable) {
                Toast.makeText(mContext, "定位超时,建议打开网络定位", Toast.LENGTH_SHORT).show();
            } else if (!gpsEnable && networkEnable) {
                Toast.makeText(mContext, "定位超时,建议打开GPS定位", Toast.LENGTH_SHORT).show();
            } else {
                locationManager.removeUpdates(listener);
                Toast.makeText(mContext, "定位超时,请打开定位", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private Handler handler = new Handler();
    private LocationListener listener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        // GPS coming on always becomes the provider; network becomes it only while GPS is off.
        // Nothing is re-registered here, so the new provider takes effect from the next
        // startLocation.
        public void onProviderEnabled(String provider) {
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                mProvider = provider;
                gpsEnable = true;
            }
            if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                networkEnable = true;
                if (!gpsEnable) {
                    mProvider = provider;
                }
            }
        }

        // Cancels the timeout and the updates, points mProvider at the other provider, and
        // restarts. For example, GPS turned off with network on re-registers on network with a
        // fresh 30 s timeout. With both off, the restart leads to the settings dialog and state 0.
        public void onProviderDisabled(String provider) {

            handler.removeCallbacks(runnable);
            locationManager.removeUpdates(listener);

            if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                networkEnable = false;
                mProvider = LocationManager.GPS_PROVIDER;
            }
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                gpsEnable = false;
                mProvider = LocationManager.NETWORK_PROVIDER;
            }
            startLocation();
        }

        @Override
        public void onLocationChanged(Location location) {
            // The first fix wins: updates and the timeout are removed, so locationFinish stays 2
            // until stopLocation.
            if (location != null) {
                handler.removeCallbacks(runnable);
                locationManager.removeUpdates(listener);

                lat = location.getLatitude();
                lng = location.getLongitude();
                locationFinish = 2;

                Toast.makeText(mContext, "定位成功", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * When given both a label and a listener, shows that action plus a cancel button that
     * dismisses. Otherwise it shows a single i_know button that only dismisses.
     */
    private void showLocationfailureDialog(String msg, String rightText, DialogInterface.OnClickListener onClicklistener) {
        IOSStyleDialog.Builder ios = new IOSStyleDialog.Builder(mContext);
        ios.setMessage(msg);
        ios.setCancelable(true);
        if (onClicklistener != null && rightText != null) {
            ios.setRightButton(rightText, onClicklistener);
            ios.setLeftButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            ios.setRightButton(R.string.i_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        ios.create().show();
    }

    /**
     * From API 19 on, checks Secure.LOCATION_MODE; below that, checks the allowed location providers.
     */
    public boolean isLocationEnabled() {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= 19) {
            try {
                //Android 4.4
                result = (Settings.Secure.getInt(mContext.getContentResolver(),
                        Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // The setting lists the allowed providers; null or empty means none.
            result = !TextUtils.isEmpty(locationProviders);
        }
        return result;
    }
}
