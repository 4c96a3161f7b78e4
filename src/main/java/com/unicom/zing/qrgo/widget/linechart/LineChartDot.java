/*
 * Draws the marker sprite for unselected points in a 40 px bitmap: a 22 px white disc with a 5 px
 * shadow and a 16 px orange disc inside it, leaving a 3 px ring.
 */
package com.unicom.zing.qrgo.widget.linechart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 描述折线的单独点视图绘制
 */
public enum LineChartDot {

    INSTANCE;

    private final static int TOTAL_WIDTH = 40;
    private final static int TOTAL_HEIGHT = 40;

    private final static int COLOR_STOKE = 0xFFFFFFFF;
    private final static int COLOR_FILL = 0xFFFF9133;
    private final static int COLOR_SHADOW = 0x3f000000;



    public Bitmap newBitmap() {
        return Bitmap.createBitmap(TOTAL_WIDTH, TOTAL_HEIGHT, Bitmap.Config.ARGB_8888);
    }

    public void draw(Canvas canvas, Paint paint) {
        // set stroke
        paint.setColor(COLOR_STOKE);
        paint.setShadowLayer(5, 0, 0, COLOR_SHADOW);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawOval(new RectF(9, 9, 31, 31), paint);

        // set fill
        paint.setColor(COLOR_FILL);
        // The shadow is cleared before the inner disc, and the paint is left with an orange fill
        // for whatever uses it next.
        paint.setShadowLayer(0, 0, 0, 0x00000000);
        canvas.drawOval(new RectF(12, 12, 28, 28), paint);
    }


}
