/*
 * Scroll view that watches the touches passing to its children to note where a vertical drag
 * starts, and holds settable head and bottom views. onInterceptTouchEvent records the down
 * position in a static field shared by all instances. On each move it computes the drag distance,
 * and it routes cancel and up to their handlers. It always returns false, so the children keep
 * every touch.
 */
package com.unicom.zing.qrgo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滑动刷新控件
 * */
public class ScrollRefreshLayout extends ScrollView{
    /** ACTIVATE_DISTANCE 头部或尾部区域坐标激活滑动刷新操作的最小距离*/
    private final static int ACTIVATE_DISTANCE = 50;
    //mTouchStartY 手势滑动的起始坐标
    private static float mTouchStartY = 0;

    private View mHeadView;
    private View mBottomView;
    
    
    public ScrollRefreshLayout(Context context) {
        super(context);
    }
    
    public ScrollRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    } 

    public ScrollRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        switch(ev.getAction()){
            case MotionEvent.ACTION_CANCEL:
                processCancel();
                break;
            
            case MotionEvent.ACTION_DOWN:
                mTouchStartY = ev.getY();
                break;
            
            case MotionEvent.ACTION_UP:
                startTouchProcess();
                break;
        
            case MotionEvent.ACTION_MOVE:
                assertTouchMove(ev);
                
                break;
        }
        
        // Returning false without calling super means this view never takes a gesture away from a
        // child that is handling it.
        return false;
    }
    
    /**
     * 处理手势取消
     * */
    private void processCancel(){
    }
    
    /**
     * 开始处理手势事件
     * */
    private void startTouchProcess(){
    }
    
    /**
     * 移动评估
     * */
    private void assertTouchMove(MotionEvent ev){
        @SuppressWarnings("unused")
        int cumt = (int)(mTouchStartY- ev.getY());

    }

    public View getHeadView() {
        return mHeadView;
    }

    public void setHeadView(View headView) {
        this.mHeadView = headView;
    }

    public View getBottomView() {
        return mBottomView;
    }

    public void setBottomView(View bottomView) {
        this.mBottomView = bottomView;
    }
    
}
