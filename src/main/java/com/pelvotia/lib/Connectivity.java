package com.pelvotia.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the game activity. Both checks ask the ConnectivityManager each time, so they
 * work in Unity mode too, and init and the lifecycle hooks have nothing to keep.
 */
public class Connectivity {

	private static Connectivity s_instance = null;

	public static Connectivity getInstance() {
		if (s_instance == null) {
			s_instance = new Connectivity();
		}
		return s_instance;
	}

	public void init() {}
	public void onCreate() {}
	public void onDestroy() {}
	public void onResume() {}
	public void onPause() {}
	public void onStart() {}
	public void onRestart() {}
	public void onStop() {}

	// 是否有可用网络
	public static boolean isNetworkConnected() {
		NetworkInfo info = activeNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, so null counts as not
		// connected.
		return info != null && info.isConnected();
	}

	// 当前网络是否是Wifi
	public static boolean isWifiConnected() {
		NetworkInfo info = activeNetworkInfo();
		// A connected mobile network counts as connected but not Wifi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetworkInfo() {
		// This needs LibMain's game activity to be set before either check is called.
		ConnectivityManager manager = (ConnectivityManager) LibMain.getsGameActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
