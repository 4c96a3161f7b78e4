/*
 * Shows a full-screen map with a pin fixed at its center, so the user pans the map to choose a
 * point, taps the pin to reverse-geocode the camera target, and confirms the address. Once
 * confirmed, the coordinates and address go back to the caller as a string extra. Intent extras
 * choose between two modes: the device locates itself once, storing the fix in shared preferences
 * for the next launch's first camera, or the map starts at given coordinates. The touch override,
 * the map-loaded listener and the pin's click handler all use centerView and aMap, so both must
 * exist before the map is shown or touched.
 */
package com.sylaza.mobile.common.map.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sylaza.mobile.R;
import com.sylaza.mobile.common.map.util.AMapUtil;
import com.sylaza.mobile.common.map.util.MapConstant;
import com.sylaza.mobile.helper.SharedPrefHelper;
import com.sylaza.mobile.ui.comp.dialog.ConfirmDialog;
import com.sylaza.mobile.ui.helper.HintHelper;

/**
 * Hosts the map, its location source and the geocoder callbacks as fields, so each callback can
 * reach the same aMap, dialog and preferences.
 */
public class SelectLocationActivity extends Activity {

	private ProgressDialog progDialog = null;// 进度条
	private SharedPrefHelper sharedPrefHelper;
	
	private MapView mapView;
	private AMap aMap;
	private ImageView centerView;

	// 定位
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * The interval and distance thresholds passed to requestLocationUpdates when the location
	 * source is activated.
	 */
	private long minTime = 20000; // 间隔时间
	private float minDistance = 50; // 间距
	private LocationSource.OnLocationChangedListener locationChangedListener;
	
	private GeocodeSearch geocoderSearch;// 根据经纬度获取地址描述
	
	/**
	 * These defaults hold when no intent extras are given; -1 on either coordinate means no
	 * starting point was supplied.
	 */
	private boolean isLocation = true;
	private int initLongitude = -1;
	private int initLatitude = -1;
	private int initScale = 16;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefHelper = new SharedPrefHelper(this);
		// Swaps the pin image while a finger is down and back on release, then passes the event on
		// so the map still pans.
		mapView = new MapView(this){

			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					centerView.setImageResource(R.drawable.map_target);
					break;
				case MotionEvent.ACTION_UP:
					centerView.setImageResource(R.drawable.map_click);
					break;
				}
				return super.dispatchTouchEvent(ev);
			}
		};
		this.setContentView(mapView);
		// The MapView lifecycle must start here before setupMap calls getMap.
		mapView.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			isLocation = intent.getBooleanExtra("IS_LOCATION", true);
			initLongitude = intent.getIntExtra("INIT_LONGITUDE", -1);
			initLatitude = intent.getIntExtra("INIT_LATITUDE", -1);
			initScale = intent.getIntExtra("INIT_SCALE", 16);
		}
		// Order matters: setupMap sets aMap, initView creates centerView for the touch handler,
		// and addListener creates the geocoder the pin click needs.
		setupMap();
		initView();
		addListener();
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
		// Stops location updates if no fix has arrived yet; after a fix the listener has already
		// released the manager, so this does nothing.
		locationSource.deactivate();
		mapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	private void setupMap() {
		aMap = mapView.getMap();

		// The custom location source is installed only in locating mode; in the other mode the map
		// has none to activate.
		if (isLocation) {
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromView(AMapUtil.createMarkImageView(this, R.drawable.map_self)));
			aMap.setMyLocationStyle(myLocationStyle);
			aMap.setLocationSource(locationSource);
		}

		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setMyLocationButtonEnabled(true);
		uiSettings.setScaleControlsEnabled(true);
		aMap.setMyLocationEnabled(true);
	}

	private void initView() {
		progDialog = new ProgressDialog(this);

		// Draws an 8 by 2 pixel oval at the map's center, e.g. a 1080x1920 map gives the rect
		// 536,959 to 544,961, marking the exact point the pin refers to.
		View spot = new View(this) {
			@Override
			protected void onDraw(final Canvas canvas) {
				super.onDraw(canvas);
				Paint p = new Paint();
				p.setColor(Color.BLACK);
				p.setStyle(Paint.Style.STROKE);
				RectF oval2 = new RectF(mapView.getWidth() / 2 - 4,
						mapView.getHeight() / 2 - 1, mapView.getWidth()
								/ 2 + 4, mapView.getHeight() / 2 + 1);
				canvas.drawOval(oval2, p);
			}
		};
		mapView.addView(spot);

		centerView = AMapUtil.createMarkImageView(this, R.drawable.map_click);
		mapView.addView(centerView);
		// 选择点
		centerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the camera target, not the tap position, because the pin always marks the
				// map center.
				LatLng mTarget = aMap.getCameraPosition().target;
				LatLonPoint latLonPoint = new LatLonPoint(mTarget.latitude, mTarget.longitude);
				queryAddress(latLonPoint);
			}
		});
	}

	private void addListener() {
		aMap.setOnMapLoadedListener(mapLoadedListener);
		// 获取地址信息
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(geocodeSearchListener);
	}

	/**
	 * 响应逆地理编码
	 */
	public void queryAddress(LatLonPoint latLonPoint) {
		showDialog();
		// Searches within 200 of the point, with coordinates given in the AMAP system; the answer
		// arrives later in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 显示进度条
	 */
	public void showDialog() {
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// The user can back out of the wait, but a stray touch outside will not close it.
		progDialog.setCancelable(true);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.setMessage("正在获取地址");
		progDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	public void dismissDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * Runs once the map has laid out, so both the map and pin sizes are known here.
	 */
	AMap.OnMapLoadedListener mapLoadedListener = new AMap.OnMapLoadedListener() {
		@Override
		public void onMapLoaded() {
			if (isLocation) {
				// In locating mode, shows the last stored fix until a new one arrives; the first
				// launch has none and leaves the camera as it is.
				LatLng historyLatLng = historyLocation();
				if (null != historyLatLng) {
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(historyLatLng, initScale));
				}
			} else {
				if (initLongitude != -1 && initLatitude != -1) {
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(initLatitude, initLongitude), initScale));
				}
			}
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)centerView.getLayoutParams();
			// Centers the pin horizontally and puts its bottom edge on the map center: a 1080x1920
			// map with a 60x80 pin gives margins 510 and 880, so the tip sits at y 960.
			params.leftMargin = (mapView.getWidth()/2) - (centerView.getWidth() / 2);
			params.topMargin = (mapView.getHeight()/2) - centerView.getHeight();
			centerView.setLayoutParams(params);
		}
	};

	/**
	 * Called by the map when my-location is enabled; creates the manager only once, so a repeat
	 * activate just replaces the listener.
	 */
	LocationSource locationSource = new LocationSource() {
		@Override
		public void activate(OnLocationChangedListener listener) {
			locationChangedListener = listener;
			if (mAMapLocationManager == null) {
				mAMapLocationManager = LocationManagerProxy
						.getInstance(SelectLocationActivity.this);
				mAMapLocationManager.requestLocationUpdates(
						LocationProviderProxy.AMapNetwork, minTime,
						minDistance, mAMapLocationListener);
			}
		}

		@Override
		public void deactivate() {
			if (mAMapLocationManager != null) {
				mAMapLocationManager.removeUpdates(mAMapLocationListener);
				mAMapLocationManager.destory();
				mAMapLocationManager = null;
			}
		}
	};
	AMapLocationListener mAMapLocationListener = new AMapLocationListener() {

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			// Acts on the first fix only: moves the camera, stores the point, updates the map's
			// own location marker, then stops and releases the manager.
			if (aLocation != null) {
				double lat = aLocation.getLatitude();
				double lng = aLocation.getLongitude();
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), initScale));
				storageLocation(lat, lng);
				locationChangedListener.onLocationChanged(aLocation);
				if (mAMapLocationManager != null) {
					mAMapLocationManager.removeUpdates(mAMapLocationListener);
					mAMapLocationManager.destory();
					mAMapLocationManager = null;
				}
			}
		}
	};

	GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			dismissDialog();
			// Only code 0 counts as success; 27 and 32 get their own messages, and any other code
			// is appended to a generic one.
			if (rCode == 0) {
				if (result != null
						&& result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					final String addressName = result.getRegeocodeAddress().getFormatAddress();
					ConfirmDialog confirm = new ConfirmDialog(SelectLocationActivity.this, "确认地址", addressName) {

						@Override
						protected void okEvent() {
							IData addressInfo = new DataMap();
							// Reads the camera again at confirm time, which is the same point that
							// was geocoded unless the map moved while the dialog was open.
							LatLng mTarget = aMap.getCameraPosition().target;
							addressInfo.put("Longitude", mTarget.longitude);
							addressInfo.put("Latitude", mTarget.latitude);
							addressInfo.put("LocationDesc", addressName);
							Intent result = new Intent();
							// The caller receives the map's string form under CALLBACK_RESULT,
							// with keys Longitude, Latitude and LocationDesc.
							result.putExtra("CALLBACK_RESULT", addressInfo.toString());
							// Returns result code 1 rather than RESULT_OK, so callers must check
							// for 1.
							setResult(1, result);
							finish();
						}
					};
					confirm.show();
				} else {
					HintHelper.tip(SelectLocationActivity.this, R.string.no_result);
				}
			} else if (rCode == 27) {
				HintHelper.tip(SelectLocationActivity.this, R.string.error_network);
			} else if (rCode == 32) {
				HintHelper.tip(SelectLocationActivity.this, R.string.error_key);
			} else {
				HintHelper.tip(SelectLocationActivity.this, getString(R.string.error_other) + rCode);
			}
		}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
			dismissDialog();
			if (rCode == 0) {
				if (result != null && result.getGeocodeAddressList() != null
						&& result.getGeocodeAddressList().size() > 0) {
					GeocodeAddress address = result.getGeocodeAddressList().get(0);
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
					String addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
							+ address.getFormatAddress();
					HintHelper.tip(SelectLocationActivity.this, addressName);
				} else {
					HintHelper.tip(SelectLocationActivity.this, R.string.no_result);
				}
			} else if (rCode == 27) {
				HintHelper.tip(SelectLocationActivity.this, R.string.error_network);
			} else if (rCode == 32) {
				HintHelper.tip(SelectLocationActivity.this, R.string.error_key);
			} else {
				HintHelper.tip(SelectLocationActivity.this, getString(R.string.error_other) + rCode);
			}
		}
	};
	
	/**
	 * Stores the values as strings under the APP_RECORD group so historyLocation can parse them
	 * back.
	 */
	private void storageLocation(double lat, double lng) {
		sharedPrefHelper.put("APP_RECORD", "Latitude", String.valueOf(lat));
		sharedPrefHelper.put("APP_RECORD", "Longitude", String.valueOf(lng));
	}

	private LatLng historyLocation() {
		String strLat = sharedPrefHelper.get("APP_RECORD", "Latitude", null);
		String strLng = sharedPrefHelper.get("APP_RECORD", "Longitude", null);
		// A point is returned only if both values are present; otherwise the caller leaves the
		// camera where it is.
		if (null != strLat && null != strLng) {
			return new LatLng(Double.parseDouble(strLat), Double.parseDouble(strLng));
		}
		return null;
	}

	/**
	 * Adds three draggable markers: two at city constants, one with a custom icon, and a third at
	 * a fixed point whose info window opens at once.
	 */
	private void addMarkers() {
		aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.position(MapConstant.City.CHENGDU).title("成都市")
				.snippet("成都市:30.679879, 104.064855").draggable(true));

		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(MapConstant.City.XIAN);
		markerOption.title("西安市").snippet("西安市：34.341568, 108.940174");
		markerOption.draggable(true);
		markerOption.icon(
				BitmapDescriptorFactory
						.fromResource(R.drawable.map_target));
		aMap.addMarker(markerOption);
		
		aMap.addMarker(new MarkerOptions().position(new LatLng(36.061, 103.834))
				.title("好好学习")
				.icon(BitmapDescriptorFactory.defaultMarker(210f)).draggable(true))
				.showInfoWindow();// 设置默认显示一个infowinfow
	}
	
}
