package com.brisara.tools;

import android.graphics.Bitmap;

public final class Tool {

	/** Builds the photo from 3 bytes (red, green, blue) per pixel, row by row from the top. */
	public static Bitmap createRgbBitmap(byte[] rgb, int width, int height) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			// 0xFF000000 makes every pixel opaque. rgb needs at least 3 x width x height bytes.
			pixels[i] = 0xFF000000 | ((rgb[i * 3] & 0xFF) << 16) | ((rgb[i * 3 + 1] & 0xFF) << 8)
					| (rgb[i * 3 + 2] & 0xFF);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
