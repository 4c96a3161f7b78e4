package com.unicom.zing.qrgo.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.unicom.zing.qrgo.adapter.menus_adapter.DragGridBaseAdapter;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.widget.pullToRefresh.PullToRefreshView;

/**
 * Menu grid of the workbench.
 * <ul>
 * <li>A long press lifts a menu; a copy follows the finger while its cell stays empty, and each
 * cell it passes moves the menu there (DragGridBaseAdapter.reorderItems); lifting drops it.</li>
 * <li>Swiping up pulls the parent layout up by the top height (the block above the grid) and shows
 * all menus; swiping down with the grid at its top puts it back and shows the usual count.</li>
 * </ul>
 * The pull-to-refresh view around it keeps out of these gestures while the grid is dragged or
 * pulled up.
 */
public class DragGridViewNew extends GridView {

    /**
     * Out of 255, so the dragged copy draws about 70% opaque.
     */
    private static final int DRAG_ALPHA = 180;
    private static final long SLIDE_DURATION_MS = 200;

    /**
     * Field initialisers run after super(), so getContext() is already set here.
     */
    private final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final Paint mDragPaint = new Paint();
    private DragGridBaseAdapter mAdapter;
    private LinearLayout mParentLayout;
    private PullToRefreshView mPullToRefreshView;
    private int mTopHeight;
    private boolean mExpanded;
    /** The current gesture has been used to slide the grid, so it is no click or scroll. */
    private boolean mGestureConsumed;

    private int mDownX;
    private int mDownY;
    private int mLastX;
    private int mLastY;
    private int mPressPosition = INVALID_POSITION;
    private int mDragPosition = INVALID_POSITION;
    private int mDragOffsetX;
    private int mDragOffsetY;
    private Bitmap mDragBitmap;

    private final Runnable mStartDragRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag(mPressPosition);
        }
    };

    public DragGridViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragPaint.setAlpha(DRAG_ALPHA);
    }

    /** Height of the block above the grid, which pulling the grid up covers. */
    public void setTopHeight(int topHeight) {
        mTopHeight = topHeight;
    }

    /** The layout holding the block above the grid and the grid; it slides as one. */
    public void setParentLayout(LinearLayout parentLayout) {
        mParentLayout = parentLayout;
    }

    public void setPullToRefreshView(PullToRefreshView pullToRefreshView) {
        mPullToRefreshView = pullToRefreshView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof DragGridBaseAdapter ? (DragGridBaseAdapter) adapter : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mGestureConsumed = false;
                mPressPosition = pointToPosition(x, y);
                if (mAdapter != null && mPressPosition != INVALID_POSITION) {
                    // A drag can only start through this post. That is why startDrag, dragTo and
                    // stopDrag use mAdapter without a null check.
                    postDelayed(mStartDragRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging()) {
                    dragTo(x, y);
                    return true;
                }
                if (mGestureConsumed) {
                    return true;
                }
                // Moving past the slop makes this a scroll or a pull rather than a long press.
                if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
                    removeCallbacks(mStartDragRunnable);
                }
                // dy is measured from the down point, so a slow pull still counts in full.
                if (slideIfPulled(y - mDownY)) {
                    mGestureConsumed = true;
                    // From here on the grid neither scrolls nor clicks, and later moves of this
                    // gesture are consumed above.
                    cancelSuperGesture(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mStartDragRunnable);
                if (isDragging()) {
                    stopDrag();
                    cancelSuperGesture(ev);
                    return true;
                }
                if (mGestureConsumed) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * An upward pull of a quarter of the top height expands the grid; a downward one with the
     * grid scrolled to its top collapses it.
     */
    private boolean slideIfPulled(int dy) {
        // Example: slop 16 and top height 400 → max(32, 100) = 100 px. With a top height of 0 the
        // threshold falls back to 32.
        int threshold = Math.max(mTouchSlop * 2, mTopHeight / 4);
        if (!mExpanded && dy < -threshold) {
            setExpanded(true);
            return true;
        }
        if (mExpanded && dy > threshold && isAtTop()) {
            setExpanded(false);
            return true;
        }
        return false;
    }

    private boolean isAtTop() {
        // An empty grid counts as at the top. Otherwise the first row must not sit above the top
        // padding.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private void setExpanded(boolean expanded) {
        mExpanded = expanded;
        if (mAdapter != null) {
            mAdapter.adjustAdpaterDatas(expanded);
        }
        // Runs before the layout check, so the pull-to-refresh state follows even without a parent
        // layout.
        updatePullToRefresh();
        if (mParentLayout == null || !(mParentLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        // A negative top margin both lifts the layout and, as it fills its parent, lengthens it.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mParentLayout.getLayoutParams();
        // Starts from the current margin, so a reversal mid-slide carries on from where the layout
        // is. A top height of 300 slides the layout to -300.
        ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, expanded ? -mTopHeight : 0);
        animator.setDuration(SLIDE_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.topMargin = (Integer) animation.getAnimatedValue();
                mParentLayout.setLayoutParams(params);
            }
        });
        animator.start();
    }

    private void updatePullToRefresh() {
        if (mPullToRefreshView != null) {
            mPullToRefreshView.setNotInterceptEvent(mExpanded || isDragging());
        }
    }

    private boolean isDragging() {
        return mDragPosition != INVALID_POSITION;
    }

    private void startDrag(int position) {
        View cell = getChildAt(position - getFirstVisiblePosition());
        // The cell is null once its row has scrolled off. A zero-size cell would make createBitmap
        // throw.
        if (cell == null || cell.getWidth() == 0 || cell.getHeight() == 0) {
            return;
        }
        mDragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(mDragBitmap));
        // These offsets keep the copy under the finger at the point that was pressed.
        mDragOffsetX = mDownX - cell.getLeft();
        mDragOffsetY = mDownY - cell.getTop();
        mLastX = mDownX;
        mLastY = mDownY;
        // Set before updatePullToRefresh so that isDragging() is already true there.
        mDragPosition = position;
        if (getParent() != null) {
            // Keeps scrolling parents from taking the gesture while the drag runs.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        updatePullToRefresh();
        Util.shakeMeOnce();
        mAdapter.setHideItem(position);
    }

    private void dragTo(int x, int y) {
        mLastX = x;
        mLastY = y;
        int target = pointToPosition(x, y);
        // Gaps between cells give INVALID_POSITION and leave the order as it is.
        if (target != INVALID_POSITION && target != mDragPosition) {
            mAdapter.reorderItems(mDragPosition, target);
            mDragPosition = target;
            // The empty cell follows the menu to its new place.
            mAdapter.setHideItem(target);
        }
        invalidate();
    }

    private void stopDrag() {
        // Cleared first, so updatePullToRefresh lets the pull-to-refresh view intercept again
        // unless the grid is expanded.
        mDragPosition = INVALID_POSITION;
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        updatePullToRefresh();
        mAdapter.setHideItem(INVALID_POSITION);
        invalidate();
    }

    /** Ends the press GridView still holds, so the gesture neither clicks nor scrolls. */
    private void cancelSuperGesture(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the copy lies above them.
        if (isDragging() && mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mLastX - mDragOffsetX, mLastY - mDragOffsetY, mDragPaint);
        }
    }
}
