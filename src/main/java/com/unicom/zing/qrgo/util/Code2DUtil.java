package com.unicom.zing.qrgo.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code bitmaps (zxing), black on white.
 */
public final class Code2DUtil {
    /** Quiet zone of create2DCode, in modules. */
    private static final int MARGIN = 2;

    /** A w x h QR code of text with a white quiet zone; null if text cannot be encoded. */
    public static Bitmap create2DCode(String text, int w, int h) {
        BitMatrix matrix = encode(text, w, h, MARGIN);
        return matrix == null ? null : toBitmap(matrix);
    }

    /** A w x h QR code of text whose modules fill the whole bitmap, without quiet zone. */
    public static Bitmap create2DCodeNoBoader(String text, int w, int h) {
        BitMatrix matrix = encode(text, w, h, 0);
        if (matrix == null) return null;
        // Even with margin 0, zxing scales modules by a whole factor and centres them, leaving
        // white padding. The enclosing rectangle finds the modules themselves.
        int[] rect = matrix.getEnclosingRectangle();
        Bitmap full = toBitmap(matrix);
        // A matrix with no set module has no rectangle, so the full bitmap is returned as it is.
        if (rect == null) return full;
        Bitmap code = Bitmap.createBitmap(full, rect[0], rect[1], rect[2], rect[3]);
        // Filtering is off so module edges stay sharp when stretched to w x h.
        return Bitmap.createScaledBitmap(code, w, h, false);
    }

    private static BitMatrix encode(String text, int w, int h, int margin) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // still readable under QrCreator's icon
        try {
            return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
        } catch (WriterException | IllegalArgumentException e) {
            LogUtil.e("QR encode failed: " + e.getMessage());
            return null;
        }
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // For example, 300 x 300 needs 90,000 ints, about 360 KB, before the bitmap itself.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
