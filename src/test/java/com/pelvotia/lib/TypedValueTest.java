/*
 * Checks TypedValue.applyDimension for each unit against fixed metrics: density 2, scaled density
 * 3 and 254 dpi horizontally.
 */
package com.pelvotia.lib;

import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypedValueTest {

	@Test
	public void appliesEachUnit() {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.density = 2f;
		metrics.scaledDensity = 3f;
		metrics.xdpi = 254f;
		assertEquals(10f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 10f, metrics), 1e-3);
		assertEquals(20f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, metrics), 1e-3);
		assertEquals(30f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, metrics), 1e-3);
		// Points are 1/72 inch: 72 pt times 254 / 72 gives 254.
		assertEquals(254f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 72f, metrics), 1e-3);
		assertEquals(508f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 2f, metrics), 1e-3);
		// 10 mm is 10 / 25.4 inch; times 254 this gives 100.
		assertEquals(100f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10f, metrics), 1e-3);
		// An unknown unit code gives 0.
		assertEquals(0f, TypedValue.applyDimension(42, 10f, metrics), 0);
	}
}
