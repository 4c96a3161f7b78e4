/*
 * The contract a draggable list needs from its adapter: marking the blank and origin positions,
 * giving a drag image, exposing the data and finishing a drag.
 */
package com.unicom.zing.qrgo.adapter.decorate;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;

public abstract  class DragableAdapter extends BaseAdapter {
    public abstract void setInvisiblePosition(int invisiblePosition);

    public abstract void setDragPosition(int dragPosition);

    public abstract Bitmap getDragImage(View convertView, int dragPosition);

    public abstract Object getAllData();

    public abstract void dragFinish();
}
