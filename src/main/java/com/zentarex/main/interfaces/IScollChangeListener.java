package com.zentarex.main.interfaces;

import android.view.View;

/**
 * Told the scroll position of a tab page's scrollable view, so the host can move its header.
 */
public interface IScollChangeListener {
	/**
	 * scrollable is the view that scrolled, so the host can read it further.
	 */
	public void onScrollChanged(int scrollY, View scrollable);
}
