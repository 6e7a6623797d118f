package com.km.photoplasticsurgery.utils;

import android.graphics.Bitmap;

public class BitmapEffectUtil {

	/**
	 * Returns a copy whose alpha is kept within half the distance from the centre to the edges
	 * (measured in the inscribed ellipse) and falls linearly from there to 0 at the edges.
	 */
	public static Bitmap getGradualyTransparentEdgesBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		float centerX = (width - 1) / 2f;
		float centerY = (height - 1) / 2f;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double dx = (x - centerX) / centerX;
				double dy = (y - centerY) / centerY;
				double opacity = Math.min(1, Math.max(0, 2 * (1 - Math.sqrt(dx * dx + dy * dy))));
				int pixel = pixels[y * width + x];
				int alpha = (int) ((pixel >>> 24) * opacity);
				pixels[y * width + x] = (pixel & 0x00FFFFFF) | (alpha << 24);
			}
		}

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}
}
