package com.zentarex.main.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;
import com.zentarex.main.R;
import com.zentarex.util.ServerTypeNameMatcher;

/**
 * A question in the bottom sheet. The popup code decides its default text and its choices; a
 * choice closes the popup and hands its confirm code to onConfirm, cancelling hands onCancel.
 * Codes with choices: 140 (HD or normal), 141 (HD, custom or normal), 142 (custom or normal) confirm
 * with 1 = HD, 2 = custom, 3 = normal; 148 (how to get icons) with 1 = apply in a launcher,
 * 2 = save to the gallery. Every other code has one OK choice that confirms with the code itself.
 */
public class CustomPopup {

	public interface OnCustomPopupListener {
		public void onConfirm(int requestCode);

		public void onCancel();
	}

	/** The choices of a popup: its buttons' labels and the confirm codes they hand back. */
	private static final int[][] CHOICE_LABELS = {
			{ R.string.popup_hd_version, R.string.popup_normal_version },
			{ R.string.popup_hd_version, R.string.popup_custom_version, R.string.popup_normal_version },
			{ R.string.popup_custom_version, R.string.popup_normal_version } };
	/**
	 * Each row matches the CHOICE_LABELS row of the same index, button for button; the row is code
	 * - 140. For example, code 141 shows HD, custom and normal, and tapping custom confirms with
	 * 2.
	 */
	private static final int[][] CHOICE_CODES = { { 1, 3 }, { 1, 2, 3 }, { 2, 3 } };

	public static void showPopup(Activity activity, int code, String title, String msg, int adHeight,
			OnCustomPopupListener listener) {
		showPopup(activity, code, title, msg, null, adHeight, listener);
	}

	/**
	 * serverType names the theme type in the title when no title is given.
	 */
	public static void showPopup(Activity activity, int code, String title, String msg, String serverType,
			int adHeight, final OnCustomPopupListener listener) {
		int[] labels;
		int[] codes;
		// 0 means the popup has no default message.
		int defaultMsg = 0;
		if (code >= 140 && code <= 142) {
			labels = CHOICE_LABELS[code - 140];
			codes = CHOICE_CODES[code - 140];
			defaultMsg = R.string.popup_choose_version;
		} else if (code == 148) {
			labels = new int[] { R.string.popup_icons_launcher, R.string.popup_icons_gallery };
			codes = new int[] { 1, 2 };
			defaultMsg = R.string.popup_choose_icons;
		} else {
			// Code 103 only relabels the button as Install; it still confirms with 103.
			labels = new int[] { code == 103 ? R.string.popup_install : R.string.popup_ok };
			codes = new int[] { code };
			if (code == 104) {
				defaultMsg = R.string.popup_ask_download;
			}
		}
		// A given title wins; serverType is used only when the title is empty.
		if (TextUtils.isEmpty(title) && serverType != null) {
			title = ServerTypeNameMatcher.getThemeName(activity, serverType);
		}
		// The caller's message wins over the default.
		if (TextUtils.isEmpty(msg) && defaultMsg != 0) {
			msg = activity.getString(defaultMsg);
		}
		// The choice listener below reads the codes through this final local.
		final int[] confirmCodes = codes;
		View view = makeView(activity, title, msg, labels, new OnChoiceListener() {
			@Override
			public void onChoice(int index) {
				// The popup is hidden before the listener runs, so the listener can show another
				// popup.
				BottomPopup.hidePopup();
				if (listener == null) {
					return;
				}
				if (index < 0) {
					listener.onCancel();
				} else {
					// index follows the label order given to makeView, so it picks from codes in
					// the same order.
					listener.onConfirm(confirmCodes[index]);
				}
			}
		});
		// A tap outside or the back key reports onCancel just like the cancel button does.
		BottomPopup.showPopup(view, adHeight, new OnCancelListener() {
			@Override
			public void onCancel(DialogPlus dialog) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		}, null);
	}

	/**
	 * Used by the other popups of this package, which build their sheets with makeView.
	 */
	interface OnChoiceListener {
		/** index of the chosen label, -1 for cancel */
		void onChoice(int index);
	}

	/**
	 * The popups' view: title and message (each hidden when empty), a button per label and a
	 * cancel button.
	 */
	static View makeView(Activity activity, String title, String msg, int[] labels, final OnChoiceListener listener) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_custom, null);
		TextView titleView = (TextView) view.findViewById(R.id.popup_title);
		titleView.setText(title);
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		TextView msgView = (TextView) view.findViewById(R.id.popup_message);
		msgView.setText(msg);
		msgView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		LinearLayout choices = (LinearLayout) view.findViewById(R.id.popup_choices);
		for (int i = 0; i < labels.length; i++) {
			Button button = new Button(activity);
			// Labels are string resource ids, not text.
			button.setText(labels[i]);
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onChoice(index);
				}
			});
			choices.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		view.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 stands for the cancel button and never indexes a label.
				listener.onChoice(-1);
			}
		});
		return view;
	}
}
