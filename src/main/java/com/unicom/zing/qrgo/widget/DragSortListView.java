/*
 * Turns a long press on a row into a drag that reorders the adapter's items. On down a runnable is
 * posted with the long-press timeout; a move past the touch slop, an up or a cancel removes it
 * first. When it runs, startDrag snapshots the row into a bitmap that dispatchDraw paints,
 * translucent, at the finger's height. mDragPosition is the state every method shares:
 * INVALID_POSITION means no drag, otherwise it is the slot the item now sits in. While it is set,
 * moves go to dragTo and never reach the superclass, and up or cancel goes to stopDrag.
 */
package com.unicom.zing.qrgo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import com.unicom.zing.qrgo.adapter.decorate.ShowFloorGoodsAdapter;
import com.unicom.zing.qrgo.util.Util;

/**
 * Slide-to-delete list whose rows can also be reordered: a long press lifts the row, a copy of it
 * follows the finger while its slot stays blank, and every row it passes moves the item one place
 * in the adapter's list; lifting the finger drops it there.
 */
public class DragSortListView extends SlideDeleteListView {

    private static final int DRAG_ALPHA = 180;

    /**
     * How far a move may drift from the down point and still count as a hold; past it the pending
     * long press is removed.
     */
    private final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final Paint mDragPaint = new Paint();
    private ShowFloorGoodsAdapter mAdapter;
    private int mDownX;
    private int mDownY;
    private int mLastY;
    /**
     * Row under the down point, which the runnable reads once the long-press timeout has passed.
     */
    private int mPressPosition = INVALID_POSITION;
    /**
     * Adapter position the lifted item holds now; it changes on every row passed and is
     * INVALID_POSITION whenever no drag runs.
     */
    private int mDragPosition = INVALID_POSITION;
    /**
     * Gap between the row's top and the finger at the press, so the copy stays where it was
     * grabbed instead of jumping its top to the finger.
     */
    private int mDragOffsetY;
    private Bitmap mDragBitmap;

    private final Runnable mStartDragRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag(mPressPosition);
        }
    };

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragPaint.setAlpha(DRAG_ALPHA);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // With any other adapter mAdapter is null, so the down handler never posts the long press;
        // startDrag, dragTo and stopDrag call mAdapter unchecked and rely on that.
        mAdapter = adapter instanceof ShowFloorGoodsAdapter ? (ShowFloorGoodsAdapter) adapter : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                // Off any row this is INVALID_POSITION and no long press is posted.
                mPressPosition = pointToPosition(x, y);
                if (mAdapter != null && mPressPosition != INVALID_POSITION) {
                    postDelayed(mStartDragRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging()) {
                    dragTo(y);
                    // Returning without calling the superclass keeps it from handling moves during
                    // a drag.
                    return true;
                }
                // With a slop of 16 px, a 20 px move cancels the long press and the gesture goes
                // on to the superclass as usual.
                if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
                    removeCallbacks(mStartDragRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mStartDragRunnable);
                if (isDragging()) {
                    stopDrag(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isDragging() {
        return mDragPosition != INVALID_POSITION;
    }

    private void startDrag(int position) {
        // Child index is position minus the first visible position: position 7 with 5 first
        // visible is child 2; if the row has been scrolled away or is unlaid out, no drag starts.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return;
        }
        mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mDragBitmap));
        mDragOffsetY = mDownY - row.getTop();
        mLastY = mDownY;
        // From here isDragging is true, so later moves and the lift are routed to the drag
        // methods.
        mDragPosition = position;
        if (getParent() != null) {
            // Keeps parents from taking over the rest of the gesture once the drag has begun.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        Util.shakeMeOnce();
        mAdapter.copyList();
        mAdapter.showDropItem(false);
        mAdapter.setInvisiblePosition(position);
        mAdapter.notifyDataSetChanged();
    }

    private void dragTo(int y) {
        mLastY = y;
        // Sampling the list's horizontal middle makes only the height decide the row; over a gap
        // no row is found and nothing moves.
        int target = pointToPosition(getWidth() / 2, y);
        if (target != INVALID_POSITION && target != mDragPosition) {
            // The item moves one slot at a time; the target becomes the new drag position, so the
            // next move is compared with it.
            mAdapter.exchangeCopy(mDragPosition, target);
            mAdapter.pastList();
            mAdapter.setInvisiblePosition(target);
            mDragPosition = target;
            mAdapter.notifyDataSetChanged();
        }
        // Near the top or bottom edge the list scrolls on so rows out of sight can be reached.
        int edge = getHeight() / 6;
        // With a height of 1200 px the edge band is 200 px, and each move inside it scrolls 50 px
        // up or down.
        if (y < edge) {
            smoothScrollBy(-edge / 4, 0);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(edge / 4, 0);
        }
        invalidate();
    }

    private void stopDrag(MotionEvent ev) {
        // Cleared first so isDragging turns false and dispatchDraw stops painting the copy.
        mDragPosition = INVALID_POSITION;
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        mAdapter.showDropItem(true);
        mAdapter.setInvisiblePosition(INVALID_POSITION);
        mAdapter.notifyDataSetChanged();
        // The list still holds the press that started the drag; a cancel ends it without a click.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isDragging() && mDragBitmap != null) {
            // Rows span the full width, so the copy is drawn at x 0; with the finger at 500 and an
            // offset of 30 its top sits at 470.
            canvas.drawBitmap(mDragBitmap, 0, mLastY - mDragOffsetY, mDragPaint);
        }
    }
}
