/*
 * Draws a dashed horizontal line of light gray rectangles that fill the view's full height.
 */
package com.unicom.zing.qrgo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.unicom.zing.qrgo.R;

public class CustomLineView extends View{

    public CustomLineView(Context context) {
        super(context);
    }

    public CustomLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    protected void onDraw(Canvas canvas) {
        int width=getMeasuredWidth();
        // The loop runs width/5 + 1 times. For example, a 100 pixel view with a line width of 2
        // draws 21 dashes starting at x = 0, 10, ..., 200, and the first dash covers 0 to 8.
        int maxNumber=width/5;

        int rectHeight = getMeasuredHeight();

            Paint mPaint = new Paint();
           float lineWidth = getResources() .getDimension(R.dimen.line_width);
            // 画虚线：每段长 4 个线宽，间隔 1 个线宽
            for(float i=0;i<=maxNumber;i++){
                mPaint.setColor(getResources().getColor(R.color.light_gray));
                canvas.drawRect(i*5*lineWidth, 0, lineWidth*4+ i*5*lineWidth, rectHeight, mPaint);

            }


    }


}
