package com.km.photoplasticsurgery.listener;

/**
 * Told by EffectView when a touch has picked the area that the effect is applied to.
 */
public interface OnCroppedBitmap {

	void onGetCroppedBitmap();
}
