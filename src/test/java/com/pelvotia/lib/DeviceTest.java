/*
 * Checks Device against the example host under Robolectric: the app and screen values it reports,
 * how openURL starts a viewer, the emulator check over build properties, and how the supported
 * ABIs map to an architecture name. Build values are set through ShadowBuild, and each step within
 * a method builds on the values the steps before it left.
 */
package com.pelvotia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.pelvotia.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	@Test
	public void holdsTheHostAppsValuesAndOpensUrls() throws Exception {
		ExampleActivity activity = TestSupport.createdActivity();
		Device device = Device.getInstance();
		// The expected package, version, name and channel tie this test to the example host's
		// configuration.
		assertEquals("com.pelvotia.example", device.bundleIdentifier());
		assertEquals("1.0", device.bundleVersion());
		assertEquals("Pelvotia Example", device.displayName());
		assertEquals("example-channel", device.channelId());
		// Screen size must match the Activity's display metrics in pixels, and it must be nonzero.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, device.screenWidth());
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, device.screenHeight());
		assertTrue(device.screenWidth() > 0 && device.screenHeight() > 0);

		// No stock browser here: the link goes to the app that handles it.
		shadowOf(activity.getApplication()).checkActivities(true);
		// With checkActivities on, starting an activity that no app resolves would throw, so a
		// handler is registered for exactly this VIEW intent and URL.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page")), browser);

		device.openURL("https://example.org/page");
		TestSupport.waitFor(() -> true);
		// Read after waitFor returns, so anything openURL left to the main thread has had its
		// chance to run.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/page", intent.getDataString());
		// A null component means the intent was left implicit, for whichever app resolves it, and
		// not tied to a named browser.
		assertNull(intent.getComponent());
	}

	@Test
	public void tellsAnEmulatorFromAPhone() {
		ShadowBuild.setProduct("sdk_gphone64_arm64");
		// Only the product is changed before this check, and an emulator image's product name is
		// enough for a true result.
		assertTrue(Device.isEmulatorAbsoluly(null));

		ShadowBuild.setProduct("phone");
		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setBrand("brand");
		ShadowBuild.setDevice("phone");
		ShadowBuild.setModel("Phone 1");
		ShadowBuild.setHardware("qcom");
		ShadowBuild.setFingerprint("brand/phone/phone:15/release-keys");
		ShadowBuild.setId("AP3A");
		// All eight fields set above hold phone-like values, and the result must be false.
		assertFalse(Device.isEmulatorAbsoluly(null));

		// Changing only the hardware from the phone setup turns the result true, so hardware alone
		// can mark an emulator.
		ShadowBuild.setHardware("vbox86");
		assertTrue(Device.isEmulatorAbsoluly(null));
	}

	@Test
	public void archFollowsTheSupportedAbis() {
		ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a"});
		// With arm64 listed first, the result is arm while the Device singleton's arm64 flag keeps
		// its starting value; clearing the flag gives aarch64.
		assertEquals("arm", Device.determineTermuxArchName(null));
		Device.getInstance().setIngoreArm64(false);
		assertEquals("aarch64", Device.determineTermuxArchName(null));
		ShadowBuild.setSupportedAbis(new String[] {"x86_64", "x86"});
		// An ABI list with x86_64 maps to x86_64, and x86 alone maps to i686.
		assertEquals("x86_64", Device.determineTermuxArchName(null));
		ShadowBuild.setSupportedAbis(new String[] {"x86"});
		assertEquals("i686", Device.determineTermuxArchName(null));

		// An ABI outside the known ones throws a RuntimeException whose message names that ABI.
		ShadowBuild.setSupportedAbis(new String[] {"mips"});
		try {
			Device.determineTermuxArchName(null);
			throw new AssertionError("no exception");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("mips"));
		}
	}
}
