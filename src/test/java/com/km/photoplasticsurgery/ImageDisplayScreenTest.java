/*
 * Opens ImageDisplayScreen on a 60 x 40 PNG passed as the imgPath extra, and checks that it shows
 * the image, logs its screen view, offers the file for sharing and deletes it only after
 * confirmation. setUp writes a fresh temp file for each test, so the deletion in one test does not
 * affect the others.
 */
package com.km.photoplasticsurgery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageDisplayScreenTest {

	private final Bitmap image = EffectActivityTest.pattern(60, 40);
	private File file;

	@Before
	public void setUp() throws Exception {
		file = new File(EffectActivityTest.writePng(image));
	}

	private ImageDisplayScreen launch() {
		Intent intent = new Intent().putExtra("imgPath", file.getPath());
		return Robolectric.buildActivity(ImageDisplayScreen.class, intent).setup().get();
	}

	@Test
	public void showsTheImageAndSendsTheScreenView() {
		ImageView view = launch().findViewById(R.id.imageview_showimage);
		assertTrue(image.sameAs(((BitmapDrawable) view.getDrawable()).getBitmap()));
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("screen=ImageDisplayScreen"));
	}

	@Test
	public void shareOffersThePngFile() {
		ImageDisplayScreen screen = launch();
		EffectActivityTest.click(screen, R.string.share);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteAsksThenDeletesAndCloses() {
		ImageDisplayScreen screen = launch();
		EffectActivityTest.click(screen, R.string.delete);
		// Negative must keep both the file and the screen; Delete is clicked again because the
		// first dialog closes, and positive must delete the file and finish the screen.
		EffectActivityTest.click(
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(file.exists());
		assertFalse(screen.isFinishing());

		EffectActivityTest.click(screen, R.string.delete);
		EffectActivityTest.click(
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(file.exists());
		assertTrue(screen.isFinishing());
	}
}
