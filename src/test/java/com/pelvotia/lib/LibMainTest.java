/*
 * Drives the example Activity through its whole lifecycle under Robolectric and checks that a
 * registered bug-report adapter is prepared once on the main thread and receives each forwarded
 * hook in order. Adapters are registered through SDKConfig and SDKCenter.addSDK, before or after
 * the Activity starts. Starting the host Activity triggers preparation, the HTTP session, device
 * info and file logging. A second test checks that the immersive-mode helper restores its flags
 * after they are cleared.
 */
package com.pelvotia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import com.pelvotia.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibMainTest {

	/** An adapter as a game hands one in: it notes where it is prepared and which hooks reach it. */
	public static class Recorder extends BugReportSDK {
		/**
		 * Hook names in the order they arrive; the final assertion compares the whole list, so a
		 * duplicate or missing forward fails it.
		 */
		final ArrayList<String> calls = new ArrayList<String>();
		/**
		 * Counts prepare() calls, so a second preparation shows up as 2 rather than being hidden.
		 */
		int prepared;
		/**
		 * Thread that ran the latest prepare(), compared with the main looper's thread.
		 */
		Thread preparedOn;

		@Override public void prepare() { prepared++; preparedOn = Thread.currentThread(); }
		@Override public void onCreate(android.os.Bundle state, Activity a) { calls.add("onCreate"); }
		@Override public void onStart(Activity a) { calls.add("onStart"); }
		@Override public void onRestart(Activity a) { calls.add("onRestart"); }
		@Override public void onResume(Activity a) { calls.add("onResume"); }
		@Override public void onPause(Activity a) { calls.add("onPause"); }
		@Override public void onStop(Activity a) { calls.add("onStop"); }
		@Override public void onDestroy(Activity a) { calls.add("onDestroy"); }
		@Override public void finish(Activity a) { calls.add("finish"); }
		@Override public void onNewIntent(Intent i) { calls.add("onNewIntent"); }
		@Override public void onActivityResult(int r, int c, Intent d, Activity a) { calls.add("onActivityResult"); }
		@Override public void onWindowFocusChanged(boolean f, Activity a) { calls.add("onWindowFocusChanged"); }
		@Override public void onConfigurationChanged(Configuration c, Activity a) { calls.add("onConfigurationChanged"); }
		@Override public void onBackPressed(Activity a) { calls.add("onBackPressed"); }
	}

	/**
	 * A separate class name gives a separate registration, since SDKCenter.bugReport() is looked
	 * up by class name.
	 */
	public static class Late extends Recorder {
	}

	@Test
	public void lifecycleReachesEveryPartAndAddedAdapter() throws Exception {
		SDKConfig config = new SDKConfig(Recorder.class.getName());
		config.setAppid("app-1");
		config.setAppKey("key-1");
		config.addOtherInfo("Region", "eu");
		// addSDK builds the adapter from the class name in the config and returns it with app id,
		// key and other info set; it is not prepared until the Activity starts.
		Recorder sdk = (Recorder) SDKCenter.addSDK(config);
		assertEquals(Recorder.class.getName(), sdk.getSdkName());
		assertEquals("app-1", sdk.mAppId);
		assertEquals("key-1", sdk.mAppKey);
		assertEquals("eu", sdk.getOtherInfo("Region"));
		assertEquals(0, sdk.prepared);

		// File logging is on and storage is reported as mounted so that HttpLog.g_file is open
		// after start, which lets its closing on pause be checked below.
		HttpLog.setEnableFileLog(true);
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ActivityController<ExampleActivity> controller =
				Robolectric.buildActivity(ExampleActivity.class).create().start().resume().visible();
		assertEquals(1, sdk.prepared);
		assertEquals(Looper.getMainLooper().getThread(), sdk.preparedOn);
		assertTrue(HttpSession.getInstance().isAlive());
		assertEquals("com.pelvotia.example", Device.getInstance().bundleIdentifier());
		assertEquals("1.0", Device.getInstance().bundleVersion());
		assertNotNull(HttpLog.g_file);

		// Added after init, from another thread: prepared once, on the main thread.
		Thread other = new Thread(() -> SDKCenter.addSDK(new SDKConfig(Late.class.getName())));
		other.start();
		other.join();
		// The adapter was added off the main thread, so its prepare() only runs once the main
		// looper is idled; this polls until it is registered and prepared.
		TestSupport.waitFor(() -> SDKCenter.bugReport().containsKey(Late.class.getName())
				&& ((Recorder) SDKCenter.bugReport().get(Late.class.getName())).prepared == 1);
		assertEquals(Looper.getMainLooper().getThread(),
				((Recorder) SDKCenter.bugReport().get(Late.class.getName())).preparedOn);

		controller.newIntent(new Intent("next")).windowFocusChanged(true)
				.configurationChange(new Configuration(controller.get().getResources().getConfiguration()));
		// onActivityResult is called on LibMain directly rather than through the controller; its
		// place in the expected list shows it is forwarded just the same.
		LibMain.onActivityResult(1, Activity.RESULT_OK, null, controller.get());
		controller.get().onBackPressed();
		controller.get().finish();
		controller.pause();
		// Pausing alone closes the file log, before any stop or destroy.
		assertNull(HttpLog.g_file);
		controller.stop().restart().stop().destroy();
		// stop, restart, stop yields onStop, onRestart, onStart, onStop: a restart forwards both
		// onRestart and a fresh onStart.
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onNewIntent", "onWindowFocusChanged",
				"onConfigurationChanged", "onActivityResult", "onBackPressed", "finish", "onPause", "onStop",
				"onRestart", "onStart", "onStop", "onDestroy"), sdk.calls);
	}

	@Test
	public void immersiveModeIsSetAndSetAgainOnVisibilityChange() {
		// The flags HidenVirutalKey is expected to set: stable full-screen layout, navigation and
		// status bar hidden, and sticky immersive mode.
		int immersive = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		// Setting qemu.hw.mainkeys to 0 reports a device without hardware keys, so navigation is
		// on screen.
		ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		View decor = activity.getWindow().getDecorView();

		HidenVirutalKey.start(activity);
		assertEquals(immersive, decor.getSystemUiVisibility());

		// Clears the flags and dispatches the change as the system would; the listener set by
		// start must put them back.
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(immersive, decor.getSystemUiVisibility());
	}
}
