/*
 * Base class for SDK adapters: it holds three string maps and a prepared flag, and offers empty
 * hooks that subclasses override. prepareSDK runs prepare once on the main thread, and reposts
 * itself to the UI thread when it is called from another thread. A function call is built in
 * steps: begin clears the parameters, add calls fill them, callFunction runs, and end clears them
 * again. The InGLThread helpers post each of these steps to the UI thread in that order. The
 * lifecycle methods are no-op hooks for forwarded activity events.
 */
package com.pelvotia.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

public class ISDK {
	/**
	 * Set only after prepare() has returned on the main thread, so any later prepareSDK call
	 * returns at once.
	 */
	protected boolean mIsPrepare  = false;
	protected String mSdkName = "";
	
	/**
	 * Free-form key/value info read with getOtherInfo; null keys or values are never stored.
	 */
	protected HashMap<String, String> mOtherInfo = new HashMap<String, String>();
	/**
	 * Parameters for the current callFunction; they live only between callFunctionBegin and
	 * callFunctionEnd, and both of those clear the map.
	 */
	protected HashMap<String, String> mFunParams = new HashMap<String, String>();
	/**
	 * Values kept across calls until cleanSyncParam or clear empties the map.
	 */
	protected HashMap<String, String> mSyncParam = new HashMap<String, String>();
	
	public ISDK() {
	}
	
	//在主线程调用
	public void prepareSDK(){
		if (mIsPrepare) return;
		SDKCenter.getInstance();
		// Runs prepare directly only when the current thread id matches the main thread id
		// reported by SDKCenter. Otherwise it reposts this same method to the UI thread, where the
		// check is made again.
		if (SDKCenter.getMainThreadId() == Thread.currentThread().getId())
		{	
			prepare();
			mIsPrepare = true;
		}
		else
		{
			getGameActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					prepareSDK();
				}
			});
		}
		
	}
	
	/**
	 * Hook for subclass setup; empty here.
	 */
	public void prepare(){};
	
	public Activity getGameActivity() {
		return LibMain.getsGameActivity();
	}
	
	/**
	 * Returns an empty string instead of null for a missing key, so callers need no null check.
	 */
	public String getOtherInfo(String strKey) {
		String strValue = mOtherInfo.get(strKey);
		if (strValue == null) {
			strValue = "";
		}
		return strValue;
	}
	
	/**
	 * A null key or value is ignored; an existing key gets the new value.
	 */
	public void setOtherInfo(String strKey, String strValue) {
		if (strKey == null || strValue == null) {
			return;
		}
		mOtherInfo.remove(strKey);
		mOtherInfo.put(strKey, strValue);
	}
	
	public String getSyncParam(String strKey) {
		return mSyncParam.get(strKey);
	}
	
	/**
	 * Returns the live map, so any change the caller makes shows up in this object.
	 */
	public HashMap<String, String> getAllSyncParam() {
		return mSyncParam;
	}
	
	public void setSyncParam(String strKey, String strValue) {
		if (strKey == null || strValue == null)
			return;
		
		mSyncParam.remove(strKey);
		mSyncParam.put(strKey, strValue);
	}
	
	public void cleanSyncParam() {
		mSyncParam.clear();
	}
	
	public void callFunctionBegin() {
		mFunParams.clear();
	}
	
	/**
	 * A null key or value is dropped; a repeated key keeps the last value.
	 */
	public void addFunctionParam(String strKey, String strValue) {
		if (strKey == null || strValue == null)
			return;
		
		mFunParams.put(strKey, strValue);
	}
	
	public void callFunctionEnd() {
		mFunParams.clear();
	}
	
	/**
	 * Posted to the UI thread, like the other InGLThread helpers, so a begin, add, call, end
	 * sequence runs there in order.
	 */
	protected void callFuntionBeginInGLThread()
    {
		getGameActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ISDK.this.callFunctionBegin();
			}
		});
    }
	
    protected void addFunctionParamInGLThread(final String strKey, final String strValue)
    {
    	getGameActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ISDK.this.addFunctionParam(strKey, strValue);
			}
		});
    }
    
    protected void callFunctionInGLThread(final String _funName)
    {
    	getGameActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ISDK.this.callFunction(_funName);
			}
		});
    }
    
    protected void callFunctionEndInGLThread()
    {
    	getGameActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ISDK.this.callFunctionEnd();
			}
		});
    }
	
	
	public void clear() {
		mOtherInfo.clear();
		mFunParams.clear();
		mSyncParam.clear();
	}
	
	public void setSdkName(String sdkName) {
		mSdkName = sdkName;
	}
	public String getSdkName() {
		return mSdkName;
	}
	
	/**
	 * True in this base class; the push subclasses return true only for their own exact class.
	 */
	public boolean isDefault () {
		return true;
	}
	
	/**
	 * Subclasses dispatch on the name and read mFunParams; the base does nothing.
	 */
	public void callFunction(String _funName){
		
	}
	
	/******************************生命周期*********************************/
	public void onCreate(Bundle savedInstanceState, Activity activity) {}
	public void onDestroy(Activity activity) { }
	public void onResume(Activity activity) {}
	public void onPause(Activity activity) {}
	public void onStart(Activity activity) {}
	public void onRestart(Activity activity) {}
	public void onStop(Activity activity) {}
	public void finish(Activity activity) {}
	public void onSaveInstanceState(Bundle outState, Activity activity) { }
	public void onNewIntent(Intent _intent) {}
	public void onActivityResult (int requestCode, int resultCode, Intent data, Activity activity) {}
	public void onWindowFocusChanged (boolean hasFocus, Activity activity) {}
	public void onConfigurationChanged (Configuration newConfig, Activity activity) {}
	public void onBackPressed(Activity activity) {}
	/******************************生命周期*********************************/
	
	
	
	
}
