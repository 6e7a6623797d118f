/*
 * Loads the image whose path arrives in the "url" intent extra, previews a bulge or shrink
 * distortion from the effect view in a confirmation dialog, and saves the accepted result as a PNG
 * on external storage. Loading, rendering each preview and saving each run in an AsyncTask behind
 * a non-cancelable progress dialog. When the effect view calls onGetCroppedBitmap, the dialog
 * opens. Its seek bar and toggle set mProgressValue and isShrink, which applyEffect reads to
 * redraw the preview into mBmp. Done hands mBmp back to the view and sets isEffectApplied, which
 * OnClickSave requires before it writes anything.
 */
package com.km.photoplasticsurgery;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.photoplasticsurgery.listener.OnCroppedBitmap;
import com.km.photoplasticsurgery.utils.BitmapUtil;
import com.km.photoplasticsurgery.view.EffectView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EffectActivity extends Activity implements OnCroppedBitmap {

	private EffectView mEffectView;
	/**
	 * Current preview bitmap; each applyEffect result replaces it, Done passes it to the view and
	 * Cancel recycles it.
	 */
	private Bitmap mBmp;
	/**
	 * Selects the warp effect when true and the sphere effect when false in applyEffect; both
	 * dialog buttons reset it to false.
	 */
	private boolean isShrink = false;
	protected static final String TAG = "KM";
	private ProgressDialog mProgressDialog;
	private int width, height;
	private boolean isDialogDismissed;
	/**
	 * Last seek bar position, starting at 4; with 4, a bulge uses 10 / (4 + 8) ≈ 0.83 and a shrink
	 * uses 4 + 6 = 10.
	 */
	private int mProgressValue = 4;
	/**
	 * Becomes true only after Done in the dialog; until then OnClickSave shows a warning instead
	 * of saving.
	 */
	private boolean isEffectApplied = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effect);

		mEffectView = findViewById(R.id.effectView);
		mEffectView.setListener(this);

		// Shared by every SaveOutputAsynchTask, which shows it before writing and dismisses it
		// afterwards.
		mProgressDialog = new ProgressDialog(this);

		mProgressDialog.setMessage("Saving Image...");
		mProgressDialog.setCancelable(false);

		// Screen size, used as the target size when decoding the picked image.
		Display display = getWindowManager().getDefaultDisplay();

		width = display.getWidth();
		height = display.getHeight();

		Intent intent = getIntent();

		// Without a path the activity shows a warning and finishes; finish does not return, so
		// tracking and the ad below still run.
		if (intent != null && intent.getStringExtra("url") != null) {
			String path = intent.getStringExtra("url");
			loadBitmap(path);
		} else {
			Toast.makeText(EffectActivity.this,
					getString(R.string.saved_warning_msg), Toast.LENGTH_LONG)
					.show();
			finish();
		}
		// Get tracker.
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("EffectActivity");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		// Back shows a ready ad, then finishes and consumes the key; otherwise default handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (AdMobManager.isReady(getApplication())) {
				AdMobManager.show();
				finish();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/*
	 * Asynchronously Loading Bitmap from the uri of image
	 */
	private void loadBitmap(String url) {

		new AsyncTask<String, Integer, Bitmap>() {

			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(EffectActivity.this);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Loading...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected Bitmap doInBackground(String... params) {

				Bitmap bitmap = null;
				try {
					// Any decoding exception is only printed and yields null, which onPostExecute
					// handles.
					bitmap = BitmapUtil.decodeUri(params[0], width, height);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {

				progressDialog.dismiss();
				// A null bitmap shows an error and closes the screen, since there is nothing to
				// edit.
				if (result != null)
					mEffectView.setPickedBitmap(result);
				else {
					Toast.makeText(EffectActivity.this,
							getString(R.string.unable_to_load),
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}.execute(url);
	}

	@Override
	public void onGetCroppedBitmap() {
		try {
			showConfirmationDialog();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void showConfirmationDialog() throws IOException {

		isDialogDismissed = false;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);

		dialog.setContentView(R.layout.layout_dialog_confirmation);

		final ImageView done = dialog
				.findViewById(R.id.button_Done);
		ImageView cancel = dialog.findViewById(R.id.button_cancel);
		final ImageView croppedImage = dialog
				.findViewById(R.id.imageView_cropped);
		final ImageView toggleButton = dialog
				.findViewById(R.id.button_toggle);
		final SeekBar seekBar = dialog
				.findViewById(R.id.seekbar_brushsize);

		// The first preview always uses sphere strength 1.25, which is what applyEffect computes
		// for a seek bar at 0, not the current value.
		mBmp = mEffectView.getPreviewSphereEffectBitmap(1.25f);
		croppedImage.setImageBitmap(mBmp);

		// Moving the seek bar only records the value; the effect is rendered once, when the touch
		// is released.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				applyEffect(croppedImage);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				mProgressValue = progress;
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isShrink = false;
				isDialogDismissed = true;
				mBmp.recycle();
				dialog.dismiss();

				if (AdMobManager.isReady(getApplication())) {
					AdMobManager.show();
				}
			}
		});

		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isDialogDismissed = true;

				/* reset shrink if its true */
				isShrink = false;
				isEffectApplied = true;
				// The accepted preview becomes the view's bitmap, so later effects and saving
				// start from it.
				mEffectView.setPickedBitmap(mBmp);
				dialog.dismiss();

				if (AdMobManager.isReady(getApplication())) {
					AdMobManager.show();
				}

			}
		});

		toggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the mode and re-renders at the current strength, swapping the icon to
				// match.
				if (isShrink) {
					isShrink = false;
					applyEffect(croppedImage);
					toggleButton.setImageResource(R.drawable.toggle_bulge);
				} else {
					isShrink = true;
					applyEffect(croppedImage);
					toggleButton.setImageResource(R.drawable.toggle_shrink);
				}

			}
		});

		if (!isDialogDismissed)
			dialog.show();
	}

	/**
	 * Saves only when the view holds a bitmap; a null bitmap does nothing, with no message.
	 */
	public void OnClickSave(View v) {

		if (isEffectApplied) {
			try {
				if (mEffectView.getBitmap() != null) {
					saveOutput(mEffectView.getBitmap());
				}
			} catch (FileNotFoundException e) {
				Toast.makeText(EffectActivity.this,
						getString(R.string.saved_warning_msg),
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(EffectActivity.this,
					getString(R.string.effect_not_applied), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Writes a bitmap to a timestamped PNG under external storage, with the path fixed when the
	 * task is built.
	 */
	public class SaveOutputAsynchTask extends AsyncTask<Void, Void, Void> {

		String filePath = null;
		File file = null;
		boolean isSaved = false;

		Bitmap display;

		public SaveOutputAsynchTask(Bitmap bitmap) {
			filePath = Environment.getExternalStorageDirectory().toString()
					+ getString(R.string.image_path) + getCurrentImageName();
			file = new File(filePath);
			isSaved = false;
			display = bitmap;

		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A recycled bitmap is skipped, leaving isSaved false so the warning toast appears.
			if (!display.isRecycled()) {
				display = cropTransparentArea(display);

				/* Create Parent Folder if not exist */
				file.getParentFile().mkdirs();

				try {
					FileOutputStream out = new FileOutputStream(file);
					try {
						// PNG keeps transparency. The quality argument of 90 has no effect on this
						// lossless format. compress returns false when writing fails.
						isSaved = display.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.flush();
					} finally {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					isSaved = false;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mProgressDialog.dismiss();

			if (isSaved) {
				if (AdMobManager.isReady(getApplication())) {
					AdMobManager.show();
				}
				Toast.makeText(EffectActivity.this,
						getString(R.string.saved_msg), Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(EffectActivity.this,
						getString(R.string.saved_warning_msg),
						Toast.LENGTH_LONG).show();
			}

			// Releases the pixel memory of the bitmap held after cropping once it is written.
			if (display != null) {
				display.recycle();
				display = null;
			}

			super.onPostExecute(result);
		}

	}

	private void saveOutput(Bitmap display) throws FileNotFoundException {
		new SaveOutputAsynchTask(display).execute();
	}

	/* Crops the bitmap to the bounds of its non-transparent pixels */
	private Bitmap cropTransparentArea(Bitmap bitmap) {

		int minX = bitmap.getWidth();
		int minY = bitmap.getHeight();
		int maxX = 0;
		int maxY = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int pixel = bitmap.getPixel(x, y);
				if (pixel != Color.TRANSPARENT) {
					if (minX > x)
						minX = x;
					if (maxX < x)
						maxX = x;
					if (minY > y)
						minY = y;
					if (maxY < y)
						maxY = y;
				}
			}
		}

		int width = maxX - minX + 1;
		int height = maxY - minY + 1;
		// A fully transparent image leaves the min bounds above the max bounds and returns the
		// input unchanged.
		if (width > 0 && height > 0) {
			return Bitmap.createBitmap(bitmap, minX, minY, width, height);
		} else {
			return bitmap;
		}

	}

	/**
	 * To get unique name
	 */
	public static String getCurrentImageName() {
		return System.currentTimeMillis() + ".png";
	}

	/* applying Shrink or bulge effects */
	private void applyEffect(final ImageView imageViewPreview) {
		// Reads isShrink and mProgressValue when the background work runs, not when the task is
		// created. The result replaces both mBmp and the preview image.
		new AsyncTask<Void, Void, Bitmap>() {

			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(EffectActivity.this);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.applying_effects));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected Bitmap doInBackground(Void... params) {

				Bitmap bitmap = null;

				float bulgeValue = 10.0f;

				// Float division, so a seek bar at 0 logs Infinity rather than throwing; the
				// logged bulge differs from the value used below.
				Log.v(TAG, "isShrink = " + isShrink + ", mProgressValue="
						+ mProgressValue + ", Bulge=" + ((bulgeValue / 2.0f)
						/ mProgressValue));

				if (isShrink) {
					// Shrink strength grows with the seek bar: 0 gives 6 and 4 gives 10.
					int shrinkValue = mProgressValue + 2 + 4;
					bitmap = mEffectView.getPreviewWrapEffectBitmap(shrinkValue);
				} else {
					// Bulge strength shrinks as the seek bar grows: 0 gives 10 / 8 = 1.25 and 4
					// gives 10 / 12 ≈ 0.83.
					bulgeValue = bulgeValue / (mProgressValue + 8);
					bitmap = mEffectView.getPreviewSphereEffectBitmap(bulgeValue);
				}

				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {

				progressDialog.dismiss();
				mBmp = result;
				imageViewPreview.setImageBitmap(result);
			}
		}.execute();

	}

}
