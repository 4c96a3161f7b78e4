/*
 * Draws a day-indexed line chart into an off-screen bitmap that onDraw simply copies to the
 * screen. setData turns each Point (x as a 1-based day index, y as its value) into a DataPoint
 * placed on a grid of fixed dp cells. initChart then sizes the layout, redraws the linked y axis,
 * rebuilds the bitmap and calls back. reDraw paints grid, x-axis tags, indicator, area fill, line,
 * dots and bubble in that order, each step first reconfiguring the one shared mPaint. A touch near
 * a point selects it, which redraws everything and notifies the callback.
 */
package com.unicom.zing.qrgo.widget.linechart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.unicom.zing.qrgo.util.ChartUtil;
import com.unicom.zing.qrgo.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 折线图主视图区, 主视图区内容采用Canvas重绘机制
 * */
public class LineChartDataView extends View{
    private int COLOR_GRID = 0xffeeeeee;
    private final int COLOR_X_AXIS_TAG = 0xffB8B8B8;
    private final int COLOR_ACTIVE_X_AXIS_TAG = 0xFFFF9133;
    private final int COLOR_ACTIVE_INDICATOR = 0xFFF6F6F6;
    private final int COLOR_DATA_LINE = 0xFFFFC18C;
    private final int COLOR_DATA_FILL = 0x7FFFF2E6;


    /**
     * mAbscissaLimit is the number of day columns and x-axis tags; mOrdinateLimit is the value
     * drawn at the top of the plot, reset by setData.
     */
    private int mAbscissaLimit = 31, mOrdinateLimit = 10;
    /**
     * One grid cell in pixels, converted from dp; every chart coordinate is a multiple or fraction
     * of these two.
     */
    private int mGridUnitX = dp2px(45), mGridUnitY = dp2px(31);
    private int mIndicatorWidth = dp2px(19), mIndicatorHeight = dp2px(12);
    private int FONT_SIZE_X_AXIS_TAG = dp2px(8);
    private int mXAxisTagMarginTop = dp2px(17), mXAxisTagDirection = -45;
    /**
     * Vertical layout in grid rows: 2 rows of space above the plot, 5 rows of plot, 1 row below
     * for tags, so the view is 8 cells tall.
     */
    private int mTopSpaceUnit = 2, mMainHeightUnit = 5, mBottomSpaceUnit = 1;

    private List<DataPoint> mPoints = new ArrayList<>();
    /**
     * 1-based index of the selected point; values below 1 mean nothing is selected.
     */
    private int mActiveIndex = -1;
    private Paint mPaint;
    /**
     * One Canvas is reused: initWidget points it at each sprite bitmap in turn, and newCanvas
     * points it at mBitmap, which every draw step writes to.
     */
    private Canvas mCanvas = new Canvas();
    /**
     * mBitmap holds the whole chart; the other three are sprites drawn once in initWidget and
     * stamped onto mBitmap.
     */
    private Bitmap mBitmap, mBubbleBitmap, mDotBitmap, mActiveDotBitmap;
    private LineChartDot mLineChartDot;
    private LineChartActiveDot mLineChartActiveDot;
    private LineChartActiveBubble mLineChartActiveBubble;
    private LineChartYAxisView mYAxis;
    private LineChartRecall mLineChartRecall;


    /**
     * Sets the grid-line colour, not the data line; nothing is redrawn here, so the colour appears
     * on the next reDraw from initChart or activate.
     */
    public void setLineColor(int color) {
        this.COLOR_GRID = color;
    }

    public LineChartDataView(Context context) {
        super(context);
        init();
    }

    public LineChartDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChartDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Renders each sprite once by pointing the shared canvas at its bitmap and drawing with
     * mPaint, then retargets the canvas to mBitmap, so it must run after newCanvas and after
     * mPaint exists.
     */
    private void initWidget() {
        if(mCanvas == null){
            Util.i("canvas is not ready.");
            return;
        }
        mLineChartDot = LineChartDot.INSTANCE;
        mLineChartActiveDot = LineChartActiveDot.INSTANCE;
        mLineChartActiveBubble = LineChartActiveBubble.INSTANCE;

        mDotBitmap = mLineChartDot.newBitmap();
        mCanvas.setBitmap(mDotBitmap);
        mLineChartDot.draw(mCanvas, mPaint);

        mActiveDotBitmap = mLineChartActiveDot.newBitmap();
        mCanvas.setBitmap(mActiveDotBitmap);
        mLineChartActiveDot.draw(mCanvas, mPaint);

        mBubbleBitmap = mLineChartActiveBubble.newBitmap();
        mCanvas.setBitmap(mBubbleBitmap);
        mLineChartActiveBubble.draw(mCanvas, mPaint);
        mCanvas.setBitmap(mBitmap);
    }

    private void init() {

        mPoints = new ArrayList<>();
        // The chart bitmap is created first so initWidget can point the canvas back at it, and
        // mPaint must exist before initWidget draws the sprites.
        newCanvas();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        initWidget();
        drawDefault();
    }

    private void drawDefault() {
        reDraw();
    }

    private void reDraw() {
        // Grows the column count so every point has a column; it is never shrunk here.
        if (mAbscissaLimit < mPoints.size()) {
            mAbscissaLimit = mPoints.size();
        }
        // A fresh bitmap is allocated on every redraw, sized to the current column count, so
        // earlier drawing is discarded rather than erased.
        newCanvas();
        drawGrid();
        drawXAxisTags();
        drawData();
        // postInvalidate schedules onDraw to copy the new bitmap to the screen.
        postInvalidate();
    }

    private void newCanvas() {
        mBitmap = Bitmap.createBitmap(
                getTotalWidth(),
                getTotalHeight(),
                Bitmap.Config.ARGB_8888
        );
        mCanvas.setBitmap(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);

    }

    /**
     * Ignores the parent's measure specs and always reports the chart's own size, e.g. with 31
     * columns the width is 32 cells of 45dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getTotalWidth();
        int height = getTotalHeight();
        setMeasuredDimension(width, height);
    }

    private void drawData() {
        if (mPoints.size() == 0) {
            return;
        }
        // Sorting by day index makes the line and fill run left to right, and puts index i at list
        // position i-1 when indexes run 1..n without gaps, which drawActiveBubble relies on.
        Collections.sort(mPoints, new Comparator<DataPoint>() {
            @Override
            public int compare(DataPoint l, DataPoint r) {
                return l.index - r.index;
            }
        });
        // The fill goes first so the line, dots and bubble paint over it; the bubble is last so it
        // sits above every dot.
        drawDataFill();
        drawDataLine();
        drawDots();
        drawActiveBubble();
    }

    private void drawActiveBubble() {
        // Accepts indexes 1..size, then reads the point by list position rather than by searching
        // for its index.
        if (mActiveIndex >= 1 // if is activated
                && mActiveIndex <= mPoints.size()) {
            DataPoint data = mPoints.get(mActiveIndex - 1);
            mLineChartActiveBubble.drawAtPosition(
                    mCanvas,
                    mBubbleBitmap,
                    mPaint,
                    data.position.x,
                    data.position.y,
                    "" + data.value
            );
        }
    }

    private void drawDots() {
        for (DataPoint data : mPoints) {
            drawDot(data.position.x, data.position.y, data.index == mActiveIndex);
        }
    }

    private void drawDot(int x, int y, boolean isActive) {
        // Picks the sprite by whether this point is selected and centres it on the point by
        // subtracting half its size, 20 px for the 40 px sprites.
        Bitmap mActiveDotBitmap = isActive ? this.mActiveDotBitmap : mDotBitmap;
        mCanvas.drawBitmap(
                mActiveDotBitmap,
                x - mActiveDotBitmap.getWidth() / 2,
                y - mActiveDotBitmap.getHeight() / 2,
                mPaint
        );
    }

    private void drawDataLine() {
        setToDataLinePaint();
        // Starts from the bottom-left of the plot (x 0, row 7), so the first segment rises from
        // the baseline to the first point.
        Point startPoint = new Point(0, (mTopSpaceUnit + mMainHeightUnit) * mGridUnitY);

        for (DataPoint data : mPoints) {
            mCanvas.drawLine(startPoint.x, startPoint.y, data.position.x, data.position.y, mPaint);
            // Each later segment starts at the previous point's position.
            startPoint = data.position;
        }
    }

    private void drawDataFill() {
        setToDataFillPaint();
        Point startPoint = new Point(0, (mTopSpaceUnit + mMainHeightUnit) * mGridUnitY);
        Path path = new Path();
        path.moveTo(startPoint.x, startPoint.y);
        for (DataPoint data : mPoints) {
            path.lineTo(data.position.x, data.position.y);
        }
        // Drops straight down from the last point to the baseline and closes back to the start,
        // giving the area under the line; this needs at least one point, which drawData checks.
        Point endPoint = new Point(mPoints.get(mPoints.size() - 1).position.x, startPoint.y);
        path.lineTo(endPoint.x, endPoint.y);
        path.close();
        mCanvas.drawPath(path, mPaint);
    }


    private void drawXAxisTags() {
        setToXAxisTagPaint();
        for (int i = 1; i <= mAbscissaLimit; i++) {
            // Tags are two-digit day numbers: 1 becomes "01", 12 stays "12".
            String tag = StringUtils.leftPad("" + i, 2, "0");
            int x = i * mGridUnitX;
            // Anchored at the column's x, 17dp below the bottom of the plot.
            int y = (mTopSpaceUnit + mMainHeightUnit) * mGridUnitY + mXAxisTagMarginTop;
            // Rotated -45 degrees (counter-clockwise) about the anchor, then rotated back by the
            // same amount so later drawing is unaffected.
            mCanvas.rotate(mXAxisTagDirection, x, y);
            if (i == mActiveIndex) {
                // The selected day's tag uses the highlight colour, then the normal tag paint is
                // restored for the remaining tags.
                setToActiveXAxisTagPaint();
                mCanvas.drawText(tag, x, y, mPaint);
                setToXAxisTagPaint();
            } else {
                mCanvas.drawText(tag, x, y, mPaint);
            }
            mCanvas.rotate(-mXAxisTagDirection, x, y);
        }
        drawIndicator();
    }

    private void drawIndicator() {
        // Draws a triangle under the selected column with its apex 12dp above the bottom edge and
        // a 19dp base lying on the bottom edge.
        if (mActiveIndex >= 1) {
            setToActiveIndicatorPaint();
            Path path = new Path();
            path.moveTo(mActiveIndex * mGridUnitX, getTotalHeight() - mIndicatorHeight);
            path.lineTo(mActiveIndex * mGridUnitX + mIndicatorWidth / 2, getTotalHeight());
            path.lineTo(mActiveIndex * mGridUnitX - mIndicatorWidth / 2, getTotalHeight());
            path.close();
            mCanvas.drawPath(path, mPaint);
        }
    }

    private void drawGrid() {
        setToGridPaint();
        // draw vertical lines
        for (int i = 0; i <= mAbscissaLimit; i++) {
            // Vertical lines at x = 0 through mAbscissaLimit cells, spanning only the plot rows 2
            // to 7.
            mCanvas.drawLine(
                    mGridUnitX * i,
                    mTopSpaceUnit * mGridUnitY,
                    mGridUnitX * i,
                    (mTopSpaceUnit + mMainHeightUnit) * mGridUnitY,
                    mPaint
            );
        }
        // draw selected horizontal lines in the first column
        for (int i : new int[]{0, 2, 4, 5}) {
            // Offsets 0, 2, 4 and 5 are plot rows, so these lines sit at grid rows 2, 4, 6 and 7.
            mCanvas.drawLine(
                    0,
                    (mTopSpaceUnit + i) * mGridUnitY,
                    mGridUnitX,
                    (mTopSpaceUnit + i) * mGridUnitY,
                    mPaint
            );
        }
        // draw horizontal lines across the remaining columns
        for (int i = 0; i <= mMainHeightUnit; i++) {
            // These run from one cell in to the last vertical line, so the extra cell that
            // getTotalWidth adds on the right gets no horizontal lines.
            mCanvas.drawLine(
                    mGridUnitX,
                    (mTopSpaceUnit + i) * mGridUnitY,
                    mAbscissaLimit * mGridUnitX,
                    (mTopSpaceUnit + i) * mGridUnitY,
                    mPaint
            );
        }

    }


    private void setToDataFillPaint() {
        mPaint.setColor(COLOR_DATA_FILL);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private void setToDataLinePaint() {
        mPaint.setColor(COLOR_DATA_LINE);
        mPaint.setStrokeWidth(4);
    }


    private void setToGridPaint() {
        mPaint.setColor(COLOR_GRID);
        mPaint.setStrokeWidth(1);
    }

    private void setToXAxisTagPaint() {
        mPaint.setColor(COLOR_X_AXIS_TAG);
        mPaint.setTextSize(FONT_SIZE_X_AXIS_TAG);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void setToActiveXAxisTagPaint() {
        mPaint.setColor(COLOR_ACTIVE_X_AXIS_TAG);
        mPaint.setTextSize(FONT_SIZE_X_AXIS_TAG);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void setToActiveIndicatorPaint() {
        mPaint.setColor(COLOR_ACTIVE_INDICATOR);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Column count plus one cell; with the default 31 columns and 45dp cells this is 1440dp.
     */
    private int getTotalWidth() {
        return (1 + mAbscissaLimit) * mGridUnitX;
    }

    /**
     * With the defaults this is 8 rows, 248dp at 31dp per row.
     */
    private int getTotalHeight() {
        return (mTopSpaceUnit + mMainHeightUnit + mBottomSpaceUnit) * mGridUnitY;
    }

    private int dp2px(int dpValue) {
        return Util.dp2px(getContext(), dpValue);
    }

    /**
     * Finds the largest y (0 for an empty or all-negative list) and rebuilds mPoints using x as
     * the day index and y as the value; it draws nothing, so initChart or activate must follow.
     */
    public void setData(List<Point> data) {
        int maxPointValue = 0;
        for (Point point : data) {
            if (point.y > maxPointValue) {
                maxPointValue = point.y;
            }
        }
        // Must be set before the points are built, because setPoint divides by it to place each
        // point vertically.
        this.mOrdinateLimit = (int)ChartUtil.getOrdinateLimit(maxPointValue);
        mPoints = new ArrayList<>();
        for (Point d : data) {
            DataPoint p = new DataPoint();
            p.setPoint(d.x, d.y);
            mPoints.add(p);
        }
        // Keeps the linked y axis on the same scale; the axis is redrawn later in initChart.
        if (mYAxis!=null){
            mYAxis.setOrdinateLimit(mOrdinateLimit);
        }

    }

    /**
     * Accepts any index up to the point count, so 0 or -1 clears the selection; the whole chart is
     * then redrawn.
     */
    public void activate(int index) {
        if (index <= mPoints.size()) {
            mActiveIndex = index;
            reDraw();
        }
    }

    /**
     * Call after setData and after the view has layout params from its parent: resize reads them,
     * then the axis and chart are redrawn and the callback is told.
     */
    public void initChart() {
        resize();
        if (mYAxis != null) {
            mYAxis.redraw();
        }
        reDraw();
        if (mLineChartRecall!=null){
            mLineChartRecall.lineChartInitCompleteRecall(this);
        }
    }

    private void resize() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Sets the layout size to the chart size computed from the current column count.
        layoutParams.height = getTotalHeight();
        layoutParams.width = getTotalWidth();
        setLayoutParams(layoutParams);
    }

    public void setYAxis(LineChartYAxisView yAxis) {
        this.mYAxis = yAxis;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event type, moves included, is hit-tested; the base class's result is returned
        // unchanged.
        Point touchPoint = new Point((int) event.getX(), (int) event.getY());
        checkTouch(touchPoint);
        return super.onTouchEvent(event);
    }

    private void checkTouch(Point touchPoint) {
        // Points are in index order, so the first one within range wins.
        for (DataPoint point : mPoints) {
            if (point.whetherHit(touchPoint)) {
                activatePoint(point);
                break;
            }
        }
    }

    private void activatePoint(DataPoint dataPoint) {
        // Only a change of selection redraws and calls back, so dragging over the same point does
        // nothing more.
        if (mActiveIndex != dataPoint.index) {
            activate(dataPoint.index);
            if (mLineChartRecall!=null){
                mLineChartRecall.lineChartTouchRecall(dataPoint.index);
            }
        }
    }

    public void setLineChartRecall(LineChartRecall lineChartRecall) {
        this.mLineChartRecall = lineChartRecall;
    }

    /**
     * The first callback fires at the end of initChart, the second after a touch selects a
     * different point, with that point's 1-based index.
     */
    public interface LineChartRecall {
        void lineChartInitCompleteRecall(LineChartDataView lineChartDataView);
        void lineChartTouchRecall(int dataIndex);
    }

    public int getGridUnitX() {
        return mGridUnitX;
    }

    public int getDataSize() {
        return mPoints.size();
    }
    class DataPoint {
        int index, value;
        Point position;

        boolean whetherHit(Point point) {
            // Compares squared distances to avoid a square root; the hit radius is half a grid
            // row, e.g. if mGridUnitY were 93 px the limit is 8649 / 4 = 2162, about 46 px.
            int distanceSquare = (position.x - point.x) * (position.x - point.x) +
                    (position.y - point.y) * (position.y - point.y);
            int limitSquare = mGridUnitY * mGridUnitY / 4;
            return distanceSquare < limitSquare;
        }

        void setPoint(int index, int value) {
            // An index below 1 leaves the fields at their defaults.
            if (index >= 1) {
                this.index = index;
                this.value = value;
                Point position = new Point();
                position.x = index * mGridUnitX;
                // Value 0 lands on the plot bottom (row 7), a value equal to mOrdinateLimit on the
                // plot top (row 2), and half the limit at row 4.5; the division is done in double
                // so small values are not truncated.
                position.y = (int) ((mTopSpaceUnit + mMainHeightUnit * (1 - (value * 1.0) / mOrdinateLimit)) * mGridUnitY);
                this.position = position;
            }
        }


    }

    /**
     * Sets the column count for the next reDraw, which still raises it to the number of points if
     * that is larger.
     */
    public void setTotalDate(int amount) {
        this.mAbscissaLimit = amount;
    }
}
