/*
 * Shows a two-choice question in the shared bottom sheet, built by CustomPopup.makeView, with no
 * title and no ad margin; a choice closes the sheet and reports its number.
 */
package com.zentarex.main.popup;

import android.app.Activity;

import com.zentarex.main.R;

/**
 * Asks which launcher the user has: 1 = Hola launcher, 2 = 360 launcher.
 */
public class LauncherSelectorPopup {

	public interface OnButtonClickListener {
		public void onPopupButtonClicked(int buttonType);
	}

	public static void showPopup(Activity activity, final OnButtonClickListener listener) {
		BottomPopup.showPopup(CustomPopup.makeView(activity, null, activity.getString(R.string.popup_which_launcher),
				new int[] { R.string.type_name_hola_launcher, R.string.type_name_qihu_launcher },
				new CustomPopup.OnChoiceListener() {
					@Override
					public void onChoice(int index) {
						BottomPopup.hidePopup();
						// Cancel comes as index -1 and is dropped; index 0 reports 1, index 1
						// reports 2.
						if (index >= 0 && listener != null) {
							listener.onPopupButtonClicked(index + 1);
						}
					}
				}), 0, null, null);
	}
}
