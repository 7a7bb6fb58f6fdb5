/*
 * Checks that each adapter base class forwards calls made off the main thread, as an engine thread
 * makes them, to its subclass hooks on the main thread and in call order. It also checks SDKCenter
 * bug reporting, the default flags and the other-info getters. Each test subclass overrides hooks
 * to append a line to one shared list through note, which marks any call that did not run on the
 * main thread. onGlThread starts a plain thread, joins it, and idles the main looper so posted
 * work runs before each assertion.
 */
package com.pelvotia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SDKAdaptersTest {

	/** Every hook a subclass overrides notes its call, and whether it ran on the main thread. */
	static final ArrayList<String> calls = new ArrayList<String>();

	/**
	 * Appends the call unchanged on the main thread and with " off the main thread" elsewhere, so
	 * an expected entry without the suffix proves the hook ran on the main looper.
	 */
	static void note(String call) {
		calls.add(call + (Looper.getMainLooper().isCurrentThread() ? "" : " off the main thread"));
	}

	public static class Reporter extends BugReportSDK {
		/**
		 * Prefixes the adapter's own name so two registered reporters give two distinct entries.
		 */
		@Override public void reportException(Throwable t) { note(getSdkName() + " " + t.getMessage()); }
	}

	/**
	 * Its own class name gives a second registration beside Reporter.
	 */
	public static class OtherReporter extends Reporter {
	}

	public static class Caller extends ISDK {
		/**
		 * Shows the function name with the parameters collected between begin and end, e.g. "f
		 * {k=v}".
		 */
		@Override public void callFunction(String name) { note(name + " " + mFunParams); }
	}

	public static class Analytics extends GameAnalyticsSDK {
		@Override public void commitRoleInfo() { note("commitRoleInfo"); }
	}

	public static class Share extends ShareSDK {
		@Override public void shareText(String text, int scene) { note("shareText " + text + " " + scene); }
		@Override public void shareImage(String image, String thumb, String tag, String description, String title,
				String ext, String action, int scene, int type) { note("shareImage " + image + " " + type); }
		@Override public void shareLinkURL(String url, String tag, String description, String title, String thumb,
				int scene) { note("shareLinkURL " + url); }
		@Override public void like(HashMap<String, String> params) { note("like " + params); }
		@Override public void invite(String link, String description, String image, HashMap<String, String> params) { note("invite " + link); }
	}

	public static class LocalPush extends LocalPushSDK {
		@Override public void setPush(String id, String text, String title, String time, int repeat) { note("setPush " + id + " " + time + " " + repeat); }
		@Override public void cancelPush(String id) { note("cancelPush " + id); }
	}

	public static class Service extends CustomerService {
		@Override public void login(HashMap<String, String> params) { note("login " + params); }
		@Override public void logout() { note("logout"); }
		@Override public void reportIssue() { note("reportIssue"); }
		@Override public void help() { note("help"); }
		@Override public void faqSection(HashMap<String, String> params) { note("faqSection " + params); }
		@Override public void singleFaq(HashMap<String, String> params) { note("singleFaq " + params); }
		@Override public void collectUserData(HashMap<String, String> params) { note("collectUserData " + params); }
	}

	@Before
	public void setUp() {
		// The static list outlives each test, so it is cleared once the host Activity has been
		// created.
		TestSupport.createdActivity();
		calls.clear();
	}

	/** Runs the calls as the engine does, on its own (GL) thread, then lets the main thread run what they posted. */
	private static void onGlThread(Runnable calls) throws InterruptedException {
		Thread gl = new Thread(calls);
		gl.start();
		gl.join();
		// A condition that is true at once makes waitFor idle the main looper a single time,
		// running what the thread posted.
		TestSupport.waitFor(() -> true);
	}

	@Test
	public void bugReportReachesEachAdapter() {
		SDKCenter.addSDK(new SDKConfig(Reporter.class.getName()));
		SDKCenter.addSDK(new SDKConfig(OtherReporter.class.getName()));
		// One upload reaches every registered bug-report adapter.
		BugReportSDK.uploadToBugReport("crash");
		// Sorted so the check does not depend on the order in which adapters are visited.
		calls.sort(null);
		assertEquals(Arrays.asList(OtherReporter.class.getName() + " crash", Reporter.class.getName() + " crash"), calls);
	}

	@Test
	public void glThreadCallsRunOnTheUiThreadInOrder() throws Exception {
		Caller caller = new Caller();
		Analytics analytics = new Analytics();
		onGlThread(() -> {
			// Begin, one parameter, the call and end make up a single call: only one entry, "f
			// {k=v}", results, and it comes before commitRoleInfo.
			caller.callFuntionBeginInGLThread();
			caller.addFunctionParamInGLThread("k", "v");
			caller.callFunctionInGLThread("f");
			caller.callFunctionEndInGLThread();
			analytics.commitRoleInfoInGLThread();
		});
		assertEquals(Arrays.asList("f {k=v}", "commitRoleInfo"), calls);
	}

	@Test
	public void shareAndPushCallsReachTheirHooks() throws Exception {
		Share share = new Share();
		LocalPush push = new LocalPush();
		// setPushInGLThread and cancelInGLThread are looked up as declared methods and made
		// accessible so the test can call them.
		Method setPush = LocalPushSDK.class.getDeclaredMethod("setPushInGLThread", String.class, String.class, String.class, String.class, int.class);
		Method cancel = LocalPushSDK.class.getDeclaredMethod("cancelInGLThread", String.class);
		setPush.setAccessible(true);
		cancel.setAccessible(true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "b");
		onGlThread(() -> {
			// The hooks receive scene and type as ints: ShareScene.QQ shows up as 3 and the image
			// type as 2.
			share.shareTextInGLThread("hi", ShareScene.QQ);
			share.shareImageInGLThread("img", "thumb", "tag", "d", "t", "ext", "act", ShareScene.Sina, 2);
			share.shareLinkURLInGLThread("http://link", "tag", "d", "t", "thumb", ShareScene.Facebook);
			share.likeInGLThread(params);
			share.inviteInGLThread("app-link", "d", "img", params);
			try {
				// The time "60" reaches the hook unchanged and LocalPushSDK.PushTypeTimer arrives
				// as repeat 1.
				setPush.invoke(push, "p1", "text", "title", "60", LocalPushSDK.PushTypeTimer);
				cancel.invoke(push, "p1");
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(Arrays.asList("shareText hi 3", "shareImage img 2", "shareLinkURL http://link", "like {a=b}",
				"invite app-link", "setPush p1 60 1", "cancelPush p1"), calls);

		// The result reaches the engine (the stand-in in stubs/): a missing native method throws here.
		share.notifyShareSuccess();
	}

	@Test
	public void onlyThePlainBaseClassesAreDefault() {
		// isDefault holds only for the base classes themselves; any subclass, even an empty
		// anonymous one, reports false.
		assertTrue(new GameAnalyticsSDK().isDefault());
		assertTrue(new ShareSDK().isDefault());
		assertTrue(new LocalPushSDK().isDefault());
		assertTrue(new RemotePushSDK().isDefault());
		assertFalse(new Analytics().isDefault());
		assertFalse(new Share().isDefault());
		assertFalse(new LocalPush().isDefault());
		assertFalse(new RemotePushSDK() {}.isDefault());
	}

	@Test
	public void analyticsGettersReadTheOtherInfo() {
		GameAnalyticsSDK sdk = new GameAnalyticsSDK();
		// With no other info set, the getters give 0 and false rather than failing.
		assertEquals(0, sdk.getRoleLevelInt());
		assertFalse(sdk.getIsNewRole());
		sdk.setOtherInfo(GAOtherInfo.RoleLevel, "7");
		// "0" reads as false and "1" as true; "7" and "6" parse to ints.
		sdk.setOtherInfo(GAOtherInfo.IsNewRole, "0");
		sdk.setOtherInfo(GAOtherInfo.Price, "6");
		assertEquals(7, sdk.getRoleLevelInt());
		assertFalse(sdk.getIsNewRole());
		assertEquals(6, sdk.getPriceInt());
		sdk.setOtherInfo(GAOtherInfo.IsNewRole, "1");
		assertTrue(sdk.getIsNewRole());
	}

	@Test
	public void customerServiceForwardsToTheInstanceSet() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", "9");
		// With no default instance, the forwarded call has no effect and nothing is noted.
		CustomerService.setDefaultCustomerService(null);
		onGlThread(() -> CustomerService.loginInGLThread(params));
		assertTrue(calls.isEmpty());

		CustomerService.setDefaultCustomerService(new Service());
		onGlThread(() -> {
			CustomerService.loginInGLThread(params);
			// logout, reportIssue and help take params but their hooks take none, so their entries
			// show only the name.
			CustomerService.logoutInGLThread(params);
			CustomerService.reportIssueInGLThread(params);
			CustomerService.helpInGLThread(params);
			CustomerService.faqSectionInGLThread(params);
			CustomerService.singleFaqInGLThread(params);
			CustomerService.collectUserDataInGLThread(params);
		});
		assertEquals(Arrays.asList("login {id=9}", "logout", "reportIssue", "help", "faqSection {id=9}",
				"singleFaq {id=9}", "collectUserData {id=9}"), calls);
	}
}
