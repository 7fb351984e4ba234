package com.zentarex.main.interfaces;

import com.iconnect.packet.pts.ThemeItem;

/**
 * A theme of a list was tapped: the list's items, the tapped one and its position.
 */
public interface ISendThemeListener {
	/**
	 * position is the index of item in items.
	 */
	public void onSendTheme(ThemeItem[] items, ThemeItem item, int position);
}
