package com.zentarex.main.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.zentarex.main.R;

/**
 * The one sheet at the bottom of the screen that every popup of the app shows in (a DialogPlus).
 * Showing a popup replaces the one showing; hidePopup closes whichever is showing.
 */
public class BottomPopup {
	/**
	 * The sheet last shown. It is null once that sheet is cancelled or hidden, so isShowing is
	 * false from then on.
	 */
	private static DialogPlus sDialog;

	/**
	 * Shows view (inflated with the activity) above an ad of adHeight pixels. onCancel is told
	 * when the user taps outside or presses back, onDismiss when the sheet is closed (not when
	 * another popup takes its place: a download it started goes on and still reports).
	 */
	public static void showPopup(View view, int adHeight, final OnCancelListener onCancel, OnDismissListener onDismiss) {
		// The view must have been inflated with an Activity; any other context fails this cast.
		Activity activity = (Activity) view.getContext();
		// A sheet still on screen (or still sliding out) is taken off at once, so the new one can
		// show; DialogPlus shows nothing while another one is in the window.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View old;
		// This loops rather than removing once, because a sheet sliding out and another one
		// showing can both be in the window.
		while ((old = decor.findViewById(R.id.dialogplus_outmost_container)) != null) {
			((ViewGroup) old.getParent()).removeView(old);
		}
		sDialog = DialogPlus.newDialog(activity).setContentHolder(new ContentHolder(view))
				.setGravity(Gravity.BOTTOM).setMargin(0, 0, 0, adHeight).setCancelable(true)
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogPlus dialog) {
						// It is forgotten before the caller hears of it, so a popup the caller
						// shows from onCancel stays tracked.
						forget(dialog);
						if (onCancel != null) {
							onCancel.onCancel(dialog);
						}
					}
				}).setOnDismissListener(onDismiss).create();
		sDialog.show();
	}

	public static void hidePopup() {
		// The field is read once, because forget clears it before dismiss runs.
		DialogPlus dialog = sDialog;
		if (dialog != null) {
			// It is forgotten first, so anything shown from the dismiss listener stays the tracked
			// sheet.
			forget(dialog);
			dialog.dismiss();
		}
	}

	public static boolean isShowing() {
		return sDialog != null && sDialog.isShowing();
	}

	private static void forget(DialogPlus dialog) {
		// A replaced sheet that is cancelled late must not clear the newer sheet that took its
		// place.
		if (sDialog == dialog) {
			sDialog = null;
		}
	}

	/**
	 * Holds the popup's view as it is. DialogPlus's own ViewHolder would replace the click
	 * listeners of every view with an id by its own.
	 */
	private static class ContentHolder implements Holder {
		private final View mView;
		private View.OnKeyListener mKeyListener;

		ContentHolder(View view) {
			mView = view;
		}

		@Override
		public View getView(LayoutInflater inflater, ViewGroup parent) {
			// The back key reaches DialogPlus through the key listener it sets.
			mView.setFocusable(true);
			// The view can only hold focus in touch mode and get the back key when it is focusable
			// there.
			mView.setFocusableInTouchMode(true);
			mView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Before DialogPlus sets its listener, keys go unhandled and pass on.
					return mKeyListener != null && mKeyListener.onKey(v, keyCode, event);
				}
			});
			return mView;
		}

		@Override
		public void setOnKeyListener(View.OnKeyListener keyListener) {
			mKeyListener = keyListener;
		}

		@Override
		public View getInflatedView() {
			return mView;
		}

		/** The view keeps its own background. */
		@Override
		public void setBackgroundResource(int colorResource) {
		}

		@Override
		public void addHeader(View view) {
		}

		@Override
		public void addFooter(View view) {
		}

		@Override
		public View getHeader() {
			return null;
		}

		@Override
		public View getFooter() {
			return null;
		}
	}
}
