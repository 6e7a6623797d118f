package com.km.photoplasticsurgery.utils;

import android.graphics.Bitmap;

/**
 * Deforms the area in AppUtils.mBmpImage around its centre and returns the result as a new bitmap
 * of the same size. Distances are measured in the ellipse inscribed in the area, 1 at its rim:
 * the rim and all beyond it stay where they are.
 */
public class DeformationEffects {

	/**
	 * Bulge: a pixel at distance r takes its colour from r * (1 - s * (1 - r * r)), nearer the
	 * centre, with s = factor / (1 + factor), so a larger factor bulges more.
	 */
	public static Bitmap getSphereEffect(float factor) {
		return deform(true, factor / (1.0 + factor));
	}

	/**
	 * Shrink: a pixel at distance r takes its colour from r ^ (20 / (20 + angle)), farther out,
	 * so a larger angle pinches more.
	 */
	public static Bitmap getTimeWarp(int angle) {
		return deform(false, 20.0 / (20 + angle));
	}

	private static Bitmap deform(boolean bulge, double strength) {
		Bitmap source = AppUtils.mBmpImage;
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		int[] result = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);

		float centerX = (width - 1) / 2f;
		float centerY = (height - 1) / 2f;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double dx = (x - centerX) / centerX;
				double dy = (y - centerY) / centerY;
				double r = Math.sqrt(dx * dx + dy * dy);
				int sourceX = x;
				int sourceY = y;
				if (r > 0 && r < 1) {
					// The source distance over r
					double scale = bulge ? 1 - strength * (1 - r * r) : Math.pow(r, strength - 1);
					sourceX = Math.round(centerX + (float) (dx * scale) * centerX);
					sourceY = Math.round(centerY + (float) (dy * scale) * centerY);
				}
				result[y * width + x] = pixels[sourceY * width + sourceX];
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(result, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
