/*
 * Divides the view into a 3x3 grid and turns each touch gesture into the ordered list of circles
 * it entered, repainting from that list. A finished gesture goes to the listener as a digit
 * string. The caller can check it with verifyPassword and call markError, which keeps the pattern
 * red until clearError resets it or the next touch starts over.
 */
package com.sylaza.mobile.common.screenlock.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sylaza.mobile.util.cipher.MD5;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码视图：手指依次划过的点(0-8，从左上按行编号)连成密码，抬起时交给OnCompleteListener。
 * 设置的密码以MD5存于SharedPreferences "LocusPassword"的"password"，附带参数存于"dataParam"。
 */
public class LocusPassWordView extends View {
	private static final String PREFS = "LocusPassword";
	private static final long ERROR_SHOW_MILLIS = 1000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Holds point indexes in the order they were touched, each at most once, so a pattern has one
	 * to nine points.
	 */
	private final List<Integer> selected = new ArrayList<Integer>();
	private OnCompleteListener listener;
	private boolean error;
	private float touchX, touchY;

	/**
	 * Posted by markError and removed on the next ACTION_DOWN, so an old timer cannot wipe a newly
	 * started pattern.
	 */
	private final Runnable clearError = new Runnable() {
		@Override
		public void run() {
			reset();
		}
	};

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(6);
	}

	public interface OnCompleteListener {
		/**
		 * @param password 划过的点序号组成的串
		 */
		void onComplete(String password);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	private float cellWidth() {
		return getWidth() / 3f;
	}

	private float cellHeight() {
		return getHeight() / 3f;
	}

	/**
	 * The column is point % 3 and the row is point / 3; point 5 is column 2, row 1, so its center
	 * sits at 2.5 cell widths and 1.5 cell heights.
	 */
	private float centerX(int point) {
		return cellWidth() * (point % 3 + 0.5f);
	}

	private float centerY(int point) {
		return cellHeight() * (point / 3 + 0.5f);
	}

	/**
	 * A quarter of the shorter cell side, so neighbouring circles never overlap and pointAt can
	 * match at most one of them.
	 */
	private float radius() {
		return Math.min(cellWidth(), cellHeight()) / 4;
	}

	/**
	 * 触点所在的点，不在任何点的圆内时为-1
	 */
	private int pointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i), dy = y - centerY(i);
			if (dx * dx + dy * dy <= radius() * radius()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(clearError);
			// Starts a fresh pattern, then falls through so the point under the finger is taken at
			// once.
			reset();
			// fall through: the first point may be under the finger
		case MotionEvent.ACTION_MOVE:
			int point = pointAt(touchX, touchY);
			// Revisiting a point adds nothing: passing 0, 4, 0, 8 records 0, 4, 8.
			if (point >= 0 && !selected.contains(point)) {
				selected.add(point);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A gesture that touched no circle reports nothing; selecting 0, 4 and 8 reports
			// "048".
			if (!selected.isEmpty() && listener != null) {
				StringBuilder password = new StringBuilder();
				for (int p : selected) {
					password.append(p);
				}
				listener.onComplete(password.toString());
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineColor = error ? Color.RED : Color.rgb(0x1E, 0x88, 0xE5);
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < 9; i++) {
			paint.setColor(selected.contains(i) ? lineColor : Color.GRAY);
			canvas.drawCircle(centerX(i), centerY(i), radius(), paint);
		}
		paint.setColor(lineColor);
		// Draws a segment between each pair of consecutive points; no line follows the finger.
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1), b = selected.get(i);
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
		}
	}

	/**
	 * 清除已划的图案
	 */
	public void reset() {
		selected.clear();
		error = false;
		invalidate();
	}

	/**
	 * 以红色显示已划的图案，一秒后清除
	 */
	public void markError() {
		error = true;
		invalidate();
		postDelayed(clearError, ERROR_SHOW_MILLIS);
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 保存新密码
	 * 
	 * @param md5Password 密码的MD5
	 * @param dataParam 解锁成功时交回的参数
	 */
	public void resetPassWord(String md5Password, String dataParam) {
		// commit() writes synchronously. The value is stored as given, so it must be MD5.hexDigest
		// of the pattern string for verifyPassword to match.
		prefs().edit().putString("password", md5Password).putString("dataParam", dataParam).commit();
	}

	/**
	 * 删除已保存的密码
	 */
	public void removePassWord() {
		prefs().edit().remove("password").remove("dataParam").commit();
	}

	/**
	 * 图案是否与已保存的密码一致；没有保存密码时不一致
	 */
	public boolean verifyPassword(String password) {
		String saved = prefs().getString("password", null);
		// Compares the stored hash with the lowercase hex MD5 of the pattern, for example
		// hexDigest("048").
		return saved != null && saved.equals(MD5.hexDigest(password));
	}
}
