/*
 * Draws a freehand signature from touch input and exports it as a compressed JPEG. onTouchEvent
 * records each stroke as a list of integer points in pointTraces and invalidates. onDraw replays
 * every stroke and shows or hides the hosting activity's clear button. save and getmBitmap take a
 * snapshot of the rendered view through the drawing cache. clear empties the strokes and forces a
 * redraw.
 */
package com.unicom.zing.qrgo.signatureversion;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 自定义签名view,保存生成签名图片
 */
public class SignatureView extends View {
    /**
     * Shared style for every stroke: 10 px black lines with round caps.
     */
    private Paint mPaint;
    /**
     * The stroke in progress; it is the same list object last added to pointTraces, so points
     * appended here appear on the next draw.
     */
    private ArrayList<Point> pointTrace;//点轨迹
    /**
     * All strokes in drawing order; empty means nothing has been signed yet.
     */
    private ArrayList<ArrayList<Point>> pointTraces = new ArrayList<ArrayList<Point>>();
    private Bitmap mBitmap;


    public SignatureView(Context context) {
        super(context);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignatureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SignatureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor ends here, so all instances share the same paint setup.
     */
    private void init() {
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStrokeWidth(10);
        mPaint.setColor(Color.parseColor("#000000"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.MITER);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        pointTraces.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no strokes, gray hint text is drawn near the centre and the activity's clear button
        // is hidden; once any stroke exists the button is shown again.
        if (pointTraces.size() == 0) {
            Paint p = new Paint();
            p.setTextSize(48);
            p.setColor(Color.GRAY);
            canvas.drawText("请在该区域签名", getWidth() / 2 - 168, getHeight() / 2 - 24, p);
            if (getContext() instanceof SignatureversionAativity) {
                ((SignatureversionAativity) getContext()).setClearButton(false);
            }
        } else {
            ((SignatureversionAativity) getContext()).setClearButton(true);
        }
        // Each stroke is drawn as segments between consecutive points, so points A, B, C give
        // lines A-B and B-C. A stroke holding only its DOWN point is drawn as a dot.
        for (int i = 0; i < pointTraces.size(); i++) {
            if (pointTraces.get(i).size() > 1) {
                for (int j = 1; j < pointTraces.get(i).size(); j++) {
                    canvas.drawLine(pointTraces.get(i).get(j - 1).x, pointTraces.get(i).get(j - 1).y, pointTraces.get(i).get(j).x,
                            pointTraces.get(i).get(j).y, mPaint);
                }
            } else if (pointTraces.get(i).size() == 1) {
                canvas.drawPoint(pointTraces.get(i).get(0).x, pointTraces.get(i).get(0).y, mPaint);
            }
        }
    }

    //清除画板
    public void clear() {
        // The hint text reappears on the redraw that invalidate triggers.
        pointTraces.clear();
        if (pointTrace != null) {
            pointTrace.clear();
        }
        mBitmap = null;
        invalidate();

    }

    public Bitmap getmBitmap() {
        // This tests only the current stroke, so after clear() it returns null, as it does if
        // nothing was ever captured.
        if(pointTrace != null && pointTrace.size() != 0){
            setDrawingCacheEnabled(true);// 允许当前窗口保存缓存信息,这样getDrawingCache()方法才会返回一个Bitmap
            buildDrawingCache(true);
            mBitmap = getDrawingCache(true);
        }

        return mBitmap;
    }

    public boolean save(String name) {
        // With nothing drawn this returns false and creates no file.
        if(pointTraces.size() != 0){
            setDrawingCacheEnabled(true);// 允许当前窗口保存缓存信息,这样getDrawingCache()方法才会返回一个Bitmap
            buildDrawingCache(true);
            mBitmap = getDrawingCache(true);
            File file = new File(name);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                compressBmpFileSize(mBitmap, 40960L, 50 * 1024, fileOutputStream);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                closeStream(fileOutputStream);
            }
        }else {
            return false;
        }
    }

    private void closeStream(FileOutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Lowers JPEG quality in steps of 10 from 100 until the in-memory result is at most maxSize
     * bytes, then compresses the bitmap again straight into output at the chosen quality. Example
     * with maxSize 40960: if quality 100 gives 60000 bytes and quality 90 gives 35000, the loop
     * stops at 90.
     */
    public static void compressBmpFileSize(Bitmap bitmap, long maxSize, long minFileSize, FileOutputStream output) {
        // 初始化字节流对象
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // 质量压缩方法，把压缩后的数据存放到bos中 (100表示不压缩，0表示压缩到最小)
        int baseQuality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, baseQuality, bos);

        // 大于maxSize时每次降低10的质量继续压缩
        while (bos.size() > maxSize) {
            bos.reset();
            baseQuality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, baseQuality, bos);
        }

        // With the values save passes (40960 and 51200), this holds whenever the loop ran, so the
        // example above ends at quality 92.
        if (baseQuality != 100 && bos.size() <= minFileSize) {
            baseQuality += 2;

            bitmap.compress(Bitmap.CompressFormat.JPEG, baseQuality, bos);
        }

        // 将压缩后的图片保存的本地上指定路径中
        bitmap.compress(Bitmap.CompressFormat.JPEG, baseQuality, output);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point point;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each finger-down starts a new stroke and adds it to pointTraces at once, so a
                // stroke is drawn even before any move.
                pointTrace = new ArrayList<Point>();
                point = new Point((int) event.getX(), (int) event.getY());
                pointTrace.add(point);
                pointTraces.add(pointTrace);
                break;
            case MotionEvent.ACTION_MOVE:
                point = new Point((int) event.getX(), (int) event.getY());
                // MOVE, UP and CANCEL append to pointTrace, so they rely on an earlier DOWN having
                // set it.
                pointTrace.add(point);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                point = new Point((int) event.getX(), (int) event.getY());
                pointTrace.add(point);
                break;

        }
        invalidate();
        // Returning true claims the gesture, so the view keeps receiving the MOVE and UP events.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Both sides are split into units of 20 and 9 and the smaller unit wins. For example,
        // 1000x600 gives units of 50 and 66, so the view measures 1000x450.
        if (wSpecMode == MeasureSpec.EXACTLY && hSpecMode == MeasureSpec.EXACTLY) { //两个都是精确模式,也就是边界是不变的,20:9
            wSpecSize /= 20;
            hSpecSize /= 9;
            if (wSpecSize >= hSpecSize) {  //两者均取其小
                setMeasuredDimension(hSpecSize * 20, hSpecSize * 9);
            } else {
                setMeasuredDimension(wSpecSize * 20, wSpecSize * 9);
            }

        } else if (wSpecMode == MeasureSpec.AT_MOST) {  //宽度最大模式
            setMeasuredDimension(200, hSpecSize);  //宽度写死,高度取其值
        } else if (hSpecMode == MeasureSpec.AT_MOST) {  //高度最大模式
            setMeasuredDimension(wSpecSize, 200);  //高度写死,宽度取其值
        }


    }
}
