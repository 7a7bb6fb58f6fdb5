/*
 * Base class for remote push SDKs with empty register, unregister and token hooks; isDefault is
 * true only for this exact class, and didRegisterFinish is implemented in native code.
 */
package com.pelvotia.lib;

//远程推送sdk
public class RemotePushSDK extends ISDK {
	public boolean isDefault() {
		String name = getClass().getName();
		if(name.equals("com.pelvotia.lib.RemotePushSDK"))
		{
			return true;
		}
		
		return false;
	}
	
	public void registerPush() {}
	public void unregisterPush() {}
	
	public void setToken(String strToken) {}
	
	/***************************Native回调函数****************************************/
	public static native void didRegisterFinish(String strInfo);
}
