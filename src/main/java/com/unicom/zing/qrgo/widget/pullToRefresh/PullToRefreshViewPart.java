/*
 * Base for the header and footer parts of PullToRefreshView. A subclass builds its view in
 * initPart and reports its total height; the valid height and the over-pull damping are derived
 * from that height. The host calls starting, ready, doing and done on its state updates, and
 * mState makes each hook run only when the part's state actually changes.
 */
package com.unicom.zing.qrgo.widget.pullToRefresh;

import android.view.View;
import android.view.ViewGroup;

/**
 * 下拉刷新分部，支持header和footer
 * 
 */
public abstract class PullToRefreshViewPart {

	/**
	 * 正常状态
	 */
	public static final int STATE_DONE = 0;
	/**
	 * 启用
	 */
	public static final int STATE_STARTING = 1;
	/**
	 * 可以释放时
	 */
	public static final int STATE_READY = 2;
	/**
	 * 刷新状态
	 */
	public static final int STATE_DOING = 3;

	protected int mState = STATE_DONE;
	
	public double getValidPartRate(){
		return 0.5;
	}
	
	public double getDampingRate(){
		return 0.5;
	}
	
	public int getValidHeight(){
		// Total height times the valid rate, rounded: 101 px at 0.5 gives 51.
		return (int)Math.round(getTotalHeight() * getValidPartRate());
	}
	
	/**
	 * Measure the view.
	 * 
	 * @param child
	 *            The view to measure.
	 */
	protected void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// Views inflated without a parent have no params, so a full-width, wrap-content default is
		// assumed.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly; wrap or match parent is measured unbounded,
		// so getMeasuredHeight reports the content's natural height before any layout pass.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	public void starting(){
		// Skips the hook when already in this state, because the host calls these methods again on
		// moves while armed.
		if (mState != STATE_STARTING) {
			onStarting();
			mState = STATE_STARTING;
		}
	}
	
	public void ready(){
		if (mState != STATE_READY) {
			onReady();
			mState = STATE_READY;
		}
	}
	
	public void doing(){
		if (mState != STATE_DOING) {
			onDoing();
			mState = STATE_DOING;
		}
	}
	
	public void done(){
		if (mState != STATE_DONE) {
			onDone();
			mState = STATE_DONE;
		}
	}
	
	public abstract View initPart();
	
	public abstract ViewGroup.LayoutParams getTotalLayoutParams();

	public abstract int getTotalHeight();

	public abstract void onStarting();

	public abstract void onReady();

	public abstract void onDoing();

	public abstract void onDone();
}
