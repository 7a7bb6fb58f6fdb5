/*
 * Gathers device and app details into a lazily created singleton and offers static emulator and
 * CPU-architecture checks. init must run with LibMain's game activity available; until then the
 * getters return empty strings or 0, and openURL has no handler. sytstemVersion and deviceName
 * instead fill from Build on first call. openURL stores a URL on a Handler and sends it a message;
 * the handler then starts a view intent for that URL.
 */
package com.pelvotia.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;

public class Device {
	private static Device s_Instance;
	//	unique identifier
	private String m_uniqueIdentifier = "";
	//	app version
	private String m_bundleVersion = "";
	//	bundle id
	private String m_bundleIdentifier = "";
	//	system version
	private String m_systemName = "";
	//	device name
	private String m_deviceName = "";
	//	 主线程执行打开网页任务
	private DeviceHandler m_handler;
	//	ip
	private String m_ip = "";
	//	渠道ID
	private String m_channelId = "";
	//	窗口大小
	private int m_nScreenWidth = 0;
	//	窗口大小
	private int m_nScreenHeight = 0;
	// App Name
	private String m_displayName = "";
	// 是否忽略ARM64环境，供外部在Java侧判断环境后设置
	private Boolean m_bIngoreArm64 = true;

	public static Device getInstance() {
		// The instance is created on first call without any locking.
		if (s_Instance == null) {
			s_Instance = new Device();
			return s_Instance;
		}
		return s_Instance;
	}

	public native static String renderTexture(String name);
	
	private Device() {
	}
	
	public void init() {		
		Activity act = LibMain.getsGameActivity();

		initPackageInfo(act);
		initScreenInfo(act);
		initIP(act);
		initUniqueIdentifier(act);
		initChannelId(act);

		// DeviceHandler uses Handler's no-argument constructor, which binds to the calling
		// thread's Looper. init therefore needs a thread with a Looper, and URL messages are
		// handled on that thread.
		m_handler = new DeviceHandler(act);
	}

	public static String genUUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	public void setIngoreArm64 (boolean ingore) { m_bIngoreArm64 = ingore;}
	public Boolean getIngoreArm64() { return m_bIngoreArm64; }

	public String uniqueIdentifier() {
		return m_uniqueIdentifier;
	}
	public String bundleVersion() {
		return m_bundleVersion;
	}
	public String bundleIdentifier() {
		return m_bundleIdentifier;
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	public String sytstemVersion() {
		// The == test compares references; it is true only while the field still holds its initial
		// "" literal, so Build.VERSION.RELEASE is read once and then cached.
		if (m_systemName == "") {
			m_systemName = Build.VERSION.RELEASE;
		}
		return m_systemName;
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	public String deviceName() {
		if (m_deviceName == "") {
			m_deviceName = Build.MODEL;
		}
		return m_deviceName;
	}
	public String ip() {
		return m_ip;
	}

	public int screenWidth() { return m_nScreenWidth; }
	public int screenHeight() { return m_nScreenHeight; }
	public String displayName() { return m_displayName; }
	public void openURL(String url) {
		// The URL is kept on the handler and read when the empty message is handled. Two calls
		// made before the first message runs therefore both open the second URL.
		m_handler.setUrl(url);
		Message msg = new Message();
		m_handler.sendMessage(msg);
	}

	public String channelId() {return m_channelId;}

	private void initUniqueIdentifier(Activity act) {
		ContentResolver cr = act.getContentResolver();
		m_uniqueIdentifier = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
	}

	/**
	 * Read from the host manifest's <meta-data android:name="ChannelId"> in <application>.
	 */
	private void initChannelId(Activity act) {
		try {
			ApplicationInfo ai = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data. A numeric value becomes
			// text through toString; an integer 1001 gives "1001".
			Object channelId = ai.metaData == null ? null : ai.metaData.get("ChannelId");
			if (channelId != null) {
				m_channelId = channelId.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the channel id keeps its "" default.
			e.printStackTrace();
		}
	}

	private void initScreenInfo(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_nScreenWidth =dm.widthPixels ;
		m_nScreenHeight = dm.heightPixels;
	}

	private void initPackageInfo(Activity act) {
		PackageManager pm = act.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(act.getPackageName(),0);
			m_bundleVersion = pi.versionName;
			m_bundleIdentifier = pi.packageName;
			// loadLabel gives the app's user-visible name, which exists even when the label is a
			// string resource.
			m_displayName = pi.applicationInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Logs the Build fields under the tag "Unity", then returns true at the first matching test
	 * and false if none match; params is not used. Checks run in order: ID, PRODUCT, PRODUCT with
	 * USER, MANUFACTURER, BRAND, DEVICE, MODEL, HARDWARE, FINGERPRINT. All matches are
	 * case-sensitive.
	 */
	public static boolean isEmulatorAbsoluly(HashMap<String, String> params)
	{
		// 输出所有的 Build变量
		Log.i("Unity", "PRODUCT:" + Build.PRODUCT);
		Log.i("Unity", "MANUFACTURER:" + Build.MANUFACTURER);
		Log.i("Unity", "BRAND:" + Build.BRAND);
		Log.i("Unity", "DEVICE:" + Build.DEVICE);
		Log.i("Unity", "MODEL:" + Build.MODEL);
		Log.i("Unity", "HARDWARE:" + Build.HARDWARE);
		Log.i("Unity", "FINGERPRINT:" + Build.FINGERPRINT);
		Log.i("Unity", "BOARD:" + Build.BOARD);

		Log.i("Unity", "CPU_ABI:" + Build.CPU_ABI);
		Log.i("Unity", "CPU_ABI2:" + Build.CPU_ABI2);

		Log.i("Unity", "HOST:" + Build.HOST);
		Log.i("Unity", "TYPE:" + Build.TYPE);
		Log.i("Unity", "ID:" + Build.ID);
		Log.i("Unity", "RADIO:" + Build.RADIO);
		Log.i("Unity", "USER:" + Build.USER);
		Log.i("Unity", "TAGS:" + Build.TAGS);

		Log.i("Unity", "SERIAL:" + Build.SERIAL);

		if (Build.ID.contains("KOT49H"))
		{
			return true;
		}
		else if (Build.PRODUCT.contains("sdk")
				|| Build.PRODUCT.contains("sdk_x86")
				|| Build.PRODUCT.contains("sdk_google")
				|| Build.PRODUCT.contains("Andy")
				|| Build.PRODUCT.contains("Droid4X")
				|| Build.PRODUCT.contains("nox") // Nox Simulator
				|| Build.PRODUCT.contains("vbox86p"))
		{
			return true; // 模拟器
		}
		else
		{
			// This case counts only when both PRODUCT and USER match.
			if (Build.PRODUCT.contains("MLA-AL10") && Build.USER.contains("compiler"))
			{
				return true; // 模拟器
			}
		}

		if (Build.MANUFACTURER.equals("Genymotion") // genymotion
				|| Build.MANUFACTURER.contains("Andy")
				|| Build.MANUFACTURER.contains("nox")
				|| Build.MANUFACTURER.contains("TiantianVM"))
		{
			return true; // 模拟器
		}
		else if (Build.BRAND.contains("Andy"))
		{
			return true; // 模拟器
		}
		else if (Build.DEVICE.contains("Andy")
				|| Build.DEVICE.contains("Droid4X")
				|| Build.DEVICE.contains("nox")
				|| Build.DEVICE.contains("vbox86p"))
		{
			return true; // 模拟器
		}
		else if (Build.MODEL.contains("Emulator")
				|| Build.MODEL.equals("google_sdk")
				|| Build.MODEL.contains("Droid4X")
				|| Build.MODEL.contains("TiantianVM")
				|| Build.MODEL.contains("Andy")
				|| Build.MODEL.equals("Android SDK built for x86_64")  // android studio 模拟器
				|| Build.MODEL.equals("Android SDK built for x86") // android studio 模拟器
				|| Build.MODEL.equals("MuMu"))
		{
			return true; // 模拟器
		}
		else if (Build.HARDWARE.equals("vbox86")
				|| Build.HARDWARE.contains("nox")
				|| Build.HARDWARE.contains("ttVM_x86")
				|| Build.HARDWARE.contains("android_x86"))
		{
			return true; // 模拟器
		}
		else if (Build.FINGERPRINT.contains("generic/sdk/generic")
				|| Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86")
				|| Build.FINGERPRINT.contains("Andy")
				|| Build.FINGERPRINT.contains("ttVM_Hdragon")
				|| Build.FINGERPRINT.contains("generic/google_sdk/generic")
				|| Build.FINGERPRINT.contains("vbox86p")
				|| Build.FINGERPRINT.contains("generic/vbox86p/vbox86p"))
		{
			return true; // 模拟器
		}

		return false;
	}

	/**
	 * 根据CPU的型号来判断不同的架构
	 */
	public static String determineTermuxArchName(HashMap<String, String> params) {
		Boolean ingoreArm64 = Device.getInstance().getIngoreArm64();
		// SUPPORTED_ABIS lists ABIs in the device's preference order, and the first one with a
		// mapping wins. With the ignore flag at its default true, a device listing arm64-v8a,
		// armeabi-v7a returns "arm". A device listing only arm64-v8a throws below.
		for (String androidArch : Build.SUPPORTED_ABIS) {
			switch (androidArch) {
				case "arm64-v8a":
					// break exits only the switch, so the for loop moves on to the next ABI.
					if (ingoreArm64)
						break;  // 忽略ARM64时继续检查下一个ABI
					return "aarch64";
				case "armeabi-v7a":
					return "arm";
				case "x86_64":
					return "x86_64";
				case "x86":
					return "i686";
				default:
					break;
			}
		}

		// Reached when no listed ABI maps, including a device with only arm64-v8a while arm64 is
		// being ignored.
		throw new RuntimeException("Unable to determine arch from Build.SUPPORTED_ABIS =  "
				+ Arrays.toString(Build.SUPPORTED_ABIS));
	}

	private void initIP(Activity act) {
		try {
			Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces();
			while(en.hasMoreElements()) {
				NetworkInterface intf=en.nextElement();
				Enumeration<InetAddress> enumIpAddr=intf.getInetAddresses();
				while(enumIpAddr.hasMoreElements()) {
				    InetAddress inetAddress=enumIpAddr.nextElement();
				    // Every non-loopback address on every interface overwrites m_ip, so the last
				    // one enumerated wins, IPv4 or IPv6. A SocketException leaves the earlier
				    // value.
				    if(!inetAddress.isLoopbackAddress())
				    {
						m_ip = inetAddress.getHostAddress();
				    }
				}
			}
		}catch(SocketException ex) {
			
		}
	}

	//	主线程执行打开网页任务
	private class DeviceHandler extends Handler {

		/**
		 * Written by openURL and read in handleMessage; only the latest URL is kept.
		 */
		protected String m_url = null;

		protected Activity m_handlerActivity;

		public DeviceHandler(Activity handlerAct) {
			m_handlerActivity = handlerAct;
		}

		public void setUrl(String url) {
			m_url = url;
		}

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(m_url));
			// Starts the stock browser activity explicitly; on devices without that package the
			// link goes to whichever app handles it.
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			try {
				m_handlerActivity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// With the component cleared, the system resolves the intent again by its action
				// and data. If no app can view it, this second startActivity throws out of
				// handleMessage.
				intent.setComponent(null);
				m_handlerActivity.startActivity(intent);
			}
		}
	}


}
