package com.km.photoplasticsurgery.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScalingUtilities {

	public enum ScalingLogic {
		/** The whole source fits inside the destination box. */
		FIT
	}

	/**
	 * Returns a new bitmap at the largest size that fits dstWidth x dstHeight and keeps the
	 * source's aspect ratio.
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		float scale = Math.min((float) dstWidth / unscaledBitmap.getWidth(),
				(float) dstHeight / unscaledBitmap.getHeight());
		int width = Math.round(unscaledBitmap.getWidth() * scale);
		int height = Math.round(unscaledBitmap.getHeight() * scale);

		Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(unscaledBitmap, null, new Rect(0, 0, width, height),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}
}
