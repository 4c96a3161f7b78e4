/*
 * Draws a filled right triangle in a color taken from XML attributes, spanning the view's full
 * bounds. The three constructors chain to the last, which reads the color once. onDraw rebuilds
 * the shape from the measured size on every draw.
 */
package com.unicom.zing.qrgo.LayoutViews.commonViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.unicom.zing.qrgo.R;

public class DropDownIconView  extends View {

    private int color;

    public DropDownIconView(Context context) {
        this(context, null);
    }

    public DropDownIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DrapDownIconView);

        // Index 0 of the styleable. When no color is given it stays 0, which is fully transparent,
        // so nothing visible is drawn.
        this.color = ta.getColor(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Path path = new Path();
        // The vertices run top-right, bottom-right, bottom-left and back. For a 20 by 10 view they
        // are (20,0), (20,10) and (0,10), a triangle whose right angle sits in the bottom-right
        // corner.
        path.moveTo(this.getMeasuredWidth(), 0);// 此点为多边形的起点
        path.lineTo(this.getMeasuredWidth(), this.getMeasuredHeight());
        path.lineTo(0, this.getMeasuredHeight());
        path.lineTo(this.getMeasuredWidth(), 0);
        canvas.drawPath(path, paint);
    }
}
