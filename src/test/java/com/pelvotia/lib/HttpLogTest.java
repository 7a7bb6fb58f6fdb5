/*
 * Checks how a failed HTTP request gets logged and what Connectivity reports. Two adapter
 * subclasses record into static lists what the bug-report and analytics calls receive. A download
 * to a closed port must then add one entry to the day's file on external storage, send the same
 * text as a bug report and one event to analytics. With no active network, nothing is logged
 * anywhere. Network state is set through Robolectric's ConnectivityManager shadow.
 */
package com.pelvotia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HttpLogTest {

	/**
	 * Static so that adapters SDKCenter creates by reflection, which hold no reference to the
	 * test, can record into them. The lists are never cleared, so their counts assume a single
	 * logging test.
	 */
	static final ArrayList<String> reports = new ArrayList<String>();
	static final ArrayList<String> events = new ArrayList<String>();

	/**
	 * Public, static and with an implicit no-argument constructor, as SDKCenter.addSDK needs to
	 * create it by class name.
	 */
	public static class Reporter extends BugReportSDK {
		@Override public void reportException(Throwable t) { reports.add(t.getMessage()); }
	}

	public static class Analytics extends GameAnalyticsSDK {
		@Override public void commitCustomEvent(String id, HashMap<String, String> params) { events.add(id + ":" + params.get("Message")); }
	}

	private static void setNetwork(Activity activity, Integer type) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null clears the active network; any other value sets a connected network of that type,
		// such as TYPE_WIFI or TYPE_MOBILE.
		shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A download from a port where nothing listens, logged when its finish reaches the main thread. */
	private static String failDownload(File dir) throws Exception {
		// A port just released by a ServerSocket, so the connect is expected to be refused and to
		// fail with ConnectException.
		int port = HttpTaskTest.closedPort();
		HttpDownloadTask task = HttpDownloadTask.createForJni(new File(dir, "x.bin").getPath());
		task.start(new HttpRequest("http://127.0.0.1:" + port + "/x"));
		// Logging happens when the posted finish runs on the main thread, and this wait has to let
		// that run.
		HttpTaskTest.awaitSession(() -> !HttpSession.getInstance().hasTask(task));
		return "127.0.0.1:" + port;
	}

	@Test
	public void failedRequestReachesEveryAdapterAndTheDaysFile() throws Exception {
		// A zone where it is now past noon, so a 12-hour clock would show in the time.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT" + String.format("%+d", 13 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
		// Registered by class name, so each is created through its no-argument constructor.
		SDKCenter.addSDK(new SDKConfig(Reporter.class.getName()));
		SDKCenter.addSDK(new SDKConfig(Analytics.class.getName()));
		HttpLog.setEnableFileLog(true);
		// File logging is on and external storage reads as mounted, so the entry can go to the
		// app's external files directory, which is read below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = TestSupport.createdActivity();
		setNetwork(activity, ConnectivityManager.TYPE_WIFI);

		String host = failDownload(activity.getCacheDir());
		// HH is a 24-hour clock. The zone set above puts the local hour at 13: a UTC hour of 9
		// gives GMT+4, and 9 + 4 = 13. A 12-hour clock would print 01 there, so such a stamp would
		// fail the match.
		String hour = new SimpleDateFormat("yyyy-MM-dd-HH").format(new Date());
		File day = new File(activity.getExternalFilesDir(null), new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
		String file = new String(Files.readAllBytes(day.toPath()), StandardCharsets.UTF_8);
		// The entry starts with the hour stamp and holds the URL, the exception class, error code
		// -1 and the Wifi network type, each on its own line.
		assertTrue(file, file.startsWith(hour) && file.contains("Url:http://" + host + "/x\n")
				&& file.contains("Error:java.net.ConnectException\nErrorCode:-1\nNetType:Wifi\n"));
		assertEquals(1, reports.size());
		// The bug report receives exactly the file's text, which also shows the file holds this
		// one entry.
		assertEquals(file, reports.get(0));
		assertEquals(1, events.size());
		// The event id is HttpError. Its Message joins the hour stamp, the host with ':' turned
		// into '_', W for the Wifi network, the exception class and the code, all with
		// underscores.
		assertTrue(events.get(0), events.get(0).startsWith("HttpError:" + hour)
				&& events.get(0).contains("_" + host.replace(':', '_') + "_W_java.net.ConnectException_-1_"));

		// With no network nothing is logged anywhere.
		setNetwork(activity, null);
		failDownload(activity.getCacheDir());
		// An unchanged length shows nothing was appended to the day's file.
		assertEquals(file.length(), day.length());
		assertEquals(1, reports.size());
		assertEquals(1, events.size());
	}

	@Test
	public void connectivityFollowsTheActiveNetwork() {
		Activity activity = TestSupport.createdActivity();
		setNetwork(activity, ConnectivityManager.TYPE_WIFI);
		assertTrue(Connectivity.isNetworkConnected());
		assertTrue(Connectivity.isWifiConnected());
		// A connected mobile network counts as connected but not as Wifi; with no network, both
		// checks are false.
		setNetwork(activity, ConnectivityManager.TYPE_MOBILE);
		assertTrue(Connectivity.isNetworkConnected());
		assertFalse(Connectivity.isWifiConnected());
		setNetwork(activity, null);
		assertFalse(Connectivity.isNetworkConnected());
		assertFalse(Connectivity.isWifiConnected());
	}
}
