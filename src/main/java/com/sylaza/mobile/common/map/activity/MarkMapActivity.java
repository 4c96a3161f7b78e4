/*
 * Full-screen map activity that draws markers passed in the launching intent, fits the camera to
 * them and shows a custom info window when one is tapped. allMarkerId holds the markers whose
 * snippet is known: tapping one of them toggles its window, while tapping any other starts an
 * asynchronous reverse-geocode whose callback fills in the title and snippet, records the id and
 * then opens the window. Building a window also centres the camera on the marker at the zoom last
 * seen by the camera listener, and bounces the marker when MARK_IS_JUMP is set. With
 * MARK_IS_SELECT set, a tap on the window's confirm button returns the marker's title, snippet and
 * coordinates with result code 1 and finishes.
 */
package com.sylaza.mobile.common.map.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DatasetList;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sylaza.mobile.R;
import com.sylaza.mobile.common.map.util.AMapUtil;
import com.sylaza.mobile.ui.helper.HintHelper;

import java.util.HashSet;
import java.util.Set;

public class MarkMapActivity extends Activity {

    /**
     * Search radius passed to every RegeocodeQuery built here.
     */
    private static final int radius = 1000;
    /**
     * Zoom used when centring on a marker; resetVisualArea sets it for a single marker and the
     * camera listener updates it on every camera change.
     */
    private float currentZoom;

    /**
     * Screen width in pixels; two thirds of it is the widest an info window's text block may get.
     */
    private int screenWidth;
    private int defaultScale = 16;
    private Paint paint = new Paint();
    private MapView mapView;
    private AMap aMap;
    private GeocodeSearch geocodeSearch;
    private LatLngBounds bounds;
    /**
     * addMarkers sets singlePoint when there is exactly one marker and bounds otherwise;
     * resetVisualArea uses whichever is set.
     */
    private LatLng singlePoint;
    private ProgressDialog progDialog;
    private Marker currentMarker;
    /**
     * Ids of markers that already have a snippet; a click on one of these toggles its window
     * instead of geocoding.
     */
    private Set<String> allMarkerId = new HashSet<String>();

    private boolean isJump;
    private boolean isSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = new MapView(this);
        setContentView(mapView);
        // Every lifecycle call is forwarded to the MapView, as the overrides below also do for
        // save, resume, pause and destroy.
        mapView.onCreate(savedInstanceState);
        progDialog = new ProgressDialog(this);

        // get screen size
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        
        // setupMap must run before addListener, which registers its listeners on the aMap it sets.
        setupMap();
        addListener();
        
        Intent intent = getIntent();
        isJump = intent.getBooleanExtra("MARK_IS_JUMP", false);
        isSelect = intent.getBooleanExtra("MARK_IS_SELECT", false);
        // MARK_DATA is a serialized dataset; each row supplies Latitude and Longitude, and may
        // supply Icon, Title and Snippet.
        IDataset markDatas = new DatasetList(intent.getStringExtra("MARK_DATA"));
        addMarkers(markDatas);
        
        // Runs after addMarkers because it needs singlePoint or bounds.
        resetVisualArea();
    }
    
    /**
     * 初始化地图UI
     */
    private void setupMap() {
        aMap = mapView.getMap();
        UiSettings settings = aMap.getUiSettings();
        settings.setScaleControlsEnabled(false);
        settings.setCompassEnabled(true);
        settings.setMyLocationButtonEnabled(true);
    }
    
    /**
     * 添加相关监听
     */
    private void addListener() {
        aMap.setOnCameraChangeListener(cameraChangeListener);
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setOnMapClickListener(mapClickListener);
        aMap.setLocationSource(locationSource);
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(geocodeSearchListener);
    }
    
    /**
     * 批量添加覆盖物
     * @param markDatas
     */
    private void addMarkers(IDataset markDatas) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        int len = markDatas.size();
        for (int i = 0; i < len; i++) {
            IData markData = markDatas.getData(i);
            // 设置覆盖物属性
            MarkerOptions markerOption = new MarkerOptions();
            // Centres the icon on the coordinate instead of hanging it above it.
            markerOption.anchor(0.5f, 0.5f);
            // 是否可拖拽
            markerOption.draggable(false);
            // 设置覆盖物经纬度坐标
            LatLng markLatlng = new LatLng(markData.getDouble("Latitude"), markData.getDouble("Longitude"));
            markerOption.position(markLatlng);
            // 设置标记用到的图标
            int id = markData.getInt("Icon");
            // An Icon of 0 selects the default target image, built from a view.
            if (id != 0) {
                markerOption.icon(BitmapDescriptorFactory.fromResource(id));
            } else {
                markerOption.icon(BitmapDescriptorFactory.fromView(AMapUtil.createMarkImageView(this, R.drawable.map_target)));
            }
            // 向地图添加Marker，并返回Marker对象
            Marker marker = aMap.addMarker(markerOption);
            // 设置覆盖点简介信息
            String snippet = markData.getString("Snippet");
            // 设置覆盖物名称
            String title = markData.getString("Title");
            if (title != null) {
                marker.setTitle(title);
            }
            // Only markers given a snippet are recorded; the others are reverse-geocoded on their
            // first click.
            if (snippet != null) {
                marker.setSnippet(snippet);
                allMarkerId.add(marker.getId());
            }
            
            // 记录所有覆盖物经纬度坐标
            boundsBuilder.include(markLatlng);
        }
        // 处理当覆盖物坐标为1的时候，特殊处理
        if (markDatas.size() == 1) {
            IData data = markDatas.getData(0);
            singlePoint = new LatLng(data.getDouble("Latitude"), data.getDouble("Longitude"));
        } else {
            bounds = boundsBuilder.build();
        }
    }

    /**
     * 异步获取地址信息
     */
    public void getAddressAsyn() {
        // 显示解析dialog
        showDialog();
        // currentMarker is set by the click listener first; the callback later matches the result
        // back to it by coordinates.
        LatLng latlng = currentMarker.getPosition();
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latlng.latitude, latlng.longitude), radius, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 显示或隐藏信息窗口
     * @param marker
     */
    public void showInfoWindow(Marker marker) {
        // Each call flips the window, so a second click on a known marker closes it.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
    }
    /**
     * 重置可视区域
     */
    private void resetVisualArea() {
        if (singlePoint != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(singlePoint, defaultScale));
            currentZoom = defaultScale;
        } else {
            // The second argument is padding in pixels kept between the markers and the map edges.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 8));
        }
    }

    /**
     * 转换可视区域为中心点
     * @param marker
     */
    private void transferVisualArea(Marker marker) {
        // Uses the recorded zoom so centring on a marker keeps the user's zoom level.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), currentZoom));
    }

    /**
     * <pre>
     * 对marker标注点点击响应事件 事件处理函数
     * 已有地址信息则切换信息窗口的显示，否则异步获取地址信息
     * </pre>
     */
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            currentMarker = marker;
            if (allMarkerId.contains(marker.getId())) {
                showInfoWindow(marker);
            } else {
                getAddressAsyn();
            }
            // Returning true consumes the click, so the map's default handling does not run and
            // the window is opened only through showInfoWindow or the geocode callback.
            return true;
        }
    };

    /**
     * <pre>
     * 监听地图变化
     *  记录每次地图变化时的缩放比例
     * </pre>
     */
    AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
        }

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Recorded on every change so transferVisualArea keeps the current zoom.
            currentZoom = cameraPosition.zoom;
        }
    };

    /**
     * <pre>
     * 自定义窗口
     * 调用render() 函数对自定义窗口中的内容进行定制。
     * </pre>
     */
    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            // The map calls this whenever a window is shown, so the bounce and the camera move are
            // side effects of each opening.
            View infoWindow = getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
            render(marker, infoWindow);
            if (isJump) {
                // 跳动效果
                jumpPoint(marker);
            }
            transferVisualArea(marker);
            return infoWindow;
        }

        // 窗口内容由getInfoWindow提供
        @Override
        public View getInfoContents(Marker marker) {
            // Null because getInfoWindow already supplies the whole window.
            return null;
        }
    };

    /**
     * 自定义infowindow窗口
     */
    public void render(final Marker marker, View view) {
        String title = marker.getTitle();
        String snippet = marker.getSnippet();
        
        TextView titleView = ((TextView) view.findViewById(R.id.map_title));
        if (title != null) {
            titleView.setText(title);
        }
        
        TextView snippetView = ((TextView) view.findViewById(R.id.map_snippet));
        if (snippet != null) {
            snippetView.setText(snippet);
        }
        
        // 获取文字的长度
        paint.setTextSize(titleView.getTextSize());
        // Text widths are measured with the shared paint at each view's own text size.
        float titleSize = paint.measureText(titleView.getText().toString());
        paint.setTextSize(snippetView.getTextSize());
        float snippetSize = paint.measureText(snippetView.getText().toString());
        // With integer maths on a 1080-pixel screen the cap is 1080*2/3 = 720; if either text is
        // wider, the content block is fixed at 720 pixels.
        if (titleSize > screenWidth * 2 / 3 || snippetSize > screenWidth * 2 / 3) {
            LinearLayout content = (LinearLayout)view.findViewById(R.id.map_content);
            content.getLayoutParams().width = screenWidth * 2 / 3;
        }
        
        final ImageView comfirmBtn = ((ImageView) view.findViewById(R.id.mapComfirmBtn));
        LinearLayout map_layout = (LinearLayout)view.findViewById(R.id.map_layout);
        View map_line = view.findViewById(R.id.map_line);
        if (isSelect) {
            // 设置信息窗口背景
            map_layout.setBackgroundResource(R.drawable.map_info_window_bg);
            // 屏蔽单击事件，只处理是否点击在指定区域
            comfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
            });
            
            // 处理按钮触屏事件
            comfirmBtn.setOnTouchListener(new View.OnTouchListener() {
                // Reset on each press and set by any move, so a drag across the button does not
                // count as a confirm.
                private boolean moveFlag;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        moveFlag = false;
                        // Shows a pressed background on touch down; it is cleared again when the
                        // touch ends after a move.
                        comfirmBtn.setBackgroundResource(R.drawable.map_info_window_btn_bg);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveFlag = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if(!moveFlag){
                            LatLng latlng = marker.getPosition();
                            Intent result = new Intent();
                            result.putExtra("Title", marker.getTitle());
                            result.putExtra("Snippet", marker.getSnippet());
                            result.putExtra("Longitude", latlng.longitude);
                            result.putExtra("Latitude", latlng.latitude);
                            // The caller receives result code 1, with Longitude and Latitude as
                            // double extras.
                            setResult(1, result);
                            finish();
                        }else{
                            comfirmBtn.setBackgroundResource(0);
                        }
                        break;
                    }
                    // Consuming every event keeps the whole gesture on the button, so the up event
                    // always reaches this listener.
                    return true;
                }
            });
        }else {
            // Outside select mode the confirm button and its divider line are hidden.
            comfirmBtn.setVisibility(View.GONE);
            map_line.setVisibility(View.GONE);
        }
    }
    
    
    AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
        public void onMapClick(LatLng latng) {
            // A tap on the map closes the window of the last clicked marker.
            if (currentMarker != null && currentMarker.isInfoWindowShown()) {
                currentMarker.hideInfoWindow();
            }
        }
    };
    
    
    /**
     * 监听定位
     */
    LocationSource locationSource = new LocationSource() {
        
        @Override
        public void deactivate() {}
        
        @Override
        public void activate(OnLocationChangedListener listener) {
            // Pressing the my-location button only refits the camera to the markers; the listener
            // is never given a location.
            resetVisualArea();
        }
    };
    
    /**
     * 点击覆盖物跳动
     */
    public void jumpPoint(final Marker marker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        final LatLng latLng = marker.getPosition();
        Point startPoint = proj.toScreenLocation(latLng);
        // The bounce starts 100 pixels above the marker on screen, converted back to a coordinate
        // with the same projection.
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Elapsed time is scaled to the 0 to 1 input over 1500 ms, so at 750 ms the input
                // is 0.5; t then moves the marker between the raised start and its real position.
                float t = interpolator.getInterpolation((float) elapsed / 1500);
                double lng = t * latLng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * latLng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                aMap.invalidate();// 刷新地图
                // Reposts roughly every 16 ms until t reaches 1, when the marker sits back at its
                // real position.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
    
    /**
     * 响应逆地理编码
     */
    GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            dismissDialog();
            // rCode 0 counts as success here; the result must also still apply to a marker.
            if (rCode == 0 && currentMarker != null) {
                RegeocodeQuery query = result.getRegeocodeQuery();
                LatLonPoint point = query.getPoint();
                LatLng currentLatlng = currentMarker.getPosition();
                LatLng latlng = new LatLng(point.getLatitude(), point.getLongitude());
                // A result is used only if the last clicked marker is still at the queried point,
                // so a reply for an earlier marker is dropped.
                if (latlng.equals(currentLatlng)) {
                    RegeocodeAddress address = result.getRegeocodeAddress();
                    // A missing province or city is treated as empty, so the length used to cut
                    // the prefix counts only real characters.
                    String province_city = new StringBuilder(address.getProvince() == null ? "" : address.getProvince()).append(address.getCity() == null ? "" : address.getCity()).toString();
                    // When the full address starts with the province and city, they are cut off its
                    // front, so that prefix becomes the title and the rest becomes the snippet.
                    String formatAddress = address.getFormatAddress() == null ? "" : address.getFormatAddress();
                    String snippet = formatAddress.startsWith(province_city) ? formatAddress.substring(province_city.length()) : formatAddress;
                    // An untitled marker takes province plus city as its title and the rest as its
                    // snippet; a titled one keeps its title and gets the full formatted address.
                    if (currentMarker.getTitle() == null) {
                        currentMarker.setSnippet(snippet);
                        currentMarker.setTitle(province_city);
                    } else {
                        currentMarker.setSnippet(address.getFormatAddress());
                    }
                    // Recording the id makes the next click on this marker toggle its window
                    // instead of geocoding again.
                    allMarkerId.add(currentMarker.getId());
                    showInfoWindow(currentMarker);
                }
                
            } else if (rCode == 27) {
                HintHelper.tip(MarkMapActivity.this, R.string.error_network);
            } else if (rCode == 32) {
                HintHelper.tip(MarkMapActivity.this, R.string.error_key);
            } else {
                HintHelper.tip(MarkMapActivity.this, getString(R.string.error_other) + rCode);
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {}

    };
    
    /**
     * 显示进度条对话框
     */
    public void showDialog() {
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        // The back key can cancel the dialog, but a touch outside it cannot.
        progDialog.setCanceledOnTouchOutside(false);
        progDialog.setMessage("正在获取地址");
        progDialog.show();
    }
    
    /**
     * 隐藏进度条对话框
     */
    public void dismissDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    
    /**
     * 获取街道信息
     * @param marker
     */
    private void getAddress(Marker marker) {
        // Synchronous counterpart of getAddressAsyn: getFromLocation returns the address directly,
        // and an AMapException is shown as a toast; markers already in allMarkerId are skipped.
        LatLng latlng = marker.getPosition();
        LatLonPoint point = new LatLonPoint(latlng.latitude, latlng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(point, radius, GeocodeSearch.AMAP);
        if (!allMarkerId.contains(marker.getId())) {
            try {
                RegeocodeAddress result = geocodeSearch.getFromLocation(query);
                marker.setSnippet(result.getFormatAddress());
                allMarkerId.add(marker.getId());
            } catch (AMapException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "街道信息获取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
