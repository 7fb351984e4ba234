package com.zentarex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page changes (setCurrentItem with smooth scroll) take a set time.
 */
public class ViewPagerCustomDuration extends ViewPager {

	public ViewPagerCustomDuration(Context context) {
		super(context);
	}

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Swaps ViewPager's private scroller for one that always runs duration ms.
	 */
	public void setScrollDuration(final int duration) {
		try {
			// Reflection on a private field: if the field is not found, the exception is printed
			// and the default scroller stays.
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
					super.startScroll(startX, startY, dx, dy, duration);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
