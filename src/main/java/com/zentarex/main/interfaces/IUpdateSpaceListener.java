package com.zentarex.main.interfaces;

import android.view.View;

/**
 * A tab page reports the scroll position of its scrollable view (R.id.scroll) through this.
 */
public interface IUpdateSpaceListener {
	/**
	 * The navigation adapter passes both values on to IScollChangeListener unchanged.
	 */
	public void setOnIUpdateSpace(int scrollY, View scrollable);
}
