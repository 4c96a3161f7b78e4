/*
 * Draws a ring progress indicator with a centred text label, rendering the ring, arc and text into
 * a bitmap sized to the view and copying it to the screen on each onDraw. Colours, ring width and
 * text size come from XML attributes, with defaults. gotoProgress animates the arc from its
 * current fraction to the target over 500 ms, and each frame stores the value and requests a
 * repaint. exception stops any animation and shows the arc at its current length in the exception
 * colour, and initProgressBar resets to the normal state at zero. All three also replace the
 * label.
 */
package com.unicom.zing.qrgo.widget.progressBar;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.util.Util;

import org.apache.commons.lang3.StringUtils;

public class DonutProgressBar  extends View {

    /**
     * This is the fraction of the ring to fill: the arc sweeps 360 times this value, so 0.25 gives
     * 90 degrees and 1 a full circle.
     */
    private float mProgress = 0.25f;
    private float mProgressWidth;

    private int mProgressState=STATE_NORMAL;    //进度条状态，初始为正常
    private int mProgressBackgroundColor;
    private int mNormalProgressColor;
    private int mExceptionProgressColor;

    private float mTagSize; //文字大小
    private String mTagContent = "载入中"; //文字内容

    private Bitmap mBitmap;
    private Canvas mCanvas = new Canvas();
    private Paint mPaint = new Paint();

    private ValueAnimator mAnimator;

    /**
     * Only STATE_NORMAL selects the normal colour in redraw; any other value draws with the
     * exception colour.
     */
    public static final int STATE_NORMAL = 0;  //正常
    public static final int STATE_EXCEPTION = 9;    //异常情况

    @IntDef({STATE_NORMAL,STATE_EXCEPTION})
    public @interface ProgressState{}  //进度条状态的取值

    /**
     * 一个参数的构造方法
     * @param context
     */
    public DonutProgressBar(Context context) {
        this(context, null);
    }

    /**
     * 自定义组件   传入上下文 和 属性集合
     * @param context  上下文
     * @param attrs   属性集合
     */
    public DonutProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**  传入上下文和属性设置，进行组件的初始化
     * @param context  上下文
     * @param attrs  属性集合
     * @param defStyleAttr  默认的风格
     */
    public DonutProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * 带默认样式资源的构造方法
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)    //父类的四参数构造方法从 5.0 开始才有
    public DonutProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * 获取颜色   传入的参数 是上下文 和 颜色的id
     * @param context
     * @param color
     * @return
     */
    private int getColor(Context context, int color) {
        return ContextCompat.getColor(context, color);  //使用v4支持包中返回颜色值的方法
    }

    /**
     * 初始化组件，读取自定义属性
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Each attribute falls back to a colour resource or a fixed size when it is not set in
        // XML. The array is recycled once all values are read.
        TypedArray mAttrTypedArray = context.obtainStyledAttributes(attrs, R.styleable.DonutProgressBar);   //获取用户属性的设置
        mProgressBackgroundColor = mAttrTypedArray.getColor(R.styleable.DonutProgressBar_progressBackground, getColor(context, R.color.gray_eeeeee)); //获取进度的背景颜色
        mNormalProgressColor = mAttrTypedArray.getColor(R.styleable.DonutProgressBar_normalProgress, getColor(context, R.color.green_71cb4f));  //正常状态的进度颜色
        mExceptionProgressColor = mAttrTypedArray.getColor(R.styleable.DonutProgressBar_exceptionProgress, getColor(context, R.color.red_ff6060)); //异常状态的进度颜色
        mProgressWidth = mAttrTypedArray.getDimension(R.styleable.DonutProgressBar_progressWidth, Util.dp2px(10f));  //进度条 的宽度
        // getDimension returns pixels, so the default 20f means 20 px and is not scaled by
        // density.
        mTagSize = mAttrTypedArray.getDimension(R.styleable.DonutProgressBar_tagSize, 20f);  //文字大小
        mAttrTypedArray.recycle();

        mPaint.setAntiAlias(true);
    }

    /**
     * 绘制
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bitmap is rebuilt from the current width, height, progress and state on every draw,
        // so no separate invalidation bookkeeping is needed.
        redraw();   //重新绘制
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);

    }

    /**
     * 在内部画布上画出底圈、进度和文字
     */
    private void redraw() {
        newCanvas();
        int width = getWidth(); //获取宽度  高度
        int height = getHeight();
        // The smaller side sets the ring size, and the ring sits in the top-left square. For
        // example, a 300 by 200 px view draws a 200 px ring centred at (100, 100).
        int size = Math.min(width, height); //取宽高中较小的值，避免变形

        int circleCenter = size / 2; //中心点
        // The radius is inset by half the stroke so the stroke stays inside the square. A size of
        // 200 and a width of 30 give centre 100 and radius 85, so the stroke covers 70 to 100 from
        // the centre. The int cast applies before the division.
        int radius = circleCenter - (int) mProgressWidth / 2; //半径

        //画灰色底圈
        mPaint.setStrokeWidth(mProgressWidth);  //设置进度条的宽度
        mPaint.setColor(mProgressBackgroundColor);  //进度条的背景的灰色
        mPaint.setStyle(Paint.Style.STROKE);

        mCanvas.drawCircle(circleCenter, circleCenter, radius, mPaint);   //绘制了圆形

        //按状态选择进度颜色
        int normalProgress = mProgressState == STATE_NORMAL ? mNormalProgressColor : mExceptionProgressColor;
        mPaint.setColor(normalProgress);    //设置画圆的颜色

        RectF oval = new RectF(circleCenter - radius, circleCenter - radius, circleCenter + radius, circleCenter + radius );
        // The arc starts at 270 degrees, the top of the circle, and sweeps clockwise by the
        // progress angle; round caps give its ends a rounded shape.
        mPaint.setStrokeCap(Paint.Cap.ROUND); //设置线端的形状
        //画进度
        mCanvas.drawArc(oval, 270, 360 * mProgress, false, mPaint); //根据进度画圆弧

        //画文字
        if (StringUtils.isNotBlank(mTagContent)) {

            // The text reuses the arc paint, so the stroke width and style must be reset to fill.
            // The colour stays as the progress colour chosen above.
            mPaint.setTextSize(mTagSize);
            mPaint.setStrokeWidth(0f);
            mPaint.setStyle(Paint.Style.FILL);
            Rect bounds = new Rect();
            mPaint.getTextBounds(mTagContent, 0, mTagContent.length(), bounds);
            // The text is centred from its measured bounds: its left edge is half the text width
            // left of centre, and its baseline half the text height below centre.
            mCanvas.drawText(
                    mTagContent,
                    circleCenter - bounds.width() / 2,
                    bounds.height() / 2 + circleCenter,
                    mPaint
            );


        }
    }

    /**
     * 创建画布的方法
     */
    private void newCanvas() {
        // Bitmap.createBitmap rejects a zero width or height. This method is reached only through
        // onDraw, when the view has a size.
        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(mBitmap);
    }

    /**
     * Callers reach this through initProgressBar or the animator. postInvalidate schedules onDraw,
     * which rebuilds the bitmap with the new value.
     */
    private void setProgress(float progress) {
        //刷新进度
        this.mProgress = progress;
        //重绘View
        postInvalidate();
    }

    /**
     * Stopping a running animation keeps an older animator from writing mProgress after a new
     * target or the exception state has been set.
     */
    private void cancelAnimate() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    /**
     * 进度条的初始化方法
     * @param tag
     */
    public void initProgressBar(String tag) {
        //应在初始化时调用
        //初始化状态为 正常
        mProgressState = STATE_NORMAL;
        mTagContent = tag;
        // Progress goes to zero at once, with no animation.
        setProgress(0);
    }

    /**
     * 调度进度的方法
     * @param progress
     * @param tag
     */
    public void gotoProgress( float progress, String tag) {    //参数 进度 以及 进度的文字描述
        mProgressState = STATE_NORMAL;
        mTagContent = tag;
        //根据原进度和新进度，开启 evaluator 动画，控制进度条补齐进度
        cancelAnimate();

        // The animation starts from the current mProgress, which may be mid-animation, so an
        // interrupted animation continues from where it stopped.
        mAnimator = ValueAnimator.ofObject(new FloatEvaluator(), mProgress, progress);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // FloatEvaluator produces Float values. Each frame goes through setProgress so
                // that it triggers a repaint.
                float curProgress = (float) animation.getAnimatedValue();
                setProgress(curProgress);
            }
        });
        mAnimator.setDuration(500L); //动画的时间
        mAnimator.start();
    }

    /**
     * 显示异常状态和文字
     * @param tag
     */
    public void exception(String tag) {
        //异常时，进度条变色
        mProgressState = STATE_EXCEPTION;
        mTagContent = tag;
        // Cancelling leaves mProgress where the animation stopped, so the arc keeps that length in
        // the exception colour.
        cancelAnimate();
        postInvalidate();
    }


}
