/*
 * Draws the selected-point marker sprite in a 40 px bitmap: a 30 px white disc with a soft shadow
 * and a 24 px orange disc inside it, leaving a 3 px white ring.
 */
package com.unicom.zing.qrgo.widget.linechart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 激活状态的数据点视图绘制
 */
public enum  LineChartActiveDot {
    INSTANCE;

    private final static int TOTAL_WIDTH = 40;
    private final static int TOTAL_HEIGHT = 40;

    private final static int COLOR_STROKE = Color.WHITE;
    private final static int COLOR_FILL = 0xFFFF9133;
    private final static int COLOR_SHADOW = 0x3f000000;




    public Bitmap newBitmap() {
        return Bitmap.createBitmap(TOTAL_WIDTH, TOTAL_HEIGHT, Bitmap.Config.ARGB_8888);
    }

    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(COLOR_STROKE);
        paint.setShadowLayer(6, 0, 0, COLOR_SHADOW);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawOval(new RectF(5, 5, 35, 35), paint);

        paint.setColor(COLOR_FILL);
        // Clearing the shadow keeps it off the inner disc and off later drawing with the same
        // paint.
        paint.setShadowLayer(0, 0, 0, 0);
        canvas.drawOval(new RectF(8, 8, 32, 32), paint);
    }
}
