package com.unicom.zing.qrgo.widget.pageView;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background behind a ViewPager whose colour follows the paging: page i shows colour i, and while
 * a page is dragged the colour blends towards the next page's. It listens to the pager itself and
 * hands every page event on to the listener set with setOnPageChangeListener.
 */
public class TweenColorAnimationView extends View implements ViewPager.OnPageChangeListener {

    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
    /**
     * Empty until setViewPager, so scroll events before then are only passed on to the listener.
     */
    private int[] mColors = new int[0];
    private int mPageCount;
    private ViewPager.OnPageChangeListener mPageChangeListener;

    public TweenColorAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager, int pageCount, int... colors) {
        mPageCount = pageCount;
        mColors = colors;
        pager.addOnPageChangeListener(this);
        // Paints the current page's colour at once, before any scroll event arrives; a listener
        // already set also gets this call.
        onPageScrolled(pager.getCurrentItem(), 0f, 0);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mColors.length > 0) {
            // Both indexes are clamped to the shorter of page count and colour list, so missing
            // colours repeat the last one. For example, with 3 pages and 2 colours, position 2
            // shows colours[1]. A page count of 0 still reads colours[0].
            int last = Math.min(mPageCount, mColors.length) - 1;
            int from = mColors[Math.max(0, Math.min(position, last))];
            int to = mColors[Math.max(0, Math.min(position + 1, last))];
            // Offset 0 gives exactly the from colour and offset 1 the to colour; ArgbEvaluator
            // blends alpha too.
            setBackgroundColor((Integer) mEvaluator.evaluate(positionOffset, from, to));
        }
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
