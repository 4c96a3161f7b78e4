/*
 * Vertical container that places a header part above a content view and a footer part below it,
 * and turns vertical drags at the content's edge into pull-to-refresh and pull-to-load gestures.
 * onInterceptTouchEvent takes over a drag once isRefreshViewScroll finds the content at its top or
 * bottom edge. onTouchEvent then passes the drag through assertAction into a state machine for
 * each part. Every visible move is made by changing the header's top margin, which slides the
 * whole column. Subclasses supply the parts: the header is added in the constructor, and the
 * footer and the content check in onFinishInflate. The app must call onHeaderRefreshComplete or
 * onFooterLoadComplete to end a refresh.
 */
package com.unicom.zing.qrgo.widget.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.Util;

/**
 * 下拉刷新组合控件
 */
public abstract class PullToRefreshView extends LinearLayout {
    private static final String TAG = PullToRefreshView.class.getSimpleName();
    /**
     * Header part from provideHeader; its total and valid heights decide every margin the view
     * applies, including while pulling up.
     */
    private PullToRefreshViewPart mViewHeader;
    private PullToRefreshViewPart mViewFooter;
    /**
     * Root view of the header part; its top margin is the single value changed to slide the
     * header, content and footer together.
     */
    private View mHeader;
    /**
     * Footer root view, added as the last child only when canPullUp is true at inflation.
     */
    private View mFooter;
    // need call functor
    private boolean needHeader = false;
    private boolean needFooter = false;
    /**
     * Checked only in onInterceptTouchEvent; canPullUp also decides in onFinishInflate whether a
     * footer is added at all.
     */
    private boolean canPullDown = true;
    private boolean canPullUp = true;

    /**
     * Raw screen coordinates stored on ACTION_DOWN; moves are measured from here, so each delta is
     * the total travel since the finger went down, not a per-event step.
     */
    private int mLastMotionX;
    private int mLastMotionY;

    //事件不拦截标识
    private boolean mNotInterceptEvent = false;
    /**
     * Exactly one of these three is set from the child at index 1, and it decides how
     * isRefreshViewScroll tests for the content's edge.
     */
    private AdapterView<?> mAdapterView;
    private ScrollView mScrollView;
    private LinearLayout mLinearLayout;
    /**
     * These two values are both mPullState directions and the idle states of the header
     * (PULL_DOWN_STATE) and footer (PULL_UP_STATE); the constants 2 to 4 below are the active
     * states shared by both parts.
     */
    private static final int PULL_DOWN_STATE = 1;
    private static final int PULL_UP_STATE = 0;
    /**
     * 当前下拉刷新控件 手势状态
     */
    private int mPullState;
    /**
     * Header 状态
     */
    private int mHeaderState = PULL_DOWN_STATE;
    /**
     * Footer 状态
     */
    private int mFooterState = PULL_UP_STATE;
    /**
     * 普通状态
     */
    private static final int PULL_TO_REFRESH = 2;
    /**
     * 可以释放状态
     */
    private static final int RELEASE_TO_REFRESH = 3;
    /**
     * 正在刷新状态
     */
    private static final int REFRESHING = 4;

    public PullToRefreshView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * init
     */
    private void init() {
        // Children stack as header, content, footer, so a change to the header's margin pushes
        // everything below it down or up.
        setOrientation(LinearLayout.VERTICAL);
        // Add Header view.
        addHeaderView();
        // Disable the children's focus
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Runs from the constructor, before subclass field initialisers, so provideHeader sees those
     * fields unset; the header becomes child 0, ahead of the views inflated from XML.
     */
    private void addHeaderView() {
        mViewHeader = provideHeader();
        mHeader = mViewHeader.initPart();
        addView(mHeader, mViewHeader.getTotalLayoutParams());
    }

    /**
     * Appended after the XML children so the footer is the last child; it is skipped when
     * canPullUp is false at this moment.
     */
    private void addFooterView() {
        if (canPullUp) {
            mViewFooter = provideFooter();
            mFooter = mViewFooter.initPart();
            addView(mFooter, mViewFooter.getTotalLayoutParams());
        }
    }

    @Override
    protected void onFinishInflate() {
        // XML children exist only once inflation has finished, so the footer and the content check
        // wait for this callback rather than running in the constructor.
        super.onFinishInflate();
        addFooterView();
        initContentAdapterView();
    }

    private void initContentAdapterView() {
        // 空的TouchListener
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false consumes nothing, so onTouchEvent still receives the events.
                return false;
            }
        });
        // Three children means header, XML content and footer; if the footer was skipped, the XML
        // must provide two children to pass.
        int childcouont = getChildCount();
        if (childcouont < 3)
            throw new IllegalArgumentException(
                    "This layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        // Index 1 is the first XML child, because the header occupies index 0.
        View view = getChildAt(1);

        // If this is a AdapterView ,get it
        if (view instanceof AdapterView) {
            mAdapterView = (AdapterView<?>) view;

        }
        if (view instanceof ScrollView) {
            mScrollView = (ScrollView) view;
        }
        if (view instanceof LinearLayout) {
            mLinearLayout = (LinearLayout) view;
        }

        // If didn't find a AdapterView ,throw a exception
        if (null == mAdapterView && null == mScrollView && null == mLinearLayout) {
            // Any other content type is rejected because isRefreshViewScroll has no edge test for
            // it.
            throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With interception disabled, children receive every event and no drag is ever taken over.
        if (mNotInterceptEvent) {
            return false;
        }
        // Screen-relative positions, compared with the values stored on ACTION_DOWN.
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();
        final int action = ev.getAction();
        boolean intercepted = false;
        int deltaX = 0;
        int deltaY = 0;

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            Util.i("---------刷新onInterceptTouchEvent down---------");
            mLastMotionX = x;
            mLastMotionY = y;
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            deltaX = x - mLastMotionX;
            deltaY = y - mLastMotionY;
            Util.i("---------刷新onInterceptTouchEvent move--------");
            Util.i("deltaX:" + deltaX + "\ndeltaY:" + deltaY);
            // Takes over only when the drag direction is enabled, the content sits at the matching
            // edge, and the vertical travel exceeds 20 px and is larger than the horizontal
            // travel. For example, a finger down at y=500 and now at y=530 with 5 px sideways
            // gives deltaY 30, which is intercepted if the list is at its top. isRefreshViewScroll
            // runs only after the direction check passes, and it records mPullState for
            // onTouchEvent.
            if ((deltaY > 0 && canPullDown || deltaY < 0 && canPullUp) && isRefreshViewScroll(deltaY)
                    && Math.abs(deltaY) > 20.0f && Math.abs(deltaY) > Math.abs(deltaX)) {
                intercepted = true;
                LogUtil.i(TAG, "刷新拦截了！！！！");
            } else {
                intercepted = false;
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            intercepted = false;
            Util.i("----------刷新onInterceptTouchEvent up----------");
            break;
        }
        default:
            break;
        }

        return intercepted;
    }

    /**
     * 是否应该到了父View,即PullToRefreshView滑动
     *
     * @param deltaY
     *            , deltaY > 0 是向下运动,< 0是向上运动
     */
    private boolean isRefreshViewScroll(int deltaY) {
        // 正在刷新状态，不处理滑动
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
            // No drag is taken over while either part is refreshing, so the margin set for
            // REFRESHING is not moved by a new drag.
            return false;
        }

        // Every true return also sets mPullState to the drag direction; a deltaY of 0 returns
        // false in every branch.
        if (null != mAdapterView) {
            if (deltaY > 0) {
                View child = mAdapterView.getChildAt(0);
                // An empty list counts as being at the top edge (and, below, at the bottom edge).
                if (child == null) {
                    // mAdapterView中没有数据
                    mPullState = PULL_DOWN_STATE;
                    return true;
                }
                if (mAdapterView.getFirstVisiblePosition() == 0 && child.getTop() == 0) {
                    mPullState = PULL_DOWN_STATE;
                    return true;
                }
                int top = child.getTop();
                int padding = mAdapterView.getPaddingTop();
                // Allows up to 8 px between the first item and the list's top padding; for
                // example, paddingTop 10 with the first item's top at 16 still counts as the top.
                if (mAdapterView.getFirstVisiblePosition() == 0 && Math.abs(top - padding) <= 8) {
                    mPullState = PULL_DOWN_STATE;
                    return true;
                }
            } else if (deltaY < 0) {
                View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
                if (lastChild == null) {
                    // mAdapterView中没有数据
                    mPullState = PULL_UP_STATE;
                    return true;
                }
                // At the bottom when the adapter's final item is visible and its bottom edge lies
                // within this container's height.
                if (lastChild.getBottom() <= getHeight() && mAdapterView.getLastVisiblePosition() == mAdapterView
                        .getCount() - 1) {
                    mPullState = PULL_UP_STATE;
                    return true;
                }
            }
        }
        if (null != mScrollView) {
            // 判断是否滚动到顶部
            View child = mScrollView.getChildAt(0);

            if (deltaY > 0 && mScrollView.getScrollY() == 0) {
                mPullState = PULL_DOWN_STATE;
                return true;
            } else if (deltaY < 0 && child.getMeasuredHeight() <= getHeight() + mScrollView.getScrollY()) {
                mPullState = PULL_UP_STATE;
                return true;
            }
        }
        if (null != mLinearLayout) {

            // A plain LinearLayout has no scroll position, so any nonzero drag counts as reaching
            // an edge.
            if (deltaY > 0) {
                mPullState = PULL_DOWN_STATE;
                return true;
            } else if (deltaY < 0) {

                mPullState = PULL_UP_STATE;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mNotInterceptEvent) {
            return false;
        }
        // Returns false in every case; only part states and margins change here.
        boolean intercept = false;
        // Only the vertical position is used; as in interception, the delta is the total travel
        // since the last ACTION_DOWN.
        int y = (int) event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionY = y;
            intercept = false;
            break;
        case MotionEvent.ACTION_MOVE:
            int deltaY = y - mLastMotionY;
            // Moves only adjust margins and part states; nothing is committed until the finger
            // lifts.
            assertAction(deltaY);
            intercept = false;
            break;
        // Cancel is treated like a release, so a cancelled gesture that went past the threshold
        // still starts a refresh.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:

            if (mPullState == PULL_DOWN_STATE) {
                // Past the valid height the header locks into REFRESHING and fires the listener;
                // short of it the header snaps back to idle and hides.
                if (mHeaderState == RELEASE_TO_REFRESH) {
                    mHeaderState = REFRESHING;
                    updateHeadViewByState();
                } else if (mHeaderState == PULL_TO_REFRESH) {
                    mHeaderState = PULL_DOWN_STATE;
                    updateHeadViewByState();
                }
            } else if (mPullState == PULL_UP_STATE) {
                if (mFooterState == RELEASE_TO_REFRESH) {
                    mFooterState = REFRESHING;
                    updateFooterViewByState();
                } else if (mFooterState == PULL_TO_REFRESH) {
                    mFooterState = PULL_UP_STATE;
                    updateFooterViewByState();
                }
            }
            break;
        }
        return intercept;
    }

    private void assertAction(int deltaY) {
        // Acts only if the matching listener was registered and the direction stored by the last
        // edge check matches; the edge is then re-checked for the current delta, which can also
        // update mPullState.
        if (needHeader && mPullState == PULL_DOWN_STATE && isRefreshViewScroll(deltaY)) {

            assertPullDownAction(deltaY);
        } else if (needFooter && mPullState == PULL_UP_STATE && isRefreshViewScroll(deltaY)) {
            assertPullUpAction(deltaY);
        }
    }

    private void assertPullUpAction(int deltaY) {
        // 计算margin-top位移
        int topDisplacement = getTopDisplacementOnPullUp(deltaY);
        // PULL_UP_STATE is the footer's idle value; the first upward move only switches to
        // PULL_TO_REFRESH, and the margin follows from the next move.
        switch (mFooterState) {
        case PULL_UP_STATE:
            if (deltaY < 0) {
                mFooterState = PULL_TO_REFRESH;
                updateFooterViewByState();
            }
            break;
        case PULL_TO_REFRESH:
            // 这里是重点，上拉按照deltaY位移
            topMargin(topDisplacement - mViewHeader.getTotalHeight());
            if (-topDisplacement > mViewFooter.getValidHeight()) {
                mFooterState = RELEASE_TO_REFRESH;
                updateFooterViewByState();
            }
            break;
        case RELEASE_TO_REFRESH:
            // 这里是重点，及时此刻已经超出有效高度，但手指停留在屏幕上，视觉上还是会上拉，按照deltaY位移
            topMargin(topDisplacement - mViewHeader.getTotalHeight());
            if (-topDisplacement < mViewFooter.getValidHeight()) {
                mFooterState = PULL_TO_REFRESH;// 向下位移 空间不够时 切换为PULL_TO_REFRESH
            } else if (deltaY >= 0) {
                mFooterState = PULL_UP_STATE;// 无向上位移 切换为正常箭头状态
            }
            updateFooterViewByState();
            break;
        }
    }

    private void assertPullDownAction(int deltaY) {
        // 计算margin-top位移
        int topDisplacement = getTopDisplacementOnPullDown(deltaY);
        switch (mHeaderState) {
        // PULL_DOWN_STATE is the header's idle value; the first downward move only switches state,
        // and the margin is applied from the next move.
        case PULL_DOWN_STATE:
            if (deltaY > 0) {
                mHeaderState = PULL_TO_REFRESH;
                updateHeadViewByState();
            }
            break;
        case PULL_TO_REFRESH:
            // 这里是重点，下拉按照deltaY位移
            topMargin(topDisplacement - mViewHeader.getTotalHeight());
            // Crossing the valid height arms the refresh; releasing now triggers it in
            // onTouchEvent.
            if (topDisplacement > mViewHeader.getValidHeight()) {
                mHeaderState = RELEASE_TO_REFRESH;
                updateHeadViewByState();
            }
            break;
        case RELEASE_TO_REFRESH:
            // 按照deltaY位移，低于有效高度时切回PULL_TO_REFRESH
            topMargin(topDisplacement - mViewHeader.getTotalHeight());
            // Dropping back below the valid height disarms it; the part hook runs on every move
            // here, but PullToRefreshViewPart fires it only on a real change.
            if (topDisplacement < mViewHeader.getValidHeight()) {
                mHeaderState = PULL_TO_REFRESH;
            } else if (deltaY <= 0) { // 被动向上位移
                mHeaderState = PULL_DOWN_STATE;
            }
            updateHeadViewByState();
            break;
        }

    }

    /**
     * Mirrors the pull-down calculation with negative values: with valid height 40 and damping
     * 0.5, deltaY -100 gives -40 + (-60 × 0.5) = -70, while -30 stays -30 and any positive delta
     * becomes 0.
     */
    private int getTopDisplacementOnPullUp(int deltaY) {
        // margin-top位移计算
        int validPartHeight = -mViewFooter.getValidHeight();
        // deltaY为正数时取0
        deltaY = deltaY > 0 ? 0 : deltaY;

        if (deltaY < validPartHeight) { // 超过有效区域，则推出有效区域的位移*rate
            return (int) Math.round(validPartHeight + (deltaY - validPartHeight) * mViewFooter.getDampingRate());
        }

        return deltaY;
    }

    /**
     * Travel up to the valid height passes through one to one, and only the excess is scaled by
     * the damping rate. With ReverseViewHeader's rate 1, damping 0.1 and a 100 px header, deltaY
     * 150 gives 100 + 50 × 0.1 = 105, 60 stays 60, and negative deltas give 0.
     */
    private int getTopDisplacementOnPullDown(int deltaY) {
        // margin-top位移计算
        int validPartHeight = mViewHeader.getValidHeight();
        // deltaY为负数时
        deltaY = deltaY < 0 ? 0 : deltaY;
        if (deltaY > validPartHeight) { // 超过有效区域，则推出有效区域的位移*rate
            // Math.round of a double yields a long, hence the cast back to int.
            return (int) Math.round(validPartHeight + (deltaY - validPartHeight) * mViewHeader.getDampingRate());
        }

        return deltaY;
    }

    /**
     * Update Header view state
     */

    public void updateHeadViewByState() {

        // Maps mHeaderState to a margin and a part hook; the two middle states leave the margin to
        // the drag code.
        switch (mHeaderState) {
        case PULL_DOWN_STATE:
            topMargin(-mViewHeader.getTotalHeight());
            mViewHeader.done();
            Util.i("header done");
            break;
        case PULL_TO_REFRESH:
            mViewHeader.starting();
            Util.i("header starting");
            break;
        case RELEASE_TO_REFRESH:
            mViewHeader.ready();
            Util.i("header ready");
            break;
        case REFRESHING:
            // Keeps only the valid part showing while refreshing: a 100 px header with valid rate
            // 0.5 gives margin -50, and ReverseViewHeader's rate 1 gives 0, so its whole header
            // stays visible.
            int marginTop = -mViewHeader.getTotalHeight() + mViewHeader.getValidHeight();
            topMargin(marginTop);
            mViewHeader.doing();
            // The listener fires each time this method runs in REFRESHING, which is how a release
            // in onTouchEvent starts the work.
            if (mOnHeaderRefreshListener != null) {
                mOnHeaderRefreshListener.onHeaderRefresh(PullToRefreshView.this);
            }
            Util.i("header doing");
            break;
        }
        invalidate();
    }

    /**
     * Update Footer view state
     */
    public void updateFooterViewByState() {

        switch (mFooterState) {
        case PULL_UP_STATE:
            // Returning the header margin to minus the header height also hides the footer again.
            topMargin(-mViewHeader.getTotalHeight());
            mViewFooter.done();
            break;
        case PULL_TO_REFRESH:
            mViewFooter.starting();
            break;
        case RELEASE_TO_REFRESH:
            mViewFooter.ready();
            break;
        case REFRESHING:
            // Shifts the column up by the footer's valid height beyond the hidden-header position,
            // keeping that part of the footer on screen while loading.
            int marginTop = -mViewHeader.getTotalHeight() - mViewFooter.getValidHeight();
            topMargin(marginTop);
            mViewFooter.doing();
            if (mOnFooterLoadListener != null) {
                mOnFooterLoadListener.onFooterLoad(PullToRefreshView.this);
            }
            break;
        }

        invalidate();
    }

    /**
     * 设置Header和Footer 不同效果的View,通过此方法设置
     */
    protected abstract PullToRefreshViewPart provideHeader();

    protected abstract PullToRefreshViewPart provideFooter();

    /**
     * 设置Header top布局，自动隐藏
     *
     */

    private void topMargin(int topMargin) {
        if (null != mHeader) {
            // These LinearLayout params hold the single offset that moves all children;
            // setLayoutParams requests a new layout so the change shows.
            LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
            params.topMargin = topMargin;
            mHeader.setLayoutParams(params);
            invalidate();
        }
    }

    /**
     * <p>
     * This method should be called by application when the work have done.
     * </p>
     */
    public void onHeaderRefreshComplete() {
        // Resets the header to idle, which hides it and lets the part run onDone; this is needed
        // before another pull can be taken over, since isRefreshViewScroll refuses drags while
        // REFRESHING.
        mHeaderState = PULL_DOWN_STATE;
        updateHeadViewByState();
    }

    public void onFooterLoadComplete() {
        // Returns the footer to idle, restoring the hidden-header margin so the footer leaves the
        // screen.
        mFooterState = PULL_UP_STATE;
        updateFooterViewByState();
    }

    /**
     * init Functor
     */
    OnHeaderRefreshListener mOnHeaderRefreshListener;
    OnFooterLoadListener mOnFooterLoadListener;

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        // Registering a listener, even a null one, enables the matching drag; with null,
        // REFRESHING simply skips the callback.
        needHeader = true;
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener footerLoadListener) {
        needFooter = true;
        mOnFooterLoadListener = footerLoadListener;
    }

    public void setCanPullDown(Boolean tag) {
        canPullDown = tag;
    }

    /**
     * Disabling after inflation stops upward intercepts but keeps any footer that onFinishInflate
     * already added.
     */
    public void setCanPullUp(Boolean tag) {
        canPullUp = tag;
    }

    /**
     * 设置该组合控件 不拦截与 不消费 点击事件
     */
    public void setNotInterceptEvent(boolean notInterceptEvent) {
        // When true, both touch handlers return false at once, so children keep every event.
        this.mNotInterceptEvent = notInterceptEvent;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(PullToRefreshView view);
    }

    public int getHeaderState() {
        // Raw state value: 1 idle, 2 pulling, 3 armed, 4 refreshing.
        return mHeaderState;
    }
}
