package com.unicom.zing.qrgo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures itself tall enough for all its rows, so it can sit inside a ScrollView
 * (or another scrolling parent) and never scrolls by itself.
 */
public class ScrollListView extends ListView {

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size AT_MOST allows makes ListView lay out and count every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec is used as given; only the height is left unbounded.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
