/*
 * Draws the orange value bubble shown above the selected chart point. draw paints it once into a
 * bitmap from newBitmap, as a rounded rectangle with a rotated square under it as a pointer.
 * drawAtPosition then stamps that bitmap so the pointer tip sits above the point and writes the
 * value text centred inside it.
 */
package com.unicom.zing.qrgo.widget.linechart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.apache.commons.lang3.StringUtils;

/**
 * 激活状态的数据气泡视图绘制
 */
public enum LineChartActiveBubble {
    INSTANCE;

    private final static int TOTAL_WIDTH = 80;
    private final static int TOTAL_HEIGHT = 50;

    private final static int FONT_SIZE_CONTENT = 22;
    private final static int COLOR_CONTENT = Color.WHITE;

    private final static int BUBBLE_WIDTH = 80;
    private final static int BUBBLE_HEIGHT = 41;
    private final static int BUBBLE_CORNER_HEIGHT = 7;
    private final static int BUBBLE_CORNER_WIDTH = 14;
    private final static int BUBBLE_ROUND_RADIUS = 3;
    private final static int COLOR_BUBBLE_BACKGROUND = 0xFFFF9133;

    /**
     * Equals 56, the x of the pointer tip inside the bitmap, so subtracting it puts the tip
     * straight above positionX.
     */
    private final static int POSITION_OFFSET_X = TOTAL_WIDTH * 7 / 10;
    private final static int POSITION_OFFSET_Y = 80;


    public Bitmap newBitmap() {
        return Bitmap.createBitmap(TOTAL_WIDTH, TOTAL_HEIGHT, Bitmap.Config.ARGB_8888);
    }

    public void draw(Canvas canvas, Paint paint) {
        // The pointer is drawn first because it also sets the paint to the orange fill that the
        // rectangle then reuses.
        drawIndicator(canvas, paint);
        canvas.drawRoundRect(
                new RectF(0, 0, BUBBLE_WIDTH, BUBBLE_HEIGHT),
                BUBBLE_ROUND_RADIUS,
                BUBBLE_ROUND_RADIUS,
                paint
        );
    }

    private void drawIndicator(Canvas canvas, Paint paint) {
        paint.setColor(COLOR_BUBBLE_BACKGROUND);
        paint.setStyle(Paint.Style.FILL);
        // A 10 px square rotated 45 degrees about its corner (56, 34) becomes a diamond reaching
        // down to about y 48, so its lower half pokes out below the 41 px rectangle as the
        // pointer.
        float indicatorStartX = TOTAL_WIDTH * 7 / 10;
        float indicatorStartY = TOTAL_HEIGHT * 34 / 50;
        canvas.rotate(45, indicatorStartX, indicatorStartY);
        canvas.drawRect(
                new RectF(indicatorStartX, indicatorStartY, indicatorStartX + 10, indicatorStartY + 10),
                paint
        );
        // Rotating back by the same angle restores the canvas before the rectangle is drawn.
        canvas.rotate(-45, indicatorStartX, indicatorStartY);
    }

    /**
     * 在指定位置指定文字重绘活动状态气泡
     *
     * @param canvas    画布
     * @param srcBitmap 初始气泡图片
     * @param paint     画笔
     * @param positionX 活动点x坐标
     * @param positionY 活动点y坐标
     * @param content   气泡文字内容
     */
    public void drawAtPosition(Canvas canvas, Bitmap srcBitmap, Paint paint,
                               int positionX, int positionY, String content) {
        int startX = positionX - POSITION_OFFSET_X;
        int startY = positionY - POSITION_OFFSET_Y;
        canvas.drawBitmap(srcBitmap, startX, startY, paint);
        // Blank text leaves just the empty bubble.
        if (!StringUtils.isBlank(content)) {
            paint.setColor(COLOR_CONTENT);
            paint.setTextSize(FONT_SIZE_CONTENT);
            paint.setTextAlign(Paint.Align.CENTER);
            // The baseline is the bubble's middle plus a third of the text size, e.g. 20.5 + 22/3
            // ≈ 27.8, which roughly centres the glyphs vertically; x is the bubble's horizontal
            // centre.
            canvas.drawText(
                    content,
                    startX + BUBBLE_WIDTH / 2,
                    startY + BUBBLE_HEIGHT / 2f + paint.getTextSize() / 3,
                    paint
            );
        }
    }
}
