/*
 * Makes picture captchas: a single shared instance draws a fresh random code onto a new bitmap and
 * remembers it, and getCode returns whatever the last createBitmap drew. The code and the picture
 * always match because both come from the same createBitmap call.
 */
package com.unicom.zing.qrgo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Picture captcha: createBitmap draws a new random code with noise lines, getCode returns the
 * code last drawn.
 */
public class Code {
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 160;
    private static final int HEIGHT = 60;
    private static final int FONT_SIZE = 40;
    private static final int LINE_COUNT = 4;

    private static Code instance;

    private final Random random = new Random();
    /**
     * Null until the first createBitmap; each later call replaces it.
     */
    private String code;

    private Code() {
    }

    public static synchronized Code getInstance() {
        if (instance == null) {
            instance = new Code();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE);
        paint.setFakeBoldText(true);
        // 160 / 5 = 32, so the glyphs start near 16, 48, 80 and 112, each pushed right by 0 to 7
        // px.
        int step = WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(darkColor());
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            // 30 + 13.3 gives a baseline near 43, moved by -4 to +4.
            float y = HEIGHT / 2f + FONT_SIZE / 3f + random.nextInt(9) - 4;
            canvas.drawText(String.valueOf(code.charAt(i)), step / 2f + i * step + random.nextInt(8), y, paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(darkColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int darkColor() {
        // Each channel is 0 to 159, so text and lines stay dark against the light grey (238)
        // ground.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
