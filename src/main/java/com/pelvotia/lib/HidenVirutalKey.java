/*
 * Puts an activity into full-screen mode by hiding the navigation and status bars. start applies
 * the flags only when checkDeviceHasNavigationBar finds a bar. It then registers a listener that
 * reapplies them on every system UI visibility change, so bars the user brings back are hidden
 * again. Last, it calls closeAndroidPDialog, which uses reflection to mark the hidden-API warning
 * as already shown.
 */
package com.pelvotia.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HidenVirutalKey {

	public static void start(final Activity activity) {

		
		if(HidenVirutalKey.checkDeviceHasNavigationBar(activity))
		{
			setHideVirtualKey(activity);
		}

		// The listener calls setHideVirtualKey without repeating the navigation bar check, so the
		// flags are applied on the first visibility change even when the check returned false.
		activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				setHideVirtualKey(activity);

			}
		});
		
        closeAndroidPDialog();
	}
	
	// suppress the hidden API warning dialog via reflection
	private static void closeAndroidPDialog(){
		// Each reflective step sits in its own try, so a failure only prints a stack trace and the
		// other step and start still go on.
		try {
			Class aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			// Sets the flag on the current ActivityThread instance, which currentActivityThread
			// returned, so the warning is treated as already shown.
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 检测是否存在虚拟按键
	 */
	protected static boolean checkDeviceHasNavigationBar(Context activity){
		boolean hasNavigationBar = false;
		Resources rs = activity.getResources();
		// getIdentifier returns 0 when the resource does not exist, and then the default of false
		// is kept.
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if(id > 0){
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			// The system property overrides the resource: "1" means no bar, "0" means a bar, and
			// any other value, or a reflection failure, keeps the resource result.
			if("1".equals(navBarOverride)){
				hasNavigationBar = false;
			}else if("0".equals(navBarOverride)){
				hasNavigationBar = true;
			}
		} catch (Exception e) {

		}
		return hasNavigationBar;

	}
	
	protected static void setHideVirtualKey (Activity activity) {
		int flags = 0;
		
		// From KitKat on, IMMERSIVE_STICKY makes bars revealed by a swipe hide again by
		// themselves. Older versions get LOW_PROFILE instead.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
			//for new api versions.
			flags  = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		else
		{
			flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
					| View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		
		activity.getWindow().getDecorView().setSystemUiVisibility(flags);
	}
	
}
