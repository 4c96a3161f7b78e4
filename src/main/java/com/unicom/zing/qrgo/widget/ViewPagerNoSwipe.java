/*
 * ViewPager whose swiping is switched by mCanScroll, which starts false.
 */
package com.unicom.zing.qrgo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores finger swipes until setCanScroll(true); pages always change through
 * setCurrentItem.
 */
public class ViewPagerNoSwipe extends ViewPager {

    private boolean mCanScroll;

    public ViewPagerNoSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: while false ViewPager never sees the event and false is returned, so
        // touches are left to other views.
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
