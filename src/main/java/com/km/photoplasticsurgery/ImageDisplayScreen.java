/*
 * Shows a saved image whose file path arrives in the "imgPath" extra and offers share and delete
 * actions on that same file. onShare sends the file as image/png through a chooser. onDelete asks
 * for confirmation, deletes the file and closes the screen. Back shows a ready ad and finishes,
 * and otherwise falls back to default handling.
 */
package com.km.photoplasticsurgery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.photoplasticsurgery.utils.BitmapUtil;

import java.io.File;

public class ImageDisplayScreen extends Activity {

	private ImageView imageView;
	/**
	 * Set once in onCreate; onShare and onDelete both act on this path.
	 */
	String imagePath;
	private static final String TAG = "KM";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_display_screen);

		imageView = findViewById(R.id.imageview_showimage);

		imagePath = getIntent().getStringExtra("imgPath");
		imageView.setImageBitmap(BitmapUtil.getImageFromSDCard(imagePath));

		imageView.invalidate();

		// Get tracker.
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("ImageDisplayScreen");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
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

	public void onShare(View v) {

		try {

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(imagePath)));
			startActivity(Intent.createChooser(intent, "My Photo"));

		} catch (Exception e) {
			Log.v(TAG, "Error sharing photo");
			Toast.makeText(this, "Unable to share the image.",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onDelete(View v) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// "No" passes a null listener, so it only dismisses the dialog and the file is kept.
		dialog.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Delete File ?")
				.setMessage(
						"Are you sure you want to delete Image?. You will lose it permanently.")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The screen closes whether or not deletion succeeded; only a
								// successful delete shows a confirmation toast.
								File file = new File(imagePath);
								boolean deleted = file.delete();
								if (deleted)
									Toast.makeText(ImageDisplayScreen.this,
											"Image deleted.",
											Toast.LENGTH_SHORT).show();
								finish();
							}

						}).setNegativeButton("No", null).show();

	}
}
