package com.zentarex.main.popup;

import android.app.Activity;
import android.view.View;

import com.zentarex.main.R;
import com.zentarex.network.ServerList;
import com.zentarex.util.Pref;

/**
 * Lets the user choose the global or the China server. A choice other than the current one is
 * saved (Pref KEY_BOOL_IS_CHINA_SERVER_CONNECT, read by ServerList) and then reported to
 * listener, which restarts the app.
 */
public class ServerSelectorPopup {

	public static void showPopup(final Activity activity, final View.OnClickListener listener) {
		final boolean china = ServerList.isChinaServerConnect(activity);
		String now = activity.getString(R.string.popup_server_now,
				activity.getString(china ? R.string.china_server : R.string.global_server));
		BottomPopup.showPopup(CustomPopup.makeView(activity, activity.getString(R.string.popup_choose_server), now,
				new int[] { R.string.global_server, R.string.china_server }, new CustomPopup.OnChoiceListener() {
					@Override
					public void onChoice(int index) {
						BottomPopup.hidePopup();
						// Index 1 is the China server. Cancel, or choosing the server already in
						// use, saves nothing and reports nothing.
						if (index < 0 || (index == 1) == china) {
							return;
						}
						// Saved before the listener runs, so the restarted app reads the new
						// server.
						Pref.save(activity, Pref.KEY_BOOL_IS_CHINA_SERVER_CONNECT, index == 1);
						if (listener != null) {
							// The listener gets a null view, not a clicked one.
							listener.onClick(null);
						}
					}
				}), 0, null, null);
	}
}
