package com.zentarex.main.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zentarex.main.R;
import com.zentarex.main.interfaces.IEventListener;

/**
 * The share targets. A tapped target closes the popup and reports its event code: 401 WeChat,
 * 402 WeChat Moments, 403 Weibo, 902 text message, 906 copy to the clipboard, 905 other apps.
 */
public class FriendSharePopup {
	private static final int[] TARGET_IDS = { R.id.share_wechat, R.id.share_moment, R.id.share_weibo,
			R.id.share_message, R.id.share_clipboard, R.id.share_etc };
	/**
	 * EVENTS[i] is what tapping TARGET_IDS[i] reports; the two arrays must keep the same length
	 * and order.
	 */
	private static final int[] EVENTS = { 401, 402, 403, 902, 906, 905 };

	public void showPopup(Activity activity, String title, int adHeight, final IEventListener listener) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
		((TextView) view.findViewById(R.id.share_title)).setText(title);
		for (int i = 0; i < TARGET_IDS.length; i++) {
			final int event = EVENTS[i];
			view.findViewById(TARGET_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is closed before the event is reported, so handling it can open
					// another popup.
					BottomPopup.hidePopup();
					if (listener != null) {
						listener.onIEvent(event);
					}
				}
			});
		}
		// Closing without a choice reports nothing.
		BottomPopup.showPopup(view, adHeight, null, null);
	}
}
