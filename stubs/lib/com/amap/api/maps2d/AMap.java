// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), a map renderer that no registry serves
// and that is not rebuilt here: it keeps the camera, markers and listeners so the code runs; it draws
// no map.
package com.amap.api.maps2d;

import android.graphics.Point;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap implements Marker.Host {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** A tap this close (pixels) to a marker's point clicks the marker. */
    private static final int TOUCH_SLOP = 30;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private OnMapLoadedListener loadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;
    private MyLocationStyle myLocationStyle;
    private Location myLocation;
    private Marker infoWindowMarker;
    /** The last camera update made while the view had no size, applied again once it has one. */
    private CameraUpdate pending;
    private View infoWindow;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        pending = view.getWidth() == 0 || view.getHeight() == 0 ? update : null;
        camera = update.apply(camera, view.getWidth(), view.getHeight());
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    /** Moves at once: there is no animation without a renderer. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void invalidate() {
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "Marker" + (markers.size() + 1), options);
        markers.add(marker);
        return marker;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Turning it on activates the location source, whose fixes become the map's own location. */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            });
        } else {
            locationSource.deactivate();
        }
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    void sized() {
        if (pending != null) {
            moveCamera(pending);
        }
    }

    void loaded() {
        if (loadedListener != null) {
            loadedListener.onMapLoaded();
        }
    }

    /** A tap at view point (x, y): on the nearest marker within reach, or on the map. */
    void tap(int x, int y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Point p = projection.toScreenLocation(markers.get(i).getPosition());
            // Only the marker's point is hit-tested, within a fixed square, not its drawn icon as
            // in AMap.
            if (Math.abs(p.x - x) <= TOUCH_SLOP && Math.abs(p.y - y) <= TOUCH_SLOP) {
                Marker marker = markers.get(i);
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    @Override
    public void showInfoWindow(Marker marker) {
        hideInfoWindow(infoWindowMarker);
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        infoWindowMarker = marker;
        infoWindow = window;
        // The window is added as a plain child at the map view's corner, not placed above the
        // marker as AMap draws it.
        view.addView(window);
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == infoWindowMarker) {
            view.removeView(infoWindow);
            infoWindowMarker = null;
            infoWindow = null;
        }
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoWindowMarker;
    }
}
