/*
 * Extends a ListView with a pull-down header that triggers a refresh and a footer that triggers
 * loading more. The header is hidden by a negative top padding equal to its measured height, and
 * touches that begin with the header row visible move it through NORMAL, PULL_TO_REFRESH,
 * RELESE_CAN_REFRESH and REFRESHING; entering REFRESHING calls onRefresh. The view is its own
 * scroll listener: onScroll caches positions, and onScrollStateChanged shows the footer at the
 * list end and calls onLoad when scrolling stops there. refreshComplete and loadComplete end each
 * cycle and allow the next one.
 */
package com.unicom.zing.qrgo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.util.Util;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener{

    public static final String TAG = "PullRefreshListView";

    public Context context;

    //which are used to record the first and last visible item in the current screen
    private int firstVisibleItem;
    /**
     * Holds one past the last visible position (first + visible count), so it equals
     * totalItemCount exactly when the list end is on screen; e.g. first 5 with 7 visible and 12 in
     * total gives 12 == 12.
     */
    private int lastVisibleItem;

    private int totalItemCount;

    //用于记录是否在ListView的最顶端
    public boolean isOnTop = false;

    //用于记录是否到了ListView的末尾
    public boolean isEnd = false;

    //用于记录是否正在加载更多
    public boolean isLoad = false;

    //记录起始的Y坐标
    public float startY = 0;

    //坐标随滑动变化而变化
    public float endY = 0;

    //是否能加载
    public boolean isAbleLoad = false;

    //是否加载更多？
    public int loadMore = 0;

    /**
     * Only logged in onMove; the footer logic reads the scrollState parameter directly.
     */
    private int scrollState;

    public static final int NORMAL = 0;

    public static final int PULL_TO_REFRESH = 1;

    public static final int RELESE_CAN_REFRESH = 2;

    public static final int REFRESHING = 3;

    //所处状态序号
    public int state = NORMAL;

    // 加载更多监听器
    public OnLoadMoreListener onLoadMoreListener;

    // 刷新监听器
    public OnRefreshListener onRefreshListener;

    /**
     * Footer-side codes, kept apart from the header codes 0–3; loadComplete stores
     * PULL_UP_LOAD_MORE in loadMore.
     */
    public static final int PULL_UP_LOAD_MORE = 10;

    public static final int RELEASE_TO_LOAD_MORE = 11;

    public static final int LOADING = 12;

    public LinearLayout header;

    public LinearLayout foot;

    public ImageView imgArrow;

    public ImageView imgHead;

    public ProgressBar loadingBar;

    public ImageView footArrow;

    public ImageView footLoadingHint;

    public RelativeLayout footLay;

    /**
     * Measured once in initView; it gives both the hidden offset (-headHeight) and the pull
     * threshold of half this height.
     */
    public int headHeight;

    public int footHeight;

    // 刷新监听器接口
    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    // 加载更多监听器接口
    public interface OnLoadMoreListener {
        void onLoad();
    }

    public PullRefreshListView(Context context) {
        super(context);
        initView(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Both layouts are inflated with no parent, so measureView finds no layout params and measures
     * the header with a default. This must happen before topPadding, because hiding the header
     * needs headHeight.
     */
    private void initView(Context context) {
        this.context = context;
        final LayoutInflater inflater = LayoutInflater.from(context);

        // 下拉头控件
        header = (LinearLayout) inflater.inflate(R.layout.item_pulldown_head, null);

        // 加载更多控件
        foot = (LinearLayout) inflater.inflate(R.layout.item_foot_getmore, null);


        // 初始化控件
        imgHead = (ImageView)header.findViewById(R.id.img_pull_head);
        imgArrow = (ImageView)header.findViewById(R.id.img_pull_arrow);
        loadingBar = (ProgressBar)foot.findViewById(R.id.pull_load_bar);
        footArrow = (ImageView)foot.findViewById(R.id.pull_up_arrow);
        footLoadingHint = (ImageView)foot.findViewById(R.id.img_pull_up_hint);
        footLay = (RelativeLayout)foot.findViewById(R.id.lay_foot);


        // 刷新检测
        measureView(header);
        headHeight = header.getMeasuredHeight();

        topPadding(-headHeight);
        header.setClickable( false );
        foot.setClickable( false );
        // The footer content starts GONE, so it takes no room until the list end is reached.
        footLay.setVisibility(GONE);

        this.addHeaderView(header);
        this.addFooterView(foot);
        setOnScrollListener(this);
    }

    /**
     * 用于计算这个View的高度和宽度
     */
    private void measureView(LinearLayout view) {
        // Measures only when the view has no LayoutParams; otherwise nothing is measured here and
        // getMeasuredHeight keeps whatever value it already has.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        //只有当view的LayoutParams为空的时候，才为该view设置一个默认的layoutParams并测量
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            //p.width：这个view的宽度，该view的布局里要求的，
            //width宽度并不是指view真正的宽度，而是根据width和parentWidthMeasureSpec及个view自身的特性算出来的宽度
            //ViewGroup.getChildMeasureSpec()代表距离左右边距0
            int width = getChildMeasureSpec(0, 0, p.width);
            int height;
            //temHeight代表该view的布局里要求的高度，若大于0，则设置成 makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY)
            int tempHeight = p.height;
            // The params just created are WRAP_CONTENT, which is negative, so the UNSPECIFIED
            // branch is the one taken and the view measures to its content height.
            if (tempHeight > 0) {
                //当height的值大于0时，该view对应布局文件中的android:height的值
                //MeasureSpec.EXACTLY代表完全符合
                height = MeasureSpec.makeMeasureSpec(tempHeight,
                        MeasureSpec.EXACTLY);
            } else {
                //否则设置成0，并且测量
                //MeasureSpec.UNSPECIFIED此模式说明父控件没有给自控件任何限制，可以讲子控件设置为任意大小
                height = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
            }
            //measure是View类的测量方法，它通过接受widthMeasureSpec和heightMeasureSpec，来计算组件的宽度和高度
            view.measure(width, height);
        }
    }

    /**
     * A negative top padding pushes the header content up by that many pixels: -headHeight hides
     * it fully, and 0 shows it whole.
     */
    private void topPadding(int topPadding) {
        header.setPadding(header.getPaddingLeft(), topPadding,
                header.getPaddingRight(), header.getPaddingBottom());
        header.invalidate();
    }

    //要使用onScrollStateChanged()方法，必须先要写一个类继承于OnScrollListener接口，这样的话，onScrollStateChanged()方法必须实现，不然会报错
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        this.scrollState = scrollState;

        // The footer logic runs only in NORMAL, so reaching the end during a pull-down does not
        // start a load.
        if(totalItemCount == lastVisibleItem && state == NORMAL){
            isEnd  = true;
            footLay.setVisibility(VISIBLE);
            footArrow.setVisibility(VISIBLE);
            loadingBar.setVisibility( GONE );

            //当滑到listview的最后一个条目并且手指离开屏幕时
            if(scrollState == SCROLL_STATE_IDLE && !isLoad) {
                footArrow.setVisibility(GONE);
                loadingBar.setVisibility( VISIBLE );
                // isLoad stays true until loadComplete, so further idle events at the end do not
                // call onLoad again.
                isLoad = true;
                //调用加载更多监听
                if (onLoadMoreListener != null) {
                    onLoadMoreListener.onLoad();
                }
            }

            // Keeps the footer in its loading look on every scroll-state change at the end while a
            // load is running.
            if (isLoad) {
                footLoadingHint.setImageDrawable( getResources().getDrawable(R.drawable.up_loading)  );
                footArrow.setVisibility(GONE);
                loadingBar.setVisibility( VISIBLE );
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        this.firstVisibleItem = firstVisibleItem;
        this.totalItemCount = totalItemCount;
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()){

            case MotionEvent.ACTION_DOWN:
                // Position 0 is the header view, so a pull can only begin when the header row is
                // the first visible item; otherwise startY is cleared.
                if(firstVisibleItem==0){
                    //此时是在ListView的最顶端
                    isOnTop  = true;
                    startY = ev.getY();
                } else {
                    isOnTop = false;
                    startY = 0;
                }
                if(isEnd){
                    //此时是在ListView的底部
                    endY = ev.getY();
                }
                break;
            // Releasing past the threshold starts REFRESHING, which calls onRefresh; releasing
            // short of it returns to NORMAL and hides the header again.
            case MotionEvent.ACTION_UP:
                Util.i("I'M UP");
                // 松开时，改为刷新状态
                if(state == RELESE_CAN_REFRESH) {
                    state = REFRESHING;
                    updateHeadViewByState();
                }
                // 未达到刷新距离时松开，恢复普通状态
                else if (state == PULL_TO_REFRESH) {
                    state = NORMAL;
                    updateHeadViewByState();
                    isOnTop = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                onMove(ev);
                break;
            // A cancel is handled like a release, so a cancelled pull past the threshold still
            // starts a refresh.
            case MotionEvent.ACTION_CANCEL:
                // 松开时，改为刷新状态
                if(state == RELESE_CAN_REFRESH) {
                    state = REFRESHING;
                    updateHeadViewByState();
                }
                // 未达到刷新距离时松开，恢复普通状态
                else if (state == PULL_TO_REFRESH) {
                    state = NORMAL;
                    updateHeadViewByState();
                    isOnTop = false;
                }
        }
        // The event always reaches ListView too, so normal scrolling continues during a pull.
        return super.onTouchEvent(ev);
    }

    //根据当前的状态，执行相应变换
    public void updateHeadViewByState() {
        // Applies the look for the current state and invalidates, without changing the state
        // itself. Because onRefresh is called in the REFRESHING case, each call made in that state
        // fires the listener once.
        Util.i(state+"");
        switch (state){
            //当这个控件刚处于普通滑动阶段
            case NORMAL:
                imgArrow.clearAnimation();
                topPadding(-headHeight);
                break;
            case PULL_TO_REFRESH:
                imgArrow.setVisibility(VISIBLE);
                imgHead.setImageDrawable(getResources().getDrawable(R.drawable.img_pulling));
                break;
            case RELESE_CAN_REFRESH:
                imgArrow.setVisibility(VISIBLE);
                imgHead.setImageDrawable(getResources().getDrawable(R.drawable.img_release));
                Util.rotateAnim(context,0,180,500,true,imgArrow);
                break;
            case REFRESHING:
                // While refreshing, 19% of the header stays visible, since the top padding is
                // -0.81 of its height.
                int space= (int) (0.81*headHeight);
                // With headHeight 200, space is 162 and the top padding becomes -162.
                topPadding(-space);
                imgArrow.clearAnimation();
                imgArrow.setVisibility(GONE);
                imgHead.setImageDrawable(getResources().getDrawable(R.drawable.img_refresh));
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
                break;

        }
        invalidate();
    }

    //手指滑动事件
    private void onMove(MotionEvent ev) {

        Util.i( "$$"+scrollState );
        // A pull is tracked only when the gesture began at the top or isOnTop is still set from an
        // earlier pull.
        if(isOnTop) {
            //只考虑下拉看到headView的情况
            if(startY ==0) {
                // startY is 0 when the gesture began below the top or after refreshComplete, so
                // the first move at the top becomes the reference point.
                startY = ev.getY();
            }
            //当前的y
            float tempY=ev.getY();
            //移动的距离
            float space=tempY-startY;
            Util.i(space+"-->space--"+headHeight);
            //减去space为了边界数值判定
            int topPadding=(int) space-headHeight;
            // topPadding is halved, so the header follows the finger at half speed. Example with
            // headHeight 200: a 120 px pull gives (120 - 200) / 2 = -40, and since 120 exceeds 100
            // the state becomes RELESE_CAN_REFRESH. REFRESHING has no case, so the header does not
            // move during a refresh.
            switch (state){
                //当这个控件刚处于普通滑动阶段
                case NORMAL:
                    if(space>0){
                        state=PULL_TO_REFRESH;
                        updateHeadViewByState();
                    }
                    break;
                case PULL_TO_REFRESH:
                    topPadding(topPadding/2);
                    if (space>0.5*headHeight){
                        state=RELESE_CAN_REFRESH;
                        updateHeadViewByState();
                    }
                    break;
                case RELESE_CAN_REFRESH:
                    topPadding(topPadding/2);
                    if (space<0.5*headHeight){
                        state=PULL_TO_REFRESH;
                        Util.rotateAnim(context,180,0,500,true,imgArrow);
                        updateHeadViewByState();
                    }else if (space<=0){
                        state=NORMAL;
                        isOnTop=false;
                        updateHeadViewByState();
                    }
                    break;
            }

        }
    }

    // 刷新加载完毕后的操作
    public void refreshComplete() {
        // Call this once the refresh work is done. It clears the gesture and hides the header
        // through NORMAL; until then the state stays REFRESHING and neither onMove nor ACTION_UP
        // changes it.
        startY = 0;
        isOnTop = false;
        state = NORMAL;
        updateHeadViewByState();
    }

    /**
     * Clears isLoad so the next idle scroll at the end can call onLoad again, and hides the footer
     * content.
     */
    public void loadComplete( ) {
        endY  = 0;
        isLoad = false;
        footLay.setVisibility(GONE);
        loadMore = PULL_UP_LOAD_MORE;
    }
}
