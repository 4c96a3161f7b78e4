/*
 * Draws a fixed-size vertical Y axis with two tick marks and their numeric labels into an
 * off-screen bitmap, then copies that bitmap to the screen on each onDraw. The constructors create
 * the canvas and paint and draw once. draw() rebuilds the bitmap from the current fields, so
 * setLineColor and setOrdinateLimit only show after redraw() is called. The size comes from grid
 * units of 31 dp (2 top, 5 axis and 1 bottom), which makes the view 65 dp wide and 248 dp tall.
 */
package com.unicom.zing.qrgo.widget.linechart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.unicom.zing.qrgo.util.Util;

public class LineChartYAxisView extends View {

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mPaint;

    private int COLOR_Y_AXIS = 0xffcecece;
    private int COLOR_SCALE = 0xffcecece;
    private final int COLOR_SCALE_TAG = 0xff7d7d7d;

    /**
     * Labels are integer fractions of this value: with 10 they read 8 and 4, while with 2 they
     * read 1 and 0 because of integer division.
     */
    private int mOrdinateLimit=10 ; // 纵坐标上限
    private int mViewWidth = dp2px(65);

    private int mGridUnitY = dp2px(31); // 网格
    private int mTopSpaceUnit = 2; // 上边空
    private int mMainHeightUnit = 5; // 主区
    private int mBottomSpaceUnit = 1; // 下边空
    private int mLeftSpace = dp2px(20); // 左边空

    private int FONT_SIZE_SCALE_TAG = dp2px( 10);
    private int mScaleTagWidth = dp2px( 3);
    private int mScaleTagMarginLeft = dp2px(8);



    public LineChartYAxisView(Context context) {
        super(context);
        init();
    }

    public LineChartYAxisView(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);
        init();
    }

    public LineChartYAxisView(Context context,AttributeSet attributeSet ,int defStyle) {
        super(context,attributeSet,defStyle);
        init();
    }

    /**
     * Both paint and canvas must exist before draw(), which reuses the same two objects for every
     * redraw.
     */
    private void init() {
        mCanvas = new Canvas();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        newCanvas();
        draw();
    }

    /**
     * 设置线条颜色
     * @param color
     */
    public void setLineColor(int color) {
        // The colour is only stored here, so the axis keeps its old colour until redraw() rebuilds
        // the bitmap.
        this.COLOR_Y_AXIS = color;
        this.COLOR_SCALE = color;
    }

    /**
     * 返回总高度
     */
    private int getTotalHeight() {
        return (mTopSpaceUnit + mMainHeightUnit + mBottomSpaceUnit) * mGridUnitY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are overridden, so the view always reports 65 dp by the grid
        // height whatever the layout asks for.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mViewWidth, getTotalHeight());
    }

    /**
     * 重绘
     */
    private void draw() {
        newCanvas(); // 新建画布

        // 画Y轴。
        setToYAxisPaint();
        // The axis runs from the top of the main area (2 units down) to its bottom (7 units down),
        // at the 20 dp left margin.
        mCanvas.drawLine(
                mLeftSpace,
                mTopSpaceUnit * mGridUnitY,
                mLeftSpace,
                (mTopSpaceUnit + mMainHeightUnit) * mGridUnitY,
                mPaint
        );

        // 画两个刻度
        setToScalePaint();
        // Short 3 dp ticks sit 1 and 3 units below the axis top, which is 4/5 and 2/5 of the way
        // up the 5-unit axis and matches the labels computed below.
        mCanvas.drawLine(
                mLeftSpace,
                (mTopSpaceUnit + 1) * mGridUnitY,
                mLeftSpace + mScaleTagWidth,
                (mTopSpaceUnit + 1) * mGridUnitY,
                mPaint
        );
        mCanvas.drawLine(
                mLeftSpace,
                (mTopSpaceUnit + 3) * mGridUnitY,
                mLeftSpace + mScaleTagWidth,
                (mTopSpaceUnit + 3) * mGridUnitY,
                mPaint
        );

        // 画刻度内容
        setToScaleTagPaint();
        String tag1 = String.valueOf(mOrdinateLimit * 4 / 5);
        String tag2 = String.valueOf(mOrdinateLimit * 2 / 5);
        // The text baseline is lowered by 2/5 of the 10 dp font size (4 dp), so the digits sit
        // about level with the tick rather than above it.
        mCanvas.drawText(
                tag1,
                mLeftSpace + mScaleTagMarginLeft,
                (mTopSpaceUnit + 1) * mGridUnitY + FONT_SIZE_SCALE_TAG * 2 / 5,
                mPaint
        );
        mCanvas.drawText(
                tag2,
                mLeftSpace + mScaleTagMarginLeft,
                (mTopSpaceUnit + 3) * mGridUnitY + FONT_SIZE_SCALE_TAG * 2 / 5,
                mPaint
        );

        // 引发刷新
        postInvalidate();
    }

    /**
     * 新建画布
     */
    private void newCanvas() {
        // Each redraw starts from a new transparent bitmap, so nothing from earlier draws remains.
        mBitmap = Bitmap.createBitmap(mViewWidth, getTotalHeight(), Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(mBitmap);
    }

    private void setToYAxisPaint() {
        mPaint.setColor(COLOR_Y_AXIS);
        mPaint.setStrokeWidth(1f);
    }

    private void setToScalePaint() {
        mPaint.setColor(COLOR_SCALE);
        mPaint.setStrokeWidth(2f);
    }

    private void setToScaleTagPaint() {
        mPaint.setColor(COLOR_SCALE_TAG);
        mPaint.setTextSize(FONT_SIZE_SCALE_TAG);
    }

    public int getOrdinateLimit() {
        return mOrdinateLimit;
    }

    /**
     * The new limit is only stored; call redraw() afterwards to see the new labels.
     */
    public void setOrdinateLimit(int ordinateLimit) {
        this.mOrdinateLimit = ordinateLimit;
    }

    /**
     * 外部重绘Y轴
     */
    public void redraw() {
        draw();
        postInvalidate();
    }

    private int dp2px(int dp){
        return Util.dp2px(getContext(),dp);
    }

}
