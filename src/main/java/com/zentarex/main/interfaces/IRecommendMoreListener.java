package com.zentarex.main.interfaces;

import com.iconnect.packet.pts.RecommendItem;
import com.iconnect.packet.pts.ThemeItem;

/**
 * The recommend tab's taps: type 444 ("more" of a row: item) or 445 (a theme: themeItem, of
 * the row's items).
 */
public interface IRecommendMoreListener {
	/**
	 * type tells which of item and themeItem carries the tap.
	 */
	public void onMore(int type, RecommendItem item, ThemeItem[] items, ThemeItem themeItem);
}
