package com.pelvotia.lib;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BorderManagerTest {

	private static ViewGroup bordersFor(String width, String height) throws InterruptedException {
		ViewGroup content = TestSupport.createdActivity().findViewById(android.R.id.content);
		HashMap<String, String> size = new HashMap<String, String>();
		size.put("width", width);
		size.put("height", height);
		size.put("referenceResolutionWidth", "1280");
		size.put("referenceResolutionHeight", "720");
		BorderManager.onScreenSize(size);
		TestSupport.waitFor(() -> true);
		return content;
	}

	/** Width, height, left and top margin of the content's child. */
	private static String frame(ViewGroup content, int child) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getChildAt(child).getLayoutParams();
		return lp.width + "x" + lp.height + "+" + lp.leftMargin + "+" + lp.topMargin;
	}

	@Test
	public void widerScreenGetsLeftAndRightBars() throws Exception {
		ViewGroup content = bordersFor("2340", "1080");
		assertEquals(2, content.getChildCount());
		// Each bar is (2340 - 1080 * 1280 / 720) / 2 = 210 wide; the 8x128 art is scaled to that width.
		assertEquals("210x3360+0+-1140", frame(content, 0));
		assertEquals("210x3360+2130+-1140", frame(content, 1));

		// A thin bar: the art scaled to the screen height is wider than the bar and reaches off the
		// screen, not into the game area.
		content = bordersFor("1300", "720");
		// The game area is 1280 wide, so each bar is (1300 - 1280) / 2 = 10. The art at height 720
		// is 8 * 720 / 128 = 45 wide: left at 10 - 45 = -35, right at 1300 - 10 = 1290.
		assertEquals("45x720+-35+0", frame(content, 0));
		assertEquals("45x720+1290+0", frame(content, 1));
	}

	@Test
	public void narrowerScreenGetsTopAndBottomBars() throws Exception {
		ViewGroup content = bordersFor("1080", "1920");
		assertEquals(2, content.getChildCount());
		// The game area is 1080 * 720 / 1280 = 607.5 tall, leaving 656.25 per bar (657 here). The
		// art is 657 * 128 / 8 = 10512 wide, centred at (1080 - 10512) / 2 = -4716. The bottom bar
		// starts at 1920 - 657 = 1263.
		assertEquals("10512x657+-4716+0", frame(content, 0));
		assertEquals("10512x657+-4716+1263", frame(content, 1));
	}

	@Test
	public void missingSizeThrowsBeforeAnyViewIsAdded() throws Exception {
		try {
			// A null height cannot be parsed.
			bordersFor("1080", null);
			throw new AssertionError("no exception");
		} catch (NumberFormatException e) {
			// No views mean the sizes are read before any view goes in.
			assertEquals(0, ((ViewGroup) LibMain.getsGameActivity().findViewById(android.R.id.content)).getChildCount());
		}
	}
}
