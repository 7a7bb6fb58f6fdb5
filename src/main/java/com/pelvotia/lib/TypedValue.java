/*
 * Converts a length in one of six units to pixels using the display metrics; an unrecognized unit
 * gives 0.
 */
package com.pelvotia.lib;

import android.util.DisplayMetrics;

public class TypedValue
{
	public static final int COMPLEX_UNIT_PX = 0;
	public static final int COMPLEX_UNIT_DIP = 1;
	public static final int COMPLEX_UNIT_SP = 2;
	public static final int COMPLEX_UNIT_PT = 3;
	public static final int COMPLEX_UNIT_IN = 4;
	public static final int COMPLEX_UNIT_MM = 5;
	
	public static float applyDimension(int unit, float value, DisplayMetrics metrics)
	{
        switch (unit)
        {
        case COMPLEX_UNIT_PX:
            return value;
        case COMPLEX_UNIT_DIP:
            return value * metrics.density;
        case COMPLEX_UNIT_SP:
            return value * metrics.scaledDensity;
        // A point is 1/72 inch and a millimetre 1/25.4 inch, both scaled by the horizontal density
        // xdpi; 10 mm at xdpi 254 gives 100 px.
        case COMPLEX_UNIT_PT:
            return value * metrics.xdpi * (1.0f/72);
        case COMPLEX_UNIT_IN:
            return value * metrics.xdpi;
        case COMPLEX_UNIT_MM:
            return value * metrics.xdpi * (1.0f/25.4f);
        }
        return 0;
    }
}
