package com.zentarex.main.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.zentarex.main.R;

/**
 * The one sheet at the bottom of the screen that every popup of the app shows in (a DialogPlus).
 * Showing a popup replaces the one showing; hidePopup closes whichever is showing.
 */
public class BottomPopup {
	private static DialogPlus sDialog;
	private static OnDismissListener sOnDismiss;

	/**
	 * Shows view (inflated with the activity) above an ad of adHeight pixels. onCancel is told
	 * when the user taps outside or presses back, onDismiss whenever the sheet goes away.
	 */
	public static void showPopup(View view, int adHeight, final OnCancelListener onCancel, OnDismissListener onDismiss) {
		Activity activity = (Activity) view.getContext();
		// A sheet still on screen (or still sliding out) is taken off at once, so the new one can
		// show; DialogPlus shows nothing while another one is in the window.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View old;
		while ((old = decor.findViewById(R.id.dialogplus_outmost_container)) != null) {
			((ViewGroup) old.getParent()).removeView(old);
		}
		if (sDialog != null && sOnDismiss != null) {
			sOnDismiss.onDismiss(sDialog);
		}
		sOnDismiss = onDismiss;
		sDialog = DialogPlus.newDialog(activity).setContentHolder(new ViewHolder(view))
				.setGravity(Gravity.BOTTOM).setMargin(0, 0, 0, adHeight).setCancelable(true)
				.setContentBackgroundResource(android.R.color.white)
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogPlus dialog) {
						forget(dialog);
						if (onCancel != null) {
							onCancel.onCancel(dialog);
						}
					}
				}).setOnDismissListener(onDismiss).create();
		sDialog.show();
	}

	public static void hidePopup() {
		DialogPlus dialog = sDialog;
		if (dialog != null) {
			forget(dialog);
			dialog.dismiss();
		}
	}

	public static boolean isShowing() {
		return sDialog != null && sDialog.isShowing();
	}

	private static void forget(DialogPlus dialog) {
		if (sDialog == dialog) {
			sDialog = null;
			sOnDismiss = null;
		}
	}
}
