// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), a map renderer that no registry serves
// and that is not rebuilt here: it keeps the camera, markers and listeners so the code runs; it draws
// no map.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** A plain FrameLayout holding the map's state; a tap goes to the markers or the map. */
public class MapView extends FrameLayout {

    private final AMap map = new AMap(this);
    private boolean loaded;

    public MapView(Context context) {
        super(context);
    }

    public AMap getMap() {
        return map;
    }

    // The renderer's life-cycle calls: there are no tiles to load, keep or free.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** A fit to bounds asked for before the view had its size fits now. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.sized();
    }

    /** The map counts as loaded once it has been laid out. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.loaded();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.tap((int) event.getX(), (int) event.getY());
        }
        return true;
    }
}
