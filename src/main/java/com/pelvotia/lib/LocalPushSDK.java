/*
 * Base class for local notification SDKs, with push-type constants; its schedule and cancel
 * methods do nothing here.
 */
package com.pelvotia.lib;

public class LocalPushSDK extends ISDK {
	/**
	 * True only for an instance of this exact class. Any subclass returns false, because its class
	 * name differs.
	 */
	public boolean isDefault() {
		String name = getClass().getName();
		if(name.equals("com.pelvotia.lib.LocalPushSDK"))
		{
			return true;
		}
		
		return false;
	}
	
	//定时，倒计时，到某个时刻触发，
	public static final int PushTypeTimer = 1;
	public static final int PushTypeServerPush = 2;
	//固定的，自动每天的，某点触发。
	public static final int PushTypeOnTime = 3;
	//回归的
	public static final int PushTypeComeBack = 4;
	
	/**
	 * Hooks for subclasses; the base class schedules and cancels nothing.
	 */
	public void setPush(String strInstanceId, String strText, String strTitle, String timeStr, int repeatInterval) {}
	public void cancelPush(String strInstanceId) {}
	
	private void cancelInGLThread(final String strInstanceId) {
		getGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cancelPush(strInstanceId);
			}
		});
	}
	
	
	private void setPushInGLThread(final String strInstanceId, final String strText, final String strTitle, final String timeStr, final int repeatInterval) {
		getGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setPush(strInstanceId,strText,strTitle,timeStr, repeatInterval);
			}
		});
	}
}
