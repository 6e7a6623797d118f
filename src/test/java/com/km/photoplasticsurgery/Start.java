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
 * Does the host's part: launches EffectActivity with -Durl=PHOTO, or ImageDisplayScreen with
 * -DimgPath=PNG, lets loading finish and writes what the screen shows to target/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		String url = System.getProperty("url");
		String imgPath = System.getProperty("imgPath");
		Intent intent = new Intent();
		Class<? extends Activity> screen = EffectActivity.class;
		if (imgPath != null) {
			screen = ImageDisplayScreen.class;
			intent.putExtra("imgPath", new File(imgPath).getAbsolutePath());
		} else if (url != null) {
			intent.putExtra("url", new File(url).getAbsolutePath());
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target", screen.getSimpleName() + ".png").getAbsoluteFile();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println(out);
	}
}
