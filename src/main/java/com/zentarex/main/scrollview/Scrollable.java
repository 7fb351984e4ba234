package com.zentarex.main.scrollview;

import android.view.ViewGroup;

/**
 * What the observable scroll views share.
 */
public interface Scrollable {
	public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks);

	/**
	 * Touches of a drag are kept from being taken by this group's parents (a ViewPager).
	 */
	public void setTouchInterceptionViewGroup(ViewGroup viewGroup);

	/**
	 * Scrolls to an absolute vertical position in pixels.
	 */
	public void scrollVerticallyTo(int y);

	/**
	 * Same units as the scrollY reported to the callbacks.
	 */
	public int getCurrentScrollY();
}
