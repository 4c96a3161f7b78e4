/*
 * Caches one list row's inflated view and its child views, keyed by id, so repeated lookups skip
 * findViewById. getViewHolder either inflates a fresh row and tags it with a new holder, or takes
 * the holder back out of a recycled row's tag. getView then fills the SparseArray lazily on first
 * request.
 */
package com.unicom.zing.qrgo.adapter.baseAdapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Description: listview通用的ViewHolder
 */

public class ViewHolder {

    private SparseArray<View> mViews;
    private View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, int layoutId, ViewGroup parent, int position) {
        mViews = new SparseArray<View>();
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is what lets getViewHolder recover this holder when the list hands the same row
        // back for reuse.
        this.mConvertView.setTag(this);
    }

    public static ViewHolder getViewHolder(Context context, View convertView, int layoutId, ViewGroup parent, int position) {
        if (convertView == null) {
            return new ViewHolder(context, layoutId, parent, position);
        } else {
            // This assumes the recycled view was built by this class; any other tag makes the cast
            // fail.
            return (ViewHolder) convertView.getTag();
        }
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // On a miss the lookup result is stored even when findViewById finds nothing, so a missing
        // id stays null on later calls.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

}
