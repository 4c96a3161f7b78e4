/*
 * Turns a GridView into a grid whose cells can be long-pressed and dragged to a new slot.
 * dispatchTouchEvent records the press and schedules mLongClickRunnable; if the finger stays on
 * the pressed cell for DRAG_START_DELAY_MS, the runnable floats a bitmap of the cell in a
 * WindowManager overlay and hides the real cell. While the overlay exists, onTouchEvent moves it.
 * Each time the finger crosses into another cell, the listener is told of the move and the cells
 * in between slide with translate animations, while mScrollRunnable scrolls the grid near its top
 * or bottom quarter. Release or cancel removes the overlay, resets the animations and calls the
 * adapter's dragFinish.
 */
package com.unicom.zing.qrgo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;

import com.unicom.zing.qrgo.adapter.decorate.DragableAdapter;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.Util;

/**
 * 抖动后长按触发拖拽事件的GridView
 */
public class DragGridView extends GridView {

	/**
	 * Length in milliseconds of the slide and recovery animations played while an item passes over
	 * other cells.
	 */
	private static final long ANIMATION_DURATION = 200;

	/**
	 * DIRECTION_NEXT and DIRECTION_PREVIOUS are used as +1 and -1 in position arithmetic, so their
	 * values matter; DIRECTION_DEFAULT only arises in isSameDirection for the start cell.
	 */
	private static final int DIRECTION_DEFAULT = 0;
	private static final int DIRECTION_NEXT = 1;
	private static final int DIRECTION_PREVIOUS = -1;

	/**
	 * Pixels added to the dragged cell's top on each auto-scroll tick, which repeats every 25 ms.
	 */
	private static final int speed = 80;

	private static final int POSITION_INVALID = -1;
	/**
	 * Delay in milliseconds between the press and the start of the drag.
	 */
	private static final int DRAG_START_DELAY_MS = 1000;

	private DragableAdapter mAdapter;

	/**
	 * 当前拖拽的Position
	 */
	private int mDragPosition;
	/**
	 * 拖拽开始的Position
	 */
	private int mDragStartPosition;
	/**
	 * 当前拖拽的View
	 */
	private ImageView mDragImageView;
	/**
	 * 拖拽的提示图片
	 */
	private Bitmap mDragBitmap;
	/**
	 * 拖拽图片的布局参数
	 */
	private WindowManager.LayoutParams mWindowLayoutParams;
	/**
	 * 拖拽的View
	 */
	private View mStartDragItemView = null;
	/**
	 * 拖拽事件后的点击的touch的x位置
	 */
	private int mDownX;
	/**
	 * 拖拽事件后的点击的touch的y位置
	 */
	private int mDownY;
	/**
	 * Item movingMargin in y while moving
	 */
	private int moveY;
	/**
	 * Item movingMargin in x while moving
	 */
	private int moveX;
	/** 拖拽点到Item的top的距离 */
	private int mPoint2ItemTop;
	/** 拖拽点到Item的left的距离 */
	private int mPoint2ItemLeft;
	/** DragMagne的offset top */
	private int mOffset2Top;
	/** DragMagne的offset left */
	private int mOffset2Left;

	private WindowManager mWindowManager;
	/** Scroll down boundary when container view touch down */
	private int mDownScrollBorder;
	/** Scroll up boundary when container view touch down */
	private int mUpScrollBorder;

	/**
	 * Both runnables are posted to and removed from this handler, so they run on the thread that
	 * built the view.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Read only on ACTION_DOWN, so changing it does not end a drag already in progress.
	 */
	private boolean canDrag = true;

	/**
	 * moveData calls this without a null check, so it must be set before a drag reaches a second
	 * cell.
	 */
	private OnChangeListener mOnChangeListener;

	/**
	 * The adapter gets the selected position and is redrawn before getDragImage is called with the
	 * pressed view. The selection is then cleared and the same position marked invisible, leaving
	 * only the floating copy in view.
	 */
	private Runnable mLongClickRunnable = new Runnable() {
		@Override
		public void run() {
			// 开始晃动提示可以移动
			Util.shakeMeOnce();

			LogUtil.e("I'm shaking!");
			// 用户选中的Item
			mAdapter.setDragPosition(mDragPosition);
			// 重新绘制
			mAdapter.notifyDataSetChanged();
			// 生产拖拽效果的图片
			mDragBitmap = mAdapter.getDragImage(mStartDragItemView, mDragStartPosition);
			// Uses the down point and the offsets recorded on ACTION_DOWN, so the overlay first
			// appears exactly over the pressed cell.
			createDragImage(mDragBitmap, mDownX, mDownY);
			// 清除选中的Item
			mAdapter.setDragPosition(POSITION_INVALID);
			// 不可见的位置number
			mAdapter.setInvisiblePosition(mDragPosition);
			// 重新绘制
			mAdapter.notifyDataSetChanged();
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * onChange receives the old and new drag positions on each step; the two need not be adjacent
	 * if the finger jumps several cells within one move event.
	 */
	public interface OnChangeListener {
		public void onChange(int from, int to);
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.mOnChangeListener = onChangeListener;
	}

	/**
	 * Every branch ends in super.dispatchTouchEvent, so this only records drag state and leaves
	 * normal dispatch to the grid and onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Util.i("---------拖拽onInterceptTouchEvent down---------");
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			// 根据按下的X,Y坐标获取所点击item的position,其中可能会返回INVALID_POSITION表示未点击到item
			mDragPosition = pointToPosition(mDownX, mDownY);

			// A press on a gap between cells, or while dragging is disabled, schedules nothing and
			// the event is handled normally.
			if (mDragPosition != POSITION_INVALID && canDrag) {
				mDragStartPosition = mDragPosition;
				// 并不是长按就一定触发事件，也有可能是拖动，因此这里开始长按监听线程。
				mHandler.postDelayed(mLongClickRunnable, DRAG_START_DELAY_MS);
				// 获取点击item的view，后面作为添加到window中
				mStartDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());

				// With the cell's left at 100, a press at x 130 and raw x 150, mPoint2ItemLeft is
				// 30 and mOffset2Left is 20. The overlay's x is then moveX - 30 + 20, keeping the
				// grip point under the finger in screen coordinates.
				mPoint2ItemTop = mDownY - mStartDragItemView.getTop();
				mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();

				mOffset2Top = (int) (ev.getRawY() - mDownY);
				mOffset2Left = (int) (ev.getRawX() - mDownX);
				// 获取垂直box向上收缩的界限
				mDownScrollBorder = getHeight() / 4;
				mUpScrollBorder = getHeight() * 3 / 4;
			} else {
				return super.dispatchTouchEvent(ev);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			Util.i("---------拖拽onInterceptTouchEvent move--------");
			// These locals shadow the fields; the fields that mScrollRunnable reads are updated
			// only in onTouchEvent.
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();

			if (!(mDragPosition == POSITION_INVALID)) {
				// Leaving the pressed cell before the delay ends cancels the pending drag, so a
				// quick swipe scrolls the grid instead.
				if (!isTouchInItem(mStartDragItemView, moveX, moveY)) {
					mHandler.removeCallbacks(mLongClickRunnable);
				}
			} else {
				return super.dispatchTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Util.i("---------拖拽onInterceptTouchEvent up---------");
			// Both runnables are cancelled before teardown so neither can fire after the overlay
			// is gone; any exception thrown by onStopDrag is discarded.
			mHandler.removeCallbacks(mLongClickRunnable);
			mHandler.removeCallbacks(mScrollRunnable);
			try {
				if (null != mDragImageView) {
					onStopDrag();
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Bounds are inclusive on all four edges, and a null view counts as outside, so a move with no
	 * pressed view cancels the drag.
	 */
	private boolean isTouchInItem(View itemView, int x, int y) {
		if (itemView == null) {
			return false;
		}

		int leftOffset = itemView.getLeft();
		int topOffset = itemView.getTop();
		if (x < leftOffset || x > leftOffset + itemView.getWidth()) {
			return false;
		}

		if (y < topOffset || y > topOffset + itemView.getHeight()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isHandleEvent = true;
		// A non-null overlay marks an active drag; events are then consumed here and never reach
		// GridView, so the grid does not scroll by itself during a drag.
		if (null != mDragImageView) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				Util.i("---------拖拽onTouchEvent move---------");
				// Stored in fields so the scroll runnable sees the latest finger position between
				// move events.
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				onDragItem(moveX, moveY);
				break;

			case MotionEvent.ACTION_UP:
				Util.i("---------拖拽onTouchEvent up---------");
				onStopDrag();
				break;
			}
		} else {
			isHandleEvent = super.onTouchEvent(ev);
		}
		return isHandleEvent;
	}

	/**
	 * create Drag then pop it out on container
	 * 
	 * @param bitmap
	 * @param downX
	 * @param downY
	 */
	private void createDragImage(Bitmap bitmap, int downX, int downY) {
		mWindowLayoutParams = new WindowManager.LayoutParams();
		// The view is added to the window manager, not to the grid. FLAG_NOT_TOUCHABLE lets
		// touches keep reaching the grid beneath it, and FLAG_LAYOUT_IN_SCREEN lines its x and y
		// up with the raw screen offsets taken on ACTION_DOWN.
		mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
		mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowLayoutParams.x = downX - mPoint2ItemLeft + mOffset2Left;
		mWindowLayoutParams.y = downY - mPoint2ItemTop + mOffset2Top;
		mWindowLayoutParams.alpha = 0.55f;
		mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mDragImageView = new ImageView(getContext());
		mDragImageView.setImageBitmap(bitmap);
		mWindowManager.addView(mDragImageView, mWindowLayoutParams);
	}

	private void removeDragImage() {
		// The null check makes repeated calls harmless, and nulling the field ends the drag state
		// that onTouchEvent and dispatchTouchEvent test.
		if (null != mDragImageView) {
			mDragImageView.setVisibility(View.GONE);
			mWindowManager.removeView(mDragImageView);
			mDragImageView = null;
		}
	}

	private void onDragItem(int moveX, int moveY) {
		getTop();

		mWindowLayoutParams.x = moveX - mPoint2ItemLeft + mOffset2Left;
		mWindowLayoutParams.y = moveY - mPoint2ItemTop + mOffset2Top;

		// When the overlay's top would rise above the grid's top on screen, this event is dropped
		// whole. For example, with mPoint2ItemTop 30 and moveY 20, y is mOffset2Top - 10, so there
		// is no redraw, swap or scroll.
		if (mWindowLayoutParams.y < mOffset2Top) {
			return;
		}

		mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams);
		onSwapItem(moveX, moveY);
		// Reposted on every move, replacing any pending tick. The runnable stops its own chain
		// once the finger is back in the middle zone.
		mHandler.removeCallbacks(mScrollRunnable);
		mHandler.post(mScrollRunnable);
	}

	/**
	 * drag item to swap positions
	 * 
	 * @param moveX
	 * @param moveY
	 */
	private void onSwapItem(int moveX, int moveY) {
		// get the position when moving
		int tempPosition = pointToPosition(moveX, moveY);
		// Nothing happens while the finger is over the current slot or over a gap between cells.
		if (tempPosition != mDragPosition && tempPosition != POSITION_INVALID) {
			itemMove(new Point(moveX, moveY));
		}
	}

	/**
	 * remove drag img on container the stop drag
	 */
	private void onStopDrag() {
		// A 1 ms zero-offset animation with fill-after replaces the fill-after translations left
		// by earlier slides, so every child snaps back to its laid-out place before the adapter
		// redraws.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			view.startAnimation(getAnimationReset());
		}
		removeDragImage();
		// 显示用户之前隐藏的Item
		mAdapter.setInvisiblePosition(POSITION_INVALID);
		mAdapter.dragFinish();
		// 重新绘制Item
		mAdapter.notifyDataSetChanged();
	}

	private void itemMove(Point currentPoint) {
		int currentPosition = pointToPosition(currentPoint.x, currentPoint.y);
		if (currentPosition == POSITION_INVALID) {
			return;// out of dragable range
		}

		if (currentPosition != mDragPosition) {
			int lastPosition = mDragPosition;
			// 交换mDragPosition位置，将不显示的Item切换
			moveData(mDragPosition, currentPosition);
			Util.i("from " + mDragPosition + " to " + currentPosition);
			mDragPosition = currentPosition;

			doAnimation(lastPosition, currentPosition);
		}
	}

	/**
	 * Walks each slot after lastPosition up to currentPosition. A cell on the far side of the
	 * start position that the drag is moving away from slides one slot toward the start. Otherwise
	 * the drag is heading back, and the neighbouring cell that slid earlier recovers to its own
	 * place. Example, start 2: dragging 2→4 slides cells 3 and 4 back one slot each. Then 4→3
	 * plays a recovery on cell 4, returning it from slot 3.
	 */
	private void doAnimation(int lastPosition, int currentPosition) {
		Util.i(lastPosition + "=" + currentPosition + "=" + mDragStartPosition);
		int currentDirection;
		if (currentPosition > lastPosition) {
			currentDirection = DIRECTION_NEXT;
		} else {
			currentDirection = DIRECTION_PREVIOUS;
		}

		if (currentDirection == DIRECTION_NEXT) {
			Util.i("direction next");
			for (int processPosition = lastPosition + 1; processPosition <= currentPosition; processPosition++) {
				Util.i("process:" + processPosition);
				int animateViewPosition;
				Animation animation;
				ViewGroup animateView;
				if (isSameDirection(processPosition, lastPosition)) {
					Util.i(currentDirection + "-same direction-" + lastPosition + "-" + currentPosition);
					animateViewPosition = processPosition;
					animation = getAnimationMoving(animateViewPosition, currentDirection);
					animateView = (ViewGroup) getChildAt(animateViewPosition - getFirstVisiblePosition());
				} else {
					Util.i(currentDirection + "-different direction-" + lastPosition + "-" + currentPosition);
					animateViewPosition = processPosition - currentDirection;
					animation = getAnimationRecovery(animateViewPosition, currentDirection);
					animateView = (ViewGroup) getChildAt(animateViewPosition - getFirstVisiblePosition());
				}
				animateView.startAnimation(animation);
			}
		} else {
			Util.i("direction previous");
			for (int processPosition = lastPosition - 1; processPosition >= currentPosition; processPosition--) {
				Util.i("process:" + processPosition);
				int animateViewPosition;
				Animation animation;
				ViewGroup animateView;
				if (isSameDirection(processPosition, lastPosition)) {
					Util.i(currentDirection + "-same direction-" + lastPosition + "-" + currentPosition);
					animateViewPosition = processPosition;
					animation = getAnimationMoving(animateViewPosition, currentDirection);
					animateView = (ViewGroup) getChildAt(animateViewPosition - getFirstVisiblePosition());
				} else {
					Util.i(currentDirection + "-different direction-" + lastPosition + "-" + currentPosition);
					animateViewPosition = processPosition - currentDirection;
					animation = getAnimationRecovery(animateViewPosition, currentDirection);
					animateView = (ViewGroup) getChildAt(animateViewPosition - getFirstVisiblePosition());
				}
				animateView.startAnimation(animation);
			}
		}
	}

	/**
	 * True when the step from lastPosition points the same way as processPosition lies from the
	 * start cell. At the start cell itself it is always false, since DIRECTION_DEFAULT matches
	 * neither step direction.
	 */
	private boolean isSameDirection(int processPosition, int lastPosition) {
		int realDirection;
		if (processPosition > mDragStartPosition) {
			realDirection = DIRECTION_NEXT;
		} else if (processPosition < mDragStartPosition) {
			realDirection = DIRECTION_PREVIOUS;
		} else {
			realDirection = DIRECTION_DEFAULT;
		}

		int currentDirection;
		if (processPosition > lastPosition) {
			currentDirection = DIRECTION_NEXT;
		} else {
			currentDirection = DIRECTION_PREVIOUS;
		}

		if (currentDirection != realDirection) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * exchange data between two position
	 * 
	 * @param dragPosition
	 * @param currentPosition
	 */
	private void moveData(int dragPosition, int currentPosition) {
		if (dragPosition != currentPosition) {
			mOnChangeListener.onChange(dragPosition, currentPosition);
		}
	}

	/**
	 * Animates from the cell's place to its neighbour's place. Fill-after keeps it there until the
	 * reset in onStopDrag. The later setInterpolator call replaces the earlier one, so
	 * acceleration is what plays.
	 */
	private Animation getAnimationMoving(int position, int direction) {
		Point offsetPoint = measurePositionOffset(position, direction);
		if (offsetPoint == null) {
			return null;
		}
		Util.i("move position:" + position + " offset:" + offsetPoint.x + "," + offsetPoint.y);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.ABSOLUTE, offsetPoint.x, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offsetPoint.y);
		translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(ANIMATION_DURATION);
		translateAnimation.setInterpolator(new AccelerateInterpolator());
		return translateAnimation;
	}

	private Animation getAnimationRecovery(int position, int direction) {
		// The direction is negated so the offset measures the slot the cell was moved into, and
		// the animation runs from there back to zero.
		Point offsetPoint = measurePositionOffset(position, -direction);
		if (offsetPoint == null) {
			return null;
		}
		Util.i("recovery position:" + position + " offset:" + offsetPoint.x + "," + offsetPoint.y);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, offsetPoint.x,
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offsetPoint.y, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(ANIMATION_DURATION);
		translateAnimation.setInterpolator(new AccelerateInterpolator());
		return translateAnimation;
	}

	private Animation getAnimationReset() {
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(1);
		translateAnimation.setInterpolator(new AccelerateInterpolator());
		return translateAnimation;
	}

	/**
	 * Position must be on screen; the result is the child's screen coordinates, not grid-relative
	 * ones.
	 */
	private Point measurePosition(int position) {
		View view = getChildAt(position - getFirstVisiblePosition());
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		Point point = new Point();
		point.x = location[0];
		point.y = location[1];
		return point;
	}

	private Point measurePositionOffset(int position, int direction) {
		Point point = null;
		Point from = null;
		// PREVIOUS compares against the next position and NEXT against the previous one. Null is
		// returned when that neighbour is not a visible child. For example, with 12 children from
		// position 0, PREVIOUS for position 11 has no neighbour.
		if (direction == DIRECTION_PREVIOUS) {
			if (getChildCount() + getFirstVisiblePosition() < position + 2) {
				return point;
			}
			from = measurePosition(position + 1);
		} else {
			if (position < getFirstVisiblePosition() + 1) {
				return point;
			}
			from = measurePosition(position - 1);
		}
		Point current = measurePosition(position);
		point = new Point();
		point.x = from.x - current.x;
		point.y = from.y - current.y;
		return point;
	}

	/**
	 * Runs every 25 ms while the finger sits in the top or bottom quarter. Below the lower border
	 * the dragged cell's top is moved up 80 px, bringing later rows into view; above the upper
	 * border it moves down.
	 */
	private Runnable mScrollRunnable = new Runnable() {

		@Override
		public void run() {
			int speed = 0;
			if (moveY > mUpScrollBorder) {
				speed = -DragGridView.speed;
				mHandler.postDelayed(mScrollRunnable, 25);
			} else if (moveY < mDownScrollBorder) {
				speed = DragGridView.speed;
				mHandler.postDelayed(mScrollRunnable, 25);
			} else {
				speed = 0;
				mHandler.removeCallbacks(mScrollRunnable);
			}

			// Called on each tick so that cells scrolling under a stationary finger are still
			// swapped in.
			onSwapItem(moveX, moveY);

			View selectedView = getChildAt(mDragPosition - getFirstVisiblePosition());
			// Stops this tick if the dragged cell has scrolled out of the visible children.
			if (selectedView == null) {
				return;
			}

			smoothScrollToPositionFromTop(mDragPosition, selectedView.getTop() + speed);
		}
	};

	@Override
	public DragableAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * This overload is the only place mAdapter is set; an adapter passed through GridView's own
	 * setAdapter leaves it null, and the long-press runnable uses it unchecked.
	 */
	public void setAdapter(DragableAdapter mAdapter) {
		super.setAdapter(mAdapter);
		this.mAdapter = mAdapter;
	}

	public boolean isCanDrag() {
		return canDrag;
	}

	public void setCanDrag(boolean canDrag) {
		this.canDrag = canDrag;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public Runnable getmLongClickRunnable() {
		return mLongClickRunnable;
	}

	/**
	 * The replacement is what ACTION_DOWN posts and what move, up and cancel remove.
	 */
	public void setmLongClickRunnable(Runnable mLongClickRunnable) {
		this.mLongClickRunnable = mLongClickRunnable;
	}
}
