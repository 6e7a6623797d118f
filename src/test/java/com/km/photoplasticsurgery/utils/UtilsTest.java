/*
 * Checks the bitmap helpers directly on a 201 x 101 pattern, whose odd size puts the centre
 * exactly on pixel (100, 50). Each deformation test sets AppUtils.mBmpImage first, because the
 * effects read their input from that static field.
 */
package com.km.photoplasticsurgery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.km.photoplasticsurgery.EffectActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/** An area whose red channel is the pixel's x: 0 to 200, centre x 100. */
	private final Bitmap area = EffectActivityTest.pattern(201, 101);

	/**
	 * Red equals x for x below 256, so the red at a pixel tells which source column was copied
	 * there.
	 */
	private int redAt(Bitmap bitmap, int x, int y) {
		return Color.red(bitmap.getPixel(x, y));
	}

	/**
	 * These points lie on or beyond the rim, so they must be copied unchanged; e.g. (190, 95) has
	 * dx = dy = 0.9, so r is about 1.27.
	 */
	private void assertRimKept(Bitmap deformed) {
		assertEquals(area.getWidth(), deformed.getWidth());
		assertEquals(area.getPixel(0, 50), deformed.getPixel(0, 50));
		assertEquals(area.getPixel(200, 50), deformed.getPixel(200, 50));
		assertEquals(area.getPixel(100, 0), deformed.getPixel(100, 0));
		assertEquals(area.getPixel(190, 95), deformed.getPixel(190, 95));
	}

	@Test
	public void bulgePullsFromNearerTheCentreAndGrowsWithItsFactor() {
		AppUtils.mBmpImage = area;
		Bitmap weak = DeformationEffects.getSphereEffect(0.1f);
		Bitmap strong = DeformationEffects.getSphereEffect(1.25f);
		// At (150, 50), r = 0.5; factor 0.1 gives s = 0.0909, scale 0.932 and source x 147; factor
		// 1.25 gives s = 0.556, scale 0.583 and source x 129.
		assertTrue(redAt(weak, 150, 50) < 150);
		assertTrue(redAt(strong, 150, 50) < redAt(weak, 150, 50));
		assertRimKept(strong);
		// The input field must still hold the unchanged area.
		assertTrue(area.sameAs(AppUtils.mBmpImage));
	}

	@Test
	public void shrinkPullsFromFartherOutAndGrowsWithItsValue() {
		AppUtils.mBmpImage = area;
		Bitmap weak = DeformationEffects.getTimeWarp(6);
		Bitmap strong = DeformationEffects.getTimeWarp(106);
		// At (150, 50), angle 6 gives scale 0.5^(20/26 - 1) = 1.17 and source x 159; angle 106
		// gives scale 1.79 and source x 190.
		assertTrue(redAt(weak, 150, 50) > 150);
		assertTrue(redAt(strong, 150, 50) > redAt(weak, 150, 50));
		assertRimKept(strong);
	}

	@Test
	public void edgesFadeFromOpaqueMiddleToTransparentEdges() {
		Bitmap faded = BitmapEffectUtil.getGradualyTransparentEdgesBitmap(area);
		// The centre has r = 0, so its opacity clamps to 1; at (170, 50) it is 2 * (1 - 0.7) =
		// 0.6, about 153; r = 1 or more gives 0.
		assertEquals(255, Color.alpha(faded.getPixel(100, 50)));
		int between = Color.alpha(faded.getPixel(170, 50));
		assertTrue(between > 0 && between < 255);
		assertEquals(0, Color.alpha(faded.getPixel(0, 50)));
		assertEquals(0, Color.alpha(faded.getPixel(100, 100)));
		assertEquals(0, Color.alpha(faded.getPixel(200, 0)));
		assertEquals(area.getPixel(100, 50), faded.getPixel(100, 50));
	}

	@Test
	public void fitKeepsTheAspectRatioInsideTheBox() {
		// Scale is min(100/201, 100/101) = 0.4975, giving 100 x 50; the 50 x 100 bitmap in 300 x
		// 300 gets min(6, 3) = 3 and grows to 150 x 300.
		Bitmap wide = ScalingUtilities.createScaledBitmap(area, 100, 100,
				ScalingUtilities.ScalingLogic.FIT);
		assertEquals(100, wide.getWidth());
		assertEquals(50, wide.getHeight());
		Bitmap tall = ScalingUtilities.createScaledBitmap(Bitmap.createBitmap(50, 100,
				Bitmap.Config.ARGB_8888), 300, 300, ScalingUtilities.ScalingLogic.FIT);
		assertEquals(150, tall.getWidth());
		assertEquals(300, tall.getHeight());
	}

	@Test
	public void decodeUriSubsamplesToTheDisplayAndRejectsNonImages() throws Exception {
		String large = EffectActivityTest.writePng(Bitmap.createBitmap(800, 600,
				Bitmap.Config.ARGB_8888));
		// For 800 x 600 the loop doubles while half the next size still reaches 100 in either
		// dimension: 2, 4, 8, then 50 x 37 fails, so 800 / 8 x 600 / 8 = 100 x 75.
		Bitmap decoded = BitmapUtil.decodeUri(large, 100, 100);
		assertEquals(100, decoded.getWidth());
		assertEquals(75, decoded.getHeight());
		assertNull(BitmapUtil.decodeUri(File.createTempFile("noimage", ".jpg").getPath(), 100, 100));
	}
}
