package com.pelvotia.lib;

import java.util.HashMap;

/*
 * Java调用引擎(native)的静态方法
 */
public class NativeBridge {

	// Calls the engine's static method by class and method name; params may be null.
	public static native void callNativeStaticMethod(String className, String methodName, HashMap<String, String> params);
}
