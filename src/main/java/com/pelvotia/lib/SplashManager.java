/*
 * Shows a startup splash sequence and hides it once both the sequence has played and the first
 * game frame has been drawn, whichever happens last. start loads the images and hands them to a
 * SplashTask; that task and onFirstFrameFinish each check the other's flag, and the one arriving
 * second removes the image and tells native code the splash is over. The state lives in static
 * fields shared with SplashTask.
 */
package com.pelvotia.lib;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SplashManager
{
	/**
	 * Milliseconds each splash image stays on screen.
	 */
	public static int SplashTime = 1000;
	
	private static Activity sActivity = null;
	private static SplashTask sCurSplashTask = null;
	private static boolean sIsFirstFrameFinish = false;
	private static boolean sAllSplashFinish = false;
	private static boolean sHasSplash = false;
	private static boolean sHasStart = false;
	
	public static void setCurSplashTask(SplashTask _task)
	{
		sCurSplashTask = _task;
	}
	public static void setAllSplashFinish()
	{
		sAllSplashFinish = true;
	}
	
	public static boolean isFirstFrameFinish()
	{
		return sIsFirstFrameFinish;
	}
	
	public static void onAllSplashFinish()
	{
		NativeBridge.callNativeStaticMethod("Scx.SlashManager", "OnAllSplashFinish", null);
	}
	
	public static void onFirstFrameFinish(HashMap<String, String> params)
	{
		// Runs on the UI thread, where SplashTask.onPostExecute also runs, so the two flag checks
		// cannot interleave; start must have run first or sActivity is null.
		sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				sIsFirstFrameFinish = true;
				
				// Splash already done, so remove it now through the task the last SplashTask
				// stored; otherwise that task removes it itself when it ends.
				if (sAllSplashFinish)
				{
					sHasSplash = false;
					
					sCurSplashTask.removeImage();
				}
			}
		});
	}
	
	public static void start(Activity _activity)
	{
		// Repeated calls are ignored, so the images load at most once.
		if (sHasStart)
			return;
		
		sHasStart = true;
		sActivity = _activity;
		
		ArrayList<Bitmap> splashList = new ArrayList<Bitmap>();
		AssetManager assetMgr = _activity.getAssets();
		
		// Load splash_1.png, splash_2.png, ... until an asset is missing
		try
		{
			int index = 1;
			// The loop ends only when open throws for the first missing index: with splash_1 and
			// splash_2 present, the third open fails and two bitmaps remain.
			while (true)
			{
				InputStream inputStream = assetMgr.open("splash_" + index + ".png");
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				splashList.add(bitmap);
				
				inputStream.close();
				
				index++;
			}
		}
		catch (Exception e){
		}
		
		// Without splash_1.png no task starts and sHasSplash stays false.
		if (splashList.size() == 0)
			return;
		
		sHasSplash = true;
		
		SplashTask task = new SplashTask();
		
		task.startSplash(_activity, splashList, SplashTime);
	}
	
	public static boolean hasSplash(HashMap<String, String> params)
	{
		return sHasSplash;
	}
}
