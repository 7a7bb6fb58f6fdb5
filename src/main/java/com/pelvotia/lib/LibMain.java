/*
 * Static entry point that the host activity calls to set up the library and forward activity
 * lifecycle events. init or initForUnity runs the one-time setup of shared singletons and records
 * the activity. The Unity path skips the Connectivity and Device setup and marks the mode, so
 * later lifecycle calls skip Connectivity too. Each lifecycle method forwards to SDKCenter, and
 * most return early until setup has run. HttpLog is opened in onCreate, onStart and onResume, and
 * closed in onPause, onStop and onDestroy.
 */
package com.pelvotia.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class LibMain {
	
	/**
	 * Set only by initForUnity; while true, every Connectivity lifecycle call is skipped.
	 */
	private static boolean sIsForUnity = false;

	private static Activity sGameActivity;
	private static boolean sIsInit = false;

	public static void init(Bundle _savedInstanceState,Activity activity)
	{
		// Stored before the sIsInit check, so a later activity replaces the reference even after
		// setup; getGameActivity reads this value.
		sGameActivity = activity;
		
		if(sIsInit) return;
		
		Connectivity.getInstance().init();
		HttpSession.getInstance().init();
		Device.getInstance().init();
		SDKCenter.getInstance().init();
		HttpLog.init(activity);
		HidenVirutalKey.start(activity);
		
		sIsInit = true;
	}
	
	/**
	 * Unity初始化
	 */
	public static void initForUnity( Bundle _savedInstanceState,Activity activity ){
		
		sGameActivity = activity;
		
		if ( sIsInit ) return;
		
		LibMain.sIsForUnity = true;//Unity模式
		HttpSession.getInstance().init();
		SDKCenter.getInstance().init();
		HttpLog.init(activity);
		HidenVirutalKey.start(activity);
		
		sIsInit = true;
	}

	public static Activity getsGameActivity() {
		return sGameActivity;
	}


	public static void onCreate( Bundle _savedInstanceState, Activity activity )
	{
		// Unlike the other handlers, onCreate has no sIsInit check, and it initialises Device
		// again each time it runs.
		if ( !sIsForUnity ) Connectivity.getInstance().onCreate();
		Device.getInstance().init();
		HttpLog.init(activity);
		SDKCenter.onCreate(_savedInstanceState,activity);
	}

	public static void onDestroy(Activity activity)
	{
		if(!sIsInit) return;
		
		if ( !sIsForUnity ) Connectivity.getInstance().onDestroy();
		HttpLog.close();
		SDKCenter.onDestroy(activity);
	}

	public static void onResume(Activity activity)
	{
		if(!sIsInit) return;
		
		if ( !sIsForUnity ) Connectivity.getInstance().onResume();
		
		HttpLog.init(activity);
		SDKCenter.onResume(activity);
	}

	public static void onPause(Activity activity)
	{
		if(!sIsInit) return;
		
		if ( !sIsForUnity ) Connectivity.getInstance().onPause();
		
		HttpLog.close();
		SDKCenter.onPause(activity);
	}

	public static void onStart(final Activity activity)
	{
		if(!sIsInit) return;
		
		if ( !sIsForUnity ) Connectivity.getInstance().onStart();
		
		// Once setup has run, every onStart also starts the splash.
		SplashManager.start(activity);
		HttpLog.init(activity);
		SDKCenter.onStart(activity);
	}

	public static void onRestart(Activity activity)
	{
		if(!sIsInit) return;
		
		if ( !sIsForUnity ) Connectivity.getInstance().onRestart();
		
		SDKCenter.onReStart(activity);
	}

	public static void onStop(Activity activity)
	{
		if(!sIsInit) return;
		
		if ( !sIsForUnity ) Connectivity.getInstance().onStop();
		
		HttpLog.close();
		SDKCenter.onStop(activity);
	}

	/**
	 * finish and the three handlers below forward their calls even before setup has run.
	 */
	public static void finish(Activity activity)
	{
		SDKCenter.finish(activity);
	}

	public static void onNewIntent(Intent intent)
	{
		if(!sIsInit) return;
		
		SDKCenter.onNewIntent(intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity)
	{
		if(!sIsInit) return;
		
		SDKCenter.onActivityResult(requestCode, resultCode, data, activity);
	}

	public static void onWindowFocusChanged(boolean hasFocus, Activity activity){
		SDKCenter.onWindowFocusChanged(hasFocus, activity);
	}
	
	public static void onConfigurationChanged(Configuration config, Activity activity){
		SDKCenter.onConfigurationChanged(config, activity);
	}

	public static void onBackPressed(Activity activity) {
		SDKCenter.onBackPressed(activity);
	}

}
