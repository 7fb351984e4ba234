package com.zentarex.util;

import android.content.Context;

public class DisplayHelper {

	/**
	 * dp converted to whole pixels at the screen's density.
	 */
	public static int PxFromDp(Context context, float dp) {
		// Adds 0.5 to round to the nearest pixel: 3 dp at density 1.5 gives 4.5, then 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
