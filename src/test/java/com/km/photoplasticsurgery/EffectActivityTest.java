/*
 * Drives EffectActivity under Robolectric with a PNG written to a temp file, and checks loading,
 * the dialog a touch opens, the slider and the bulge/shrink toggle, Done and Cancel, and saving.
 * launch stores the newest activity and its EffectView in fields, which touch, savedFolder and
 * assertToast then read, so launch must run first in each test. After each interaction the main
 * looper is idled so posted work and dialogs are in place before asserting. pattern, writePng and
 * the static click helpers are also used by the other test classes.
 */
package com.km.photoplasticsurgery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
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
		// Runs each AsyncTask step on the calling thread, so image loading and effect work finish
		// inside launch or touch rather than after the assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Colour encodes position (red x mod 256, green y mod 256, blue x*y mod 256), so any moved
	 * pixel shows up; e.g. (200, 80) is rgb(200, 80, 128), since 16000 mod 256 is 128.
	 */
	public static Bitmap pattern(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				bitmap.setPixel(x, y, Color.rgb(x % 256, y % 256, x * y % 256));
			}
		}
		return bitmap;
	}

	/**
	 * PNG is lossless, so decoding the file gives back exactly these pixels, which the sameAs
	 * checks depend on.
	 */
	public static String writePng(Bitmap bitmap) throws Exception {
		File file = File.createTempFile("image", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/**
	 * Idling after the click lets handlers posted by the click, such as showing or closing a
	 * dialog, run before the caller asserts.
	 */
	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the first view in the window whose text matches the string resource; it throws if no
	 * such view is found.
	 */
	static void click(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text),
				View.FIND_VIEWS_WITH_TEXT);
		click(found.get(0));
	}

	/**
	 * setup() takes the activity through create, start and resume; url may be null, which one test
	 * uses.
	 */
	private void launch(String url) {
		activity = Robolectric.buildActivity(EffectActivity.class, new Intent().putExtra("url", url))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		view = activity.findViewById(R.id.effectView);
	}

	/** Touches the image at x, y and returns the latest dialog. */
	private Dialog touch(int x, int y) {
		// The image is vertically centred in the view, so y is offset by half the height
		// difference; e.g. in a 480 px high view top is 240 - 80 = 160, and touch(200, 80) lands
		// at 240.
		int top = view.getHeight() / 2 - view.getBitmap().getHeight() / 2;
		// Only an ACTION_DOWN is dispatched, so opening the dialog must need nothing more than the
		// down event.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, top + y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the previous dialog when the touch opened none, which is how the below-image
		// check tells that nothing new appeared.
		return ShadowDialog.getLatestDialog();
	}

	private static Bitmap preview(Dialog dialog) {
		ImageView image = dialog.findViewById(R.id.imageView_cropped);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/**
	 * File.list() on this path yields null while no such folder exists, which savesOnlyAfterDone
	 * relies on.
	 */
	private File savedFolder() {
		return new File(Environment.getExternalStorageDirectory()
				+ activity.getString(R.string.image_path));
	}

	private void assertToast(int text) {
		// Only the most recent toast is compared; earlier ones are ignored.
		assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensThePhotoAndSendsTheScreenView() throws Exception {
		launch(writePng(photo));
		assertTrue(photo.sameAs(view.getBitmap()));
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("screen=EffectActivity"));
	}

	@Test
	public void closesWithAMessageWithoutUrlOrImage() throws Exception {
		// With no url extra the screen must warn and finish; the second launch uses an empty file,
		// which decodes to no image.
		launch(null);
		assertToast(R.string.saved_warning_msg);
		assertTrue(activity.isFinishing());

		launch(File.createTempFile("noimage", ".png").getPath());
		assertToast(R.string.unable_to_load);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void touchInsideTheImagePreviewsTheTouchedAreaOnly() throws Exception {
		launch(writePng(photo));
		// A touch below the image opens no new dialog.
		assertSame(ShadowDialog.getLatestDialog(), touch(160, 200));

		// The changed pixels must all lie within 100 px either side of the touch at x = 200, that
		// is x 100 to 299; y is not bounded.
		Dialog dialog = touch(200, 80);
		assertTrue(dialog.isShowing());
		Bitmap preview = preview(dialog);
		int changed = 0;
		for (int x = 0; x < 320; x++) {
			for (int y = 0; y < 160; y++) {
				if (preview.getPixel(x, y) != photo.getPixel(x, y)) {
					assertTrue(x + "," + y, x >= 100 && x < 300);
					changed++;
				}
			}
		}
		// Without this check an unchanged preview would pass the loop above.
		assertTrue(changed > 0);
	}

	@Test
	public void sliderAndToggleRecomputeThePreview() throws Exception {
		launch(writePng(photo));
		Dialog dialog = touch(160, 80);
		Bitmap first = preview(dialog);

		SeekBar seekBar = dialog.findViewById(R.id.seekbar_brushsize);
		seekBar.setProgress(50);
		// setProgress does not call onStopTrackingTouch, so the test calls it directly, as lifting
		// a finger off the slider would.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap weaker = preview(dialog);
		assertFalse(first.sameAs(weaker));

		// The first click switches to shrink and changes the preview; the second switches back,
		// and the preview must equal the slider-50 bulge again.
		ImageView toggle = dialog.findViewById(R.id.button_toggle);
		click(toggle);
		assertEquals(R.drawable.toggle_shrink, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		assertFalse(preview(dialog).sameAs(weaker));

		click(toggle);
		assertEquals(R.drawable.toggle_bulge, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		assertTrue(preview(dialog).sameAs(weaker));
	}

	@Test
	public void doneKeepsThePreviewAndCancelDropsIt() throws Exception {
		launch(writePng(photo));
		Bitmap before = view.getBitmap();
		Dialog dialog = touch(160, 80);
		click(dialog.findViewById(R.id.button_cancel));
		assertFalse(dialog.isShowing());
		// Cancel must leave the very same Bitmap object in the view, not just equal pixels.
		assertSame(before, view.getBitmap());

		dialog = touch(160, 80);
		Bitmap preview = preview(dialog);
		click(dialog.findViewById(R.id.button_Done));
		assertFalse(dialog.isShowing());
		assertTrue(preview.sameAs(view.getBitmap()));
	}

	@Test
	public void savesOnlyAfterDone() throws Exception {
		launch(writePng(photo));
		// Saving before any Done only warns and writes nothing.
		click(activity, R.string.save);
		assertToast(R.string.effect_not_applied);
		assertNull(savedFolder().list());

		click(touch(160, 80).findViewById(R.id.button_Done));
		click(activity, R.string.save);
		assertToast(R.string.saved_msg);
		// Exactly one PNG is written, and it decodes to the view's current bitmap.
		File[] saved = savedFolder().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		assertTrue(view.getBitmap().sameAs(BitmapFactory.decodeFile(saved[0].getPath())));
	}

	@Test
	public void saveCropsToTheNonTransparentBounds() throws Exception {
		// A new ARGB_8888 bitmap starts fully transparent, so the only opaque pixels are the 60 x
		// 80 blue block at x 250 to 309, y 40 to 119.
		Bitmap image = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
		for (int x = 250; x < 310; x++) {
			for (int y = 40; y < 120; y++) {
				image.setPixel(x, y, Color.BLUE);
			}
		}
		launch(writePng(image));
		// The touched area is all transparent, so the effect leaves the blue block as it is.
		click(touch(40, 80).findViewById(R.id.button_Done));
		click(activity, R.string.save);
		Bitmap saved = BitmapFactory.decodeFile(savedFolder().listFiles()[0].getPath());
		// The save is cropped to that block, so (59, 79) of the file is the block's corner (309,
		// 119).
		assertEquals(60, saved.getWidth());
		assertEquals(80, saved.getHeight());
		assertEquals(Color.BLUE, saved.getPixel(59, 79));
	}
}
