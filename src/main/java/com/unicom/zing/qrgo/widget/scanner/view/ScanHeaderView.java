/*
 * Draws a status header above scan results. setStatus picks a caption and, for success or failure,
 * an icon, then asks for a redraw. onDraw paints the caption centered at three quarters of the
 * view height, with the icon above it. setViewHeight has to be called before setStatus, because
 * the icon box is worked out from that height and the view's current width at the moment setStatus
 * runs.
 */
package com.unicom.zing.qrgo.widget.scanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.util.Util;

/**
 * scan header, 扫描结果的头部ui
 */
public class ScanHeaderView extends View {

    //空闲状态-即将开启扫描
    public static final int STATUS_NONE = 0;
    // 扫码成功
    public static final int STATUS_SUC = 1;
    // 扫码失败
    public static final int STATUS_FAIL = 2;
    private String mText;
    private int mStatus;
    private Paint mPaint = new Paint();
    private Bitmap mImg;
    private int mViewHeight;
    private Rect mDestRect;

    public ScanHeaderView(Context context) {
        super(context);
    }

    public ScanHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mText != null) {
            // Integer.MAX_VALUE as an ARGB color is 0x7FFFFFFF, which is white at roughly half
            // opacity.
            mPaint.setColor(Integer.MAX_VALUE);
            mPaint.setTextSize(Util.dp2px(15.0F));
            mPaint.setTextAlign(Paint.Align.CENTER);

            canvas.drawText(mText, getWidth() / 2, getHeight() * 3 / 4, mPaint);
            if (mImg != null) {
                // The icon is scaled into mDestRect, and it is drawn only when there is a caption;
                // there always is one after any setStatus call.
                canvas.drawBitmap(mImg, null, mDestRect, null);
            }
        }
    }

    /**
     * 设置视图的高度
     */
    public void setViewHeight(int viewHeight) {
        mViewHeight = viewHeight;
    }

    /**
     * 设置状态
     */
    public void setStatus(int status) {

        mStatus = status;
        int resId = 0;

        // 默认文字：开始扫描
        mText = getResources().getString(R.string.start_scan);

        if (status == STATUS_FAIL) {        // 扫码失败
            resId = R.drawable.scan_fail;

            mText = getResources().getString(R.string.start_scane);
        } else if (status == STATUS_SUC) {   // 扫码成功
            resId = R.drawable.scan_success;

            mText = getResources().getString(R.string.scan_success);
        }

        if (resId != 0) {

            mImg = BitmapFactory.decodeResource(getResources(),
                    resId);

            // The icon box is a centered square one quarter of the view height wide, running from
            // one quarter to one half of the height. With width 1080 and height 400 it is (490,
            // 100)-(590, 200). If the width is still 0 before layout, the box lands left of the
            // view.
            mDestRect = new Rect(getWidth() / 2 - mViewHeight / 8,
                    mViewHeight / 4,
                    getWidth() / 2 + mViewHeight / 8,
                    mViewHeight / 2);
        } else {
            mImg = null;
        }

        invalidate();
    }

    public int getStatus() {
        return mStatus;
    }

}
