/*
 * Launches ImageDisplayScreen when the imgPath system property is set, otherwise EffectActivity
 * with the url property if given, lets loading finish, draws the window into a bitmap and writes
 * it to target/<screen class name>.png, printing that file's path. imgPath wins when both
 * properties are set; with neither, EffectActivity gets no url extra.
 */
package com.km.photoplasticsurgery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part: launches EffectActivity with -Durl=PHOTO, or ImageDisplayScreen with
 * -DimgPath=PNG, lets loading finish and writes what the screen shows to target/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		String imgPath = System.getProperty("imgPath");
		Class<? extends Activity> screen = imgPath != null ? ImageDisplayScreen.class : EffectActivity.class;
		Intent intent = new Intent();
		if (imgPath != null) {
			// Absolute paths keep the extras independent of the test JVM's working directory.
			intent.putExtra("imgPath", new File(imgPath).getAbsolutePath());
		} else if (System.getProperty("url") != null) {
			intent.putExtra("url", new File(System.getProperty("url")).getAbsolutePath());
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		View root = Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idle();

		// The size is taken from the decor view as laid out by setup().
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The target folder must already exist, or FileOutputStream throws.
		File out = new File("target", screen.getSimpleName() + ".png").getAbsoluteFile();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println(out);
	}
}
