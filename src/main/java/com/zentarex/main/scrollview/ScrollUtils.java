package com.zentarex.main.scrollview;

import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;

public final class ScrollUtils {

	private ScrollUtils() {
	}

	/**
	 * value clamped to [minValue, maxValue].
	 */
	public static float getFloat(float value, float minValue, float maxValue) {
		// If minValue > maxValue, maxValue is returned.
		return Math.min(maxValue, Math.max(minValue, value));
	}

	/**
	 * baseColor with its alpha replaced by alpha (0 to 1).
	 */
	public static int getColorWithAlpha(float alpha, int baseColor) {
		// Out-of-range alpha is clamped, and the cast truncates: 0.5 gives 127, 1.2 gives 255.
		int a = Math.min(255, Math.max(0, (int) (alpha * 255)));
		return Color.argb(a, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
	}

	/**
	 * Runs runnable once, at the view's next global layout.
	 */
	public static void addOnGlobalLayoutListener(final View view, final Runnable runnable) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is removed before running, so the runnable runs once even if it
				// triggers another layout.
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				runnable.run();
			}
		});
	}
}
