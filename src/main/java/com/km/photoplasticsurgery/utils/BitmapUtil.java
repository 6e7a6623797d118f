package com.km.photoplasticsurgery.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * Decodes the image file at url, subsampled by the largest power of two that still leaves it
	 * large enough to fill a width x height display. Returns null when the file is no image.
	 */
	public static Bitmap decodeUri(String url, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, options);

		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width
				|| options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(url, options);
	}

	/** Decodes the saved image at path, or returns null when it can't be read. */
	public static Bitmap getImageFromSDCard(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
