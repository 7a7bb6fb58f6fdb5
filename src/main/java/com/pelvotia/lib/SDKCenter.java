/*
 * Keeps one registry of SDK adapters, keyed by name in the order they were added, and passes each
 * lifecycle callback to them in that order. Adapters are created by reflection from an SDKConfig.
 * Those added before init are prepared when init runs, and those added afterwards are prepared at
 * once. Typed lookups filter the registry by adapter class.
 */
package com.pelvotia.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the SDK adapters a game adds through SDKConfig; LibMain's lifecycle calls reach every
 * added adapter in the order they were added.
 */
public class SDKCenter {

	private static SDKCenter s_instance = null;

	/**
	 * Set by init and never cleared; it decides whether addSDK prepares a new adapter itself.
	 */
	private boolean m_isInit = false;

	// 所有SDK, 以名字为key
	private LinkedHashMap<String, ISDK> m_sdks = new LinkedHashMap<String, ISDK>();

	public static SDKCenter getInstance() {
		if (s_instance == null) {
			s_instance = new SDKCenter();
		}
		return s_instance;
	}

	public static long getMainThreadId() {
		return Looper.getMainLooper().getThread().getId();
	}

	// 由LibMain.init调用, 准备之前添加的SDK
	public void init() {
		// The flag is set first. A second call to init runs prepareSDK on every added adapter
		// again.
		m_isInit = true;
		for (ISDK sdk : m_sdks.values()) {
			sdk.prepareSDK();
		}
	}

	/**
	 * Creates the adapter that config names, hands it the config's values and files it under its
	 * class name. Returns null when the class cannot be created.
	 */
	public static ISDK addSDK(SDKConfig config) {
		ISDK sdk;
		try {
			// newInstance needs a public no-argument constructor. A missing class, a failing
			// constructor and a class that is not an ISDK all end in the catch and a null return,
			// with nothing registered.
			sdk = (ISDK) Class.forName(config.getClassName()).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// The registry key below is read back through getSdkName and is set here to the class
		// name. Adding the same class again therefore replaces the earlier adapter under that key,
		// and the LinkedHashMap keeps the key's first position.
		sdk.setSdkName(config.getClassName());
		if (sdk instanceof BugReportSDK) {
			((BugReportSDK) sdk).setAppId(config.getAppid());
			((BugReportSDK) sdk).setAppKey(config.getAppKey());
		}
		if (sdk instanceof GameAnalyticsSDK) {
			((GameAnalyticsSDK) sdk).setAppId(config.getAppid());
		}
		// Extra config values are handed over one pair at a time; a null map is skipped.
		if (config.mOtherInfo != null) {
			for (Map.Entry<String, String> entry : config.mOtherInfo.entrySet()) {
				sdk.setOtherInfo(entry.getKey(), entry.getValue());
			}
		}

		SDKCenter center = getInstance();
		center.m_sdks.put(sdk.getSdkName(), sdk);
		// Before init the adapter waits for init to prepare it; after init it is prepared here.
		// Either way, preparation does not depend on whether the game adds it before or after
		// LibMain.init.
		if (center.m_isInit) {
			sdk.prepareSDK();
		}
		return sdk;
	}

	public static HashMap<String, ISDK> bugReport() {
		return sdksOf(BugReportSDK.class);
	}

	public static HashMap<String, ISDK> gameAnalytics() {
		return sdksOf(GameAnalyticsSDK.class);
	}

	/**
	 * A new HashMap is built on each call, so it does not keep registration order, and changing it
	 * does not touch the registry.
	 */
	private static HashMap<String, ISDK> sdksOf(Class<?> type) {
		HashMap<String, ISDK> result = new HashMap<String, ISDK>();
		for (ISDK sdk : getInstance().m_sdks.values()) {
			if (type.isInstance(sdk)) {
				result.put(sdk.getSdkName(), sdk);
			}
		}
		return result;
	}

	/******************************生命周期*********************************/
	public static void onCreate(Bundle savedInstanceState, Activity activity) {
		// No hook catches exceptions, so an adapter that throws keeps the adapters after it from
		// getting that callback.
		for (ISDK sdk : getInstance().m_sdks.values()) sdk.onCreate(savedInstanceState, activity);
	}

	public static void onDestroy(Activity activity) {
		for (ISDK sdk : getInstance().m_sdks.values()) sdk.onDestroy(activity);
	}

	public static void onResume(Activity activity) {
		for (ISDK sdk : getInstance().m_sdks.values()) sdk.onResume(activity);
	}

	public static void onPause(Activity activity) {
		for (ISDK sdk : getInstance().m_sdks.values()) sdk.onPause(activity);
	}

	public static void onStart(Activity activity) {
		for (ISDK sdk : getInstance().m_sdks.values()) sdk.onStart(activity);
	}

	/**
	 * Named onReStart here, but it calls each adapter's onRestart.
	 */
	public static void onReStart(Activity activity) {
		for (ISDK sdk : getInstance().m_sdks.values()) sdk.onRestart(activity);
	}

	public static void onStop(Activity activity) {
		for (ISDK sdk : getInstance().m_sdks.values()) sdk.onStop(activity);
	}

	public static void finish(Activity activity) {
		for (ISDK sdk : getInstance().m_sdks.values()) sdk.finish(activity);
	}

	public static void onNewIntent(Intent intent) {
		for (ISDK sdk : getInstance().m_sdks.values()) sdk.onNewIntent(intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		for (ISDK sdk : getInstance().m_sdks.values()) sdk.onActivityResult(requestCode, resultCode, data, activity);
	}

	public static void onWindowFocusChanged(boolean hasFocus, Activity activity) {
		for (ISDK sdk : getInstance().m_sdks.values()) sdk.onWindowFocusChanged(hasFocus, activity);
	}

	public static void onConfigurationChanged(Configuration config, Activity activity) {
		for (ISDK sdk : getInstance().m_sdks.values()) sdk.onConfigurationChanged(config, activity);
	}

	public static void onBackPressed(Activity activity) {
		for (ISDK sdk : getInstance().m_sdks.values()) sdk.onBackPressed(activity);
	}
}
