package com.zentarex.main.popup;

import android.app.Activity;

import com.zentarex.main.R;

/**
 * Tells the user how to put an applied theme to use. Type 99: the clock theme is set but no clock
 * widget is on the home screen.
 */
public class ThemeApplyPopup {
	/**
	 * The only type this popup knows.
	 */
	public static final int TYPE_CLOCK_NO_WIDGET = 99;

	public static void showPopup(Activity activity, int type, int adHeight) {
		BottomPopup.showPopup(CustomPopup.makeView(activity, null, activity.getString(R.string.popup_add_clock_widget),
				new int[] { R.string.popup_ok }, new CustomPopup.OnChoiceListener() {
					@Override
					public void onChoice(int index) {
						// OK only closes the sheet; nothing is reported.
						BottomPopup.hidePopup();
					}
				}), adHeight, null, null);
	}
}
