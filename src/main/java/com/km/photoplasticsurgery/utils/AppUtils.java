package com.km.photoplasticsurgery.utils;

import android.graphics.Bitmap;

public class AppUtils {

	/**
	 * Shared image buffer: EffectView crops the touched area into it, and the effects read it.
	 */
	public static Bitmap mBmpImage;
}
