package com.unicom.zing.qrgo.widget.scanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Viewfinder drawn over the camera preview: the area outside a centred square frame is dimmed,
 * the frame has corner marks and a scan line that runs down it, and the candidate points ZXing
 * reports (through ViewfinderResultPointCallback) flash as dots.
 */
public class ScannerView extends View {

    private static final long ANIMATION_DELAY_MS = 20L;
    /**
     * ARGB colours. An alpha of 0x99, which is 153 of 255, dims the preview to about 60% black.
     */
    private static final int MASK_COLOR = 0x99000000;
    private static final int FRAME_COLOR = 0xFF34C759;
    private static final int POINT_COLOR = 0xC0FFBD21;
    /**
     * Cap on pending points. Going past it drops the oldest down to half: 21 points leave the
     * newest 10.
     */
    private static final int MAX_RESULT_POINTS = 20;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    /**
     * The two lists swap roles at each draw. Every lock is on the list object, not on the field,
     * which onDraw reassigns.
     */
    private List<ResultPoint> mPossibleResultPoints = new ArrayList<>();
    private List<ResultPoint> mLastPossibleResultPoints = new ArrayList<>();
    private int mFrameWidth;
    private int mFrameHeight;
    private int mLaserTop = -1;

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Size of the camera frames whose points are reported, as the frames are decoded (already
     * turned upright); points are scaled from it to this view.
     */
    public void setFrameSize(int width, int height) {
        mFrameWidth = width;
        mFrameHeight = height;
    }

    /** The scan frame in view coordinates: a centred square, 70% of the shorter side. */
    public Rect getFramingRect() {
        // For example, a 1080x1920 view gives side 756, left 162 and top 582.
        int side = Math.min(getWidth(), getHeight()) * 7 / 10;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public void addPossibleResultPoint(ResultPoint point) {
        // The list is read into a local once, so the add lands in the very list that was locked,
        // even if onDraw swaps the fields meanwhile.
        List<ResultPoint> points = mPossibleResultPoints;
        synchronized (points) {
            points.add(point);
            if (points.size() > MAX_RESULT_POINTS) {
                points.subList(0, points.size() - MAX_RESULT_POINTS / 2).clear();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();
        // Before layout the view has no size. Nothing is drawn and no redraw is scheduled, so the
        // animation starts with the next draw.
        if (frame.width() <= 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        // Four bands around the frame leave the frame itself undimmed.
        mPaint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);

        // Corner marks are 20 dp long and 4 dp thick, turned into pixels through the density.
        int corner = (int) (20 * mDensity);
        int thick = (int) (4 * mDensity);
        mPaint.setColor(FRAME_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, mPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, mPaint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, mPaint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, mPaint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, mPaint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, mPaint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, mPaint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, mPaint);

        // The scan line steps down the frame and starts over at the top.
        if (mLaserTop < frame.top || mLaserTop > frame.bottom - thick) {
            // Also covers the first draw, where the start value is -1, and a frame that moved or
            // shrank after a resize.
            mLaserTop = frame.top;
        }
        canvas.drawRect(frame.left + thick, mLaserTop, frame.right - thick, mLaserTop + thick / 2, mPaint);
        // A step of 3 dp every 20 ms is about 150 dp per second.
        mLaserTop += (int) (3 * mDensity);

        drawResultPoints(canvas, width, height);

        // Only the frame rectangle is invalidated for the next animation step.
        postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }

    /** Draws the new points, and the previous batch smaller, then starts a new batch. */
    private void drawResultPoints(Canvas canvas, int width, int height) {
        List<ResultPoint> current = mPossibleResultPoints;
        List<ResultPoint> last = mLastPossibleResultPoints;
        // Without a frame size the points cannot be scaled and are not drawn. The lists are still
        // rotated below.
        if (mFrameWidth > 0 && mFrameHeight > 0) {
            // Points come in frame pixels. For example, a 720x1280 frame on a 1080x1920 view
            // scales by 1.5 on both axes.
            float scaleX = width / (float) mFrameWidth;
            float scaleY = height / (float) mFrameHeight;
            mPaint.setColor(POINT_COLOR);
            synchronized (current) {
                for (ResultPoint point : current) {
                    canvas.drawCircle(point.getX() * scaleX, point.getY() * scaleY, 4 * mDensity, mPaint);
                }
            }
            synchronized (last) {
                for (ResultPoint point : last) {
                    canvas.drawCircle(point.getX() * scaleX, point.getY() * scaleY, 2 * mDensity, mPaint);
                }
            }
        }
        // The old batch is emptied and becomes the list for new points, and the batch just drawn
        // is drawn smaller next time. So each point shows on two draws.
        synchronized (last) {
            last.clear();
        }
        mLastPossibleResultPoints = current;
        mPossibleResultPoints = last;
    }
}
