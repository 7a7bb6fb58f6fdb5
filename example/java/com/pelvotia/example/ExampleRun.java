/*
 * Drives the example Activity through a whole lifecycle under Robolectric and prints what the
 * library put on screen. After create, start, resume and visible, it hands BorderManager a screen
 * size and tells SplashManager the first frame is done, and it drains the main looper after each
 * step. It then lists each child of the content view with its size and margins, prints the Device
 * values and tears the Activity down.
 */
package com.pelvotia.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pelvotia.lib.BorderManager;
import com.pelvotia.lib.Device;
import com.pelvotia.lib.SplashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/**
 * The start: runs the example host under Robolectric as a game runs, plays the engine's part once
 * and prints what the screen holds. Run it with: mvn test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		ActivityController<ExampleActivity> controller =
				Robolectric.buildActivity(ExampleActivity.class).create().start().resume().visible();
		ExampleActivity activity = controller.get();
		// The Activity is already created and visible here, so what the splash code posted during
		// startup gets to run before the screen size arrives.
		settle(); // the splash images run their course

		Device device = Device.getInstance();
		HashMap<String, String> screen = new HashMap<String, String>();
		screen.put("width", String.valueOf(device.screenWidth()));
		screen.put("height", String.valueOf(device.screenHeight()));
		// The 1280x720 reference is 16:9, while width and height come from the device, so the bars
		// the border code adds depend on how far the device's aspect differs from 16:9.
		screen.put("referenceResolutionWidth", "1280");
		screen.put("referenceResolutionHeight", "720");
		BorderManager.onScreenSize(screen);
		SplashManager.onFirstFrameFinish(new HashMap<String, String>());
		settle();

		ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println("Content of " + activity.getClass().getSimpleName() + ": " + content.getChildCount() + " views");
		for (int i = 0; i < content.getChildCount(); i++) {
			View view = content.getChildAt(i);
			// The cast requires every child's layout params to be margin params, and a
			// ClassCastException here ends the run before the Activity is torn down.
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			System.out.println("  " + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
					+ " margins left=" + lp.leftMargin + " top=" + lp.topMargin);
		}
		System.out.println("Device: package=" + device.bundleIdentifier() + " version=" + device.bundleVersion()
				+ " name=" + device.displayName() + " channel=" + device.channelId()
				+ " screen=" + device.screenWidth() + "x" + device.screenHeight()
				+ " system=" + device.sytstemVersion() + " model=" + device.deviceName() + " ip=" + device.ip());
		System.out.println("hasSplash=" + SplashManager.hasSplash(null));

		// Walks the rest of the lifecycle so the LibMain pause, stop and destroy hooks also run
		// once.
		controller.pause().stop().destroy();
		System.out.println("Activity paused, stopped and destroyed");
	}

	// Lets the background tasks finish and the main thread run what they posted.
	private static void settle() throws InterruptedException {
		// Each idle runs every message posted to the main looper so far, and the 20 ms sleep
		// between passes lets background threads post more. 50 passes take about a second in all.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
