package com.unicom.zing.qrgo.library.quickreturn.listeners;

import android.view.View;
import android.widget.AbsListView;

import com.unicom.zing.qrgo.library.quickreturn.enums.QuickReturnViewType;

/**
 * Scroll listener that slides a header view out of sight while the list scrolls up and brings it
 * back as soon as the list scrolls down. The header moves between 0 and minHeaderTranslation (a
 * negative offset); a snappable header ends every fling fully shown or fully hidden.
 */
public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

    private static final long SNAP_DURATION_MS = 100;

    private final QuickReturnViewType mQuickReturnViewType;
    private final View mHeader;
    private final int mMinHeaderTranslation;
    private final boolean mIsSnappable;

    /**
     * -1 means no scroll has been seen yet. The first onScroll call only records a baseline and
     * leaves the header where it is.
     */
    private int mPrevFirstVisibleItem = -1;
    private int mPrevTop;
    /**
     * The header's running offset, always kept between mMinHeaderTranslation and 0. It starts at
     * 0, which is fully shown.
     */
    private int mHeaderDiffTotal;

    private QuickReturnListViewOnScrollListener(Builder builder) {
        mQuickReturnViewType = builder.mQuickReturnViewType;
        mHeader = builder.mHeader;
        mMinHeaderTranslation = builder.mMinHeaderTranslation;
        mIsSnappable = builder.mIsSnappable;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The header snaps only once the list comes to rest. While the list is dragged or flung,
        // onScroll moves it.
        if (scrollState != SCROLL_STATE_IDLE || !mIsSnappable || !hasHeader()) {
            return;
        }
        // Ends half way or more out: hide fully; otherwise show fully.
        mHeaderDiffTotal = mHeaderDiffTotal <= mMinHeaderTranslation / 2 ? mMinHeaderTranslation : 0;
        // The snapped value is stored back so that the next drag starts from where the header
        // comes to rest.
        mHeader.animate().translationY(mHeaderDiffTotal).setDuration(SNAP_DURATION_MS);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list has no row to measure, so the previous baseline is kept.
        if (view.getChildCount() == 0) {
            return;
        }
        int diff = 0;
        if (mPrevFirstVisibleItem >= 0) {
            // Follows the row that was on top last time; if it scrolled out of sight the move was
            // at least a header's height.
            int index = mPrevFirstVisibleItem - firstVisibleItem;
            if (index >= 0 && index < view.getChildCount()) {
                diff = view.getChildAt(index).getTop() - mPrevTop;
            } else {
                // With mMinHeaderTranslation -120, skipping past the old top row gives -120, which
                // alone takes the header from 0 to fully hidden. Skipping back gives +120.
                diff = index < 0 ? mMinHeaderTranslation : -mMinHeaderTranslation;
            }
        }
        mPrevFirstVisibleItem = firstVisibleItem;
        // This is the baseline for the next call, compared by position with whichever row was
        // first now.
        mPrevTop = view.getChildAt(0).getTop();

        if (diff != 0 && hasHeader()) {
            // With a minimum of -120, a total of -100 plus a diff of -50 is held at -120. Adding
            // +300 to it gives 0.
            mHeaderDiffTotal = Math.max(mMinHeaderTranslation, Math.min(0, mHeaderDiffTotal + diff));
            mHeader.setTranslationY(mHeaderDiffTotal);
        }
    }

    private boolean hasHeader() {
        // A listener of type FOOTER never moves the view, even when one is set.
        return mHeader != null && mQuickReturnViewType != QuickReturnViewType.FOOTER;
    }

    public static class Builder {
        private final QuickReturnViewType mQuickReturnViewType;
        private View mHeader;
        private int mMinHeaderTranslation;
        private boolean mIsSnappable;

        public Builder(QuickReturnViewType quickReturnViewType) {
            mQuickReturnViewType = quickReturnViewType;
        }

        public Builder header(View header) {
            mHeader = header;
            return this;
        }

        /**
         * If this is left at 0, both clamp bounds are 0 and the header never moves.
         */
        public Builder minHeaderTranslation(int minHeaderTranslation) {
            mMinHeaderTranslation = minHeaderTranslation;
            return this;
        }

        public Builder isSnappable(boolean isSnappable) {
            mIsSnappable = isSnappable;
            return this;
        }

        public QuickReturnListViewOnScrollListener build() {
            return new QuickReturnListViewOnScrollListener(this);
        }
    }
}
