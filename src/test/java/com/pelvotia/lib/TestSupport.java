package com.pelvotia.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvotia.example.ExampleActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: the example host's Activity and waiting on the main looper. */
final class TestSupport {

	private TestSupport() {
	}

	/** The example Activity through onCreate, which runs LibMain.init and LibMain.onCreate. */
	static ExampleActivity createdActivity() {
		return Robolectric.buildActivity(ExampleActivity.class).create().get();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time, not the looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so it always gets at least one try.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives other threads time to post.
			Thread.sleep(5);
		}
	}
}
