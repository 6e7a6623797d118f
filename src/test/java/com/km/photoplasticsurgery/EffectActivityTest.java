package com.km.photoplasticsurgery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.km.photoplasticsurgery.view.EffectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {

	/** 320 x 160 fits the 320 px wide EffectView unscaled. */
	private final Bitmap photo = pattern(320, 160);
	private EffectActivity activity;
	private EffectView view;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static Bitmap pattern(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				bitmap.setPixel(x, y, Color.rgb(x % 256, y % 256, x * y % 256));
			}
		}
		return bitmap;
	}

	public static File writePng(Bitmap bitmap, String name) throws Exception {
		File file = new File(System.getProperty("java.io.tmpdir"), System.nanoTime() + name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void launch(Bitmap image) throws Exception {
		Intent intent = new Intent();
		if (image != null) {
			intent.putExtra("url", writePng(image, "photo.png").getPath());
		}
		activity = Robolectric.buildActivity(EffectActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		view = (EffectView) activity.findViewById(R.id.effectView);
	}

	/** Touches the view at x, y of the image and returns the confirmation dialog, if any. */
	private Dialog touch(int x, int y) {
		int top = view.getHeight() / 2 - view.getBitmap().getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, x, top + y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static Bitmap preview(Dialog dialog) {
		ImageView image = (ImageView) dialog.findViewById(R.id.imageView_cropped);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private static File[] savedFiles(Activity activity) {
		File folder = new File(Environment.getExternalStorageDirectory()
				+ activity.getString(R.string.image_path));
		File[] files = folder.listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void opensThePhotoAndSendsTheScreenView() throws Exception {
		launch(photo);
		assertTrue(photo.sameAs(view.getBitmap()));
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("screen=EffectActivity"));
	}

	@Test
	public void closesWithAMessageWithoutUrlOrImage() throws Exception {
		launch(null);
		assertEquals(activity.getString(R.string.saved_warning_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		Intent intent = new Intent().putExtra("url", File.createTempFile("noimage", ".png").getPath());
		activity = Robolectric.buildActivity(EffectActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.unable_to_load), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void touchInsideTheImagePreviewsTheTouchedAreaOnly() throws Exception {
		launch(photo);
		Bitmap before = view.getBitmap();
		// A touch below the image opens no new dialog.
		assertSame(ShadowDialog.getLatestDialog(), touch(160, 200));

		Dialog dialog = touch(200, 80);
		assertTrue(dialog.isShowing());
		Bitmap preview = preview(dialog);
		Rect area = new Rect(100, 0, 300, 160);
		boolean changed = false;
		for (int x = 0; x < preview.getWidth(); x++) {
			for (int y = 0; y < preview.getHeight(); y++) {
				if (preview.getPixel(x, y) != before.getPixel(x, y)) {
					assertTrue(x + "," + y, area.contains(x, y));
					changed = true;
				}
			}
		}
		assertTrue(changed);
	}

	@Test
	public void sliderAndToggleRecomputeThePreview() throws Exception {
		launch(photo);
		Dialog dialog = touch(160, 80);
		Bitmap first = preview(dialog);

		SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekbar_brushsize);
		seekBar.setProgress(50);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap weaker = preview(dialog);
		assertFalse(first.sameAs(weaker));

		ImageView toggle = (ImageView) dialog.findViewById(R.id.button_toggle);
		toggle.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.toggle_shrink, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		Bitmap shrunk = preview(dialog);
		assertFalse(shrunk.sameAs(weaker));

		toggle.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.toggle_bulge, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		assertTrue(preview(dialog).sameAs(weaker));
	}

	@Test
	public void doneKeepsThePreviewAndCancelDropsIt() throws Exception {
		launch(photo);
		Bitmap before = view.getBitmap();
		Dialog dialog = touch(160, 80);
		dialog.findViewById(R.id.button_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertSame(before, view.getBitmap());

		dialog = touch(160, 80);
		Bitmap preview = preview(dialog);
		dialog.findViewById(R.id.button_Done).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(preview.sameAs(view.getBitmap()));
	}

	@Test
	public void savesOnlyAfterDone() throws Exception {
		launch(photo);
		click(activity, activity.getString(R.string.save));
		assertEquals(activity.getString(R.string.effect_not_applied), ShadowToast.getTextOfLatestToast());
		assertEquals(0, savedFiles(activity).length);

		touch(160, 80).findViewById(R.id.button_Done).performClick();
		Bitmap edited = view.getBitmap();
		click(activity, activity.getString(R.string.save));
		assertEquals(activity.getString(R.string.saved_msg), ShadowToast.getTextOfLatestToast());
		File[] saved = savedFiles(activity);
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		assertTrue(edited.sameAs(BitmapFactory.decodeFile(saved[0].getPath())));
	}

	@Test
	public void saveCropsToTheNonTransparentBounds() throws Exception {
		Bitmap image = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
		for (int x = 250; x < 310; x++) {
			for (int y = 40; y < 120; y++) {
				image.setPixel(x, y, Color.BLUE);
			}
		}
		launch(image);
		// The touched area lies in the transparent part, so the effect leaves the block as it is.
		touch(40, 80).findViewById(R.id.button_Done).performClick();
		click(activity, activity.getString(R.string.save));
		Bitmap saved = BitmapFactory.decodeFile(savedFiles(activity)[0].getPath());
		assertEquals(60, saved.getWidth());
		assertEquals(80, saved.getHeight());
		assertEquals(Color.BLUE, saved.getPixel(0, 0));
		assertEquals(Color.BLUE, saved.getPixel(59, 79));
	}
}
