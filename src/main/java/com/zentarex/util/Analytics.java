/*
 * Holds the action ids passed to send, which logs the action followed by the label at info level
 * under the tag "Analytics".
 */
package com.zentarex.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: an event is only written to the log.
 */
public class Analytics {
	public static final String ID_ACTION_CLICK_SEARCH_BTN = "click_search_btn";
	public static final String ID_ACTION_CLICK_TOP_TAB = "click_top_tab_";
	public static final String ID_ACTION_CLICK_MANUAL = "click_manual";
	public static final String ID_ACTION_CLICK_SHARE_THEME_BTN = "click_share_theme_btn";
	public static final String ID_ACTION_CLICK_SHARE_THEME = "click_share_theme";
	public static final String ID_ACTION_CLICK_SHARE_APP_BTN = "click_share_app_btn";
	public static final String ID_ACTION_CLICK_SHARE_APP = "click_share_app";
	public static final String ID_ACTION_NO_INSTALL_APP = "no_install_app";

	/**
	 * For send(ctx, "x", ID_ACTION_CLICK_MANUAL) the line is "click_manual x".
	 */
	public static void send(Context context, String label, String action) {
		Log.i("Analytics", action + " " + label);
	}
}
