/*
 * Checks the splash flow. Each splash image is shown for SplashManager.SplashTime, and the last
 * one stays until the first frame is reported done. A SplashTask started after that point removes
 * its view on its own.
 */
package com.pelvotia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvotia.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	private static int color(ImageView view) {
		// Top-left pixel of the shown bitmap, used to tell the images apart.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void showsEachImageForSplashTimeAndGoesOnceTheFirstFrameIsDone() throws Exception {
		// Each image is shown for 3000 ms.
		SplashManager.SplashTime = 3000;
		long start = SystemClock.uptimeMillis();
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).create().start().get();
		// The splash ImageView is the first child of the content view.
		ImageView splash = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(SplashManager.hasSplash(null));

		// The first frame is not done yet: both images run their time and the last one stays.
		ArrayList<Integer> shown = new ArrayList<Integer>();
		shown.add(color(splash));
		// Records each change of pixel until two image spans have passed.
		TestSupport.waitFor(() -> {
			if (color(splash) != shown.get(shown.size() - 1)) shown.add(color(splash));
			return SystemClock.uptimeMillis() - start >= 2 * 3000;
		});
		// Idles further to show that nothing changes after the last image.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(Arrays.asList(0xFF1E5AC8, 0xFF28A046), shown);
		// Exactly two spans of 3000 ms have passed.
		assertEquals(2 * 3000, SystemClock.uptimeMillis() - start);
		assertTrue(splash.getParent() != null);
		assertTrue(SplashManager.hasSplash(null));

		SplashManager.onFirstFrameFinish(null);
		TestSupport.waitFor(() -> splash.getParent() == null);
		assertFalse(SplashManager.hasSplash(null));

		// The first frame is done before the last image ends: the image goes by itself.
		Bitmap image = ((BitmapDrawable) splash.getDrawable()).getBitmap();
		SplashTask task = new SplashTask();
		// The same bitmap twice, 3000 ms each; started after onFirstFrameFinish, the view is added
		// at once and removed when the images end.
		task.startSplash(activity, new ArrayList<Bitmap>(Arrays.asList(image, image)), 3000);
		assertTrue(task.mImageView.getParent() != null);
		TestSupport.waitFor(() -> task.mImageView.getParent() == null);
	}
}
