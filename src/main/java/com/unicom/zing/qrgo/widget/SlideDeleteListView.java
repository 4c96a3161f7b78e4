/*
 * List view whose rows slide left to reveal a delete button. Each row is a ViewGroup whose child 0
 * is the content and child 1 the button. On touch down the content is widened to the screen width,
 * which pushes the button off screen, and horizontal moves set a negative left margin on the
 * content to pull the button in. On release the row snaps open or shut through ScrollTask, which
 * steps the margin 10 px at a time. Adapters should call initTag in getView so a recycled row
 * starts closed, and call canClick to decide whether a tap opens the item.
 */
package com.unicom.zing.qrgo.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.unicom.zing.qrgo.util.Util;

public class SlideDeleteListView extends ListView{
	/**
	 * Changed only when a ScrollTask finishes: true after showing, false after hiding.
	 */
	private boolean isButtonShown = false;
	//按下坐标
	private int mDownX;
	private int mDownY;
	//当前坐标
	private int mNowX;
	private int mNowY;
	/** 水平偏移量*/
	private int dX;
	/** 垂直偏移量*/
	private int dY;
	private int mScreenWidth, mDeleteBtnWidth;
	private ViewGroup mPointChild;
	private LinearLayout.LayoutParams mLayoutParams;
	private ViewGroup oldPointChild;
	private LinearLayout.LayoutParams oldLayoutParams;
	private boolean isCanClick=true;
	/**
	 * Whether the current gesture began with no button shown; if a button was open, the down only
	 * starts hiding it, and the later moves and the up of that gesture return false.
	 */
	private boolean flag;
	
	public SlideDeleteListView(Context context) {
		super(context);
		init();
	}
	
	public SlideDeleteListView(Context context, AttributeSet attrs){
		super(context,attrs);
		init();
	}
	
	private void init(){
		//初始化屏幕宽度
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;
	}

	
	/**
	 * 在getView()中调用,该方法的作用是恢复和初始化一些变量值,为了防止错位现象.
	 */
	public void initTag() {
		isButtonShown = false;
		isCanClick=true;
		setLeftMargin(0);
	}

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result=true;
		switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(isButtonShown){
					scrollToHideButton();
					flag=false;
				}else{
					flag=true;
					//初始化记录
					dX = 0;
					dY = 0;
					Util.i("子View--DOWN");
					result=performActionDown(ev);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				Util.i("子View--MOVE");
				if(!flag){
					result=false;
				}else{
					result=performActionMove(ev);    
				}
				break;
			case MotionEvent.ACTION_UP:
				Util.i("子View--UP");
				if(!flag){
					result=false;
				}else{
					result=performActionUp(ev);
				}
				break;
			// Other actions, such as cancel, keep the list's normal handling.
			default:
				result=super.onTouchEvent(ev);
				break;
		}
		return result;
	}
	
	private boolean performActionDown(MotionEvent ev){
		mDownX = (int) ev.getX();
		mDownY = (int) ev.getY();
		boolean result=true;
		//当删除按钮不显示时,初始化mPointChild对象
		Util.i("DOWN-isButtonShown:"+isButtonShown);
		if(!isButtonShown){
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			//获取当前选定的行，并从中获取第1个子项视图（该View即为项目容器）
			mPointChild = (ViewGroup) this.getChildAt(this.pointToPosition(x, y) - this.getFirstVisiblePosition());
			oldPointChild=mPointChild;
			if(mPointChild == null){
				return true;
			}
			// The button's layout width sets how far the content can slide.
			mDeleteBtnWidth = mPointChild.getChildAt(1).getLayoutParams().width;
			mLayoutParams = (LinearLayout.LayoutParams) mPointChild.getChildAt(0).getLayoutParams();
			oldLayoutParams = mLayoutParams;
			mLayoutParams.width = mScreenWidth;
			mPointChild.getChildAt(0).setLayoutParams(mLayoutParams);
			result=super.onTouchEvent(ev);
		}else{
			mPointChild=oldPointChild;
			mLayoutParams=oldLayoutParams;
			result=true;
		}
		return result;
	}
	
	private boolean performActionMove(MotionEvent ev){
		boolean result=true;
		if(mPointChild == null){
			return true;
		}
		mNowX = (int) ev.getX();
		mNowY = (int) ev.getY();
		dX = mNowX - mDownX;
		dY = mNowY - mDownY;
		//滑动时水平方向的移动距离大于垂直方向的，才能拉出Button
		if(Math.abs(dX) > Math.abs(dY) && Math.abs(dX) > 20){
			int leftMargin;
			//如果删除按钮已经显示，应该在它基础上继续移动,再加上滑动距离dX
			if(isButtonShown){
				leftMargin = -mDeleteBtnWidth + dX;
			}else{
				leftMargin = dX;
			}
			// Clamps the margin to between minus the button width and zero: with a 120 px button,
			// a dX of -150 stops at -120.
			if(leftMargin < -mDeleteBtnWidth){
				leftMargin = -mDeleteBtnWidth;
			}else if(leftMargin > 0){
				leftMargin = 0;
			}
			//设置mPointChild的LayoutParams
			setLeftMargin(leftMargin);
			//屏蔽ListView的滑动事件
			result=true;
		}else{
			result=super.onTouchEvent(ev);        	
		}
		return result;
	}
	
	private boolean performActionUp(MotionEvent ev){
		boolean result=true;
		// A tap is allowed only when the finger moved less than 10 px and no button was shown.
		isCanClick=false;
		if(mPointChild==null){
			return true;
		}
		//移动距离小于10认为当前事件为点击事件
		if(Math.abs(dX) < 10){
			if(isButtonShown){
				scrollToHideButton();
				return true;
			}else{
				isCanClick=true;
			}
		}
		if(dX < 0 && !isButtonShown){
			//左滑时，按下的水平坐标减去松开时的水平坐标，大于删除按钮宽度的一半，显示删除按钮
			if(-mLayoutParams.leftMargin > mDeleteBtnWidth / 2){
				scrollToShowButton();
			}else{
				scrollToHideButton();
			}
		}else if(dX > 0 && isButtonShown){
			//右滑时，按下的水平坐标减去松开时的水平坐标，小于删除按钮宽度的一半，隐藏删除按钮
			if(-mLayoutParams.leftMargin < mDeleteBtnWidth / 2){
				scrollToHideButton();
			}else{
				scrollToShowButton();
			}
		}
		result=super.onTouchEvent(ev);
		return result;
	}
	
	/**
	 * 平滑展示出删除按钮
	 */
	private void scrollToShowButton(){
		ScrollTask scrollTask = new ScrollTask();
		scrollTask.execute(-10);
	}
	
	/**
	 * 隐藏删除按钮
	 */
	public void scrollToHideButton(){
		ScrollTask scrollTask = new ScrollTask();
		scrollTask.execute(10);
	}
	
	class ScrollTask extends AsyncTask<Integer, Integer, Integer>{

		/**
		 * @param speed 大于0为隐藏,小于0为展示
		 */
		@Override
		protected Integer doInBackground(Integer... speed) {
			// Starts from the current margin and adds the speed until the value passes 0 or minus
			// the button width, publishing each step. The clamped end value is applied in
			// onPostExecute on the UI thread.
			int leftMargin = mLayoutParams.leftMargin;
			while(true){
				leftMargin = leftMargin + speed[0];
				if(leftMargin < -mDeleteBtnWidth){
					leftMargin = -mDeleteBtnWidth;
					break;
				}
				if(leftMargin > 0){
					leftMargin = 0;
					break;
				}
				publishProgress(leftMargin);
			}
			if(speed[0] > 0){
				isButtonShown = false;
			}else{
				isButtonShown = true;
			}
			Util.i("END-isButtonShown:"+isButtonShown);
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			setLeftMargin(leftMargin[0]);
		}
		
		@Override
		protected void onPostExecute(Integer leftMargin){
			setLeftMargin(leftMargin);
		}
	}

	/**
	 * @param time 休眠时间,毫秒
	 */
	private void sleep(long time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * 判断是否可以相应Item的点击事件,如果删除按钮显示,则不响应点击事件
	 */
	public boolean canClick(){
		return isCanClick;
	}
	
	/**
	 * 设置mPointChild和mLayoutParams的leftMargin,以左滑删除按钮.
	 */
	public void setLeftMargin(int leftMargin){
		if(mPointChild != null){
			mLayoutParams.leftMargin = leftMargin;
			mPointChild.getChildAt(0).setLayoutParams(mLayoutParams);
		}
	}
}
