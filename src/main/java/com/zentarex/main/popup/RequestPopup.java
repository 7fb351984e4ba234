package com.zentarex.main.popup;

import android.app.Activity;

import com.zentarex.main.R;

/**
 * Asks how to get a theme that has both a file and a web page: 0 = from the web page,
 * 1 = download the file. Type 401 is a paid theme: the file choice says it costs points.
 */
public class RequestPopup {

	public interface OnRequestListener {
		public void OnRequested(int requestType);
	}

	public static void showPopup(Activity activity, int type, int adHeight, final OnRequestListener listener) {
		// Only the file label changes for type 401; the choice still reports 1.
		int fileLabel = type == 401 ? R.string.popup_get_file_points : R.string.popup_get_file;
		BottomPopup.showPopup(CustomPopup.makeView(activity, null, activity.getString(R.string.popup_file_or_web),
				new int[] { R.string.popup_get_web, fileLabel }, new CustomPopup.OnChoiceListener() {
					@Override
					public void onChoice(int index) {
						BottomPopup.hidePopup();
						if (index >= 0 && listener != null) {
							// The index is the request type, so the web label must stay first and
							// the file label second.
							listener.OnRequested(index);
						}
					}
				}), adHeight, null, null);
	}
}
