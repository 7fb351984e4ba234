/*
 * Drives the app's popups inside a Robolectric activity and checks what they hand back.
 * CustomPopup choices report request codes through the shared mListener, which appends them to
 * mCodes, and a cancel appends -1. FriendSharePopup reports one event per share target.
 * ServerSelectorPopup calls its restart listener only when the other server is picked. setUp
 * builds a fresh BaseActivity before each test, so every popup is shown on it and its buttons are
 * found by view id. Each test compares the collected values in the order the clicks happened.
 */
package com.zentarex.main.popup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentarex.main.BaseActivity;
import com.zentarex.main.R;
import com.zentarex.main.interfaces.IEventListener;
import com.zentarex.network.ServerList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The codes the popups hand back, which the download, share and server-choice flows switch on. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
	private BaseActivity mActivity;
	/**
	 * Filled in click order and compared as one string, so order matters; JUnit builds a new test
	 * instance per test method, so each test starts with it empty.
	 */
	private final List<Integer> mCodes = new ArrayList<Integer>();

	private final CustomPopup.OnCustomPopupListener mListener = new CustomPopup.OnCustomPopupListener() {
		@Override
		public void onConfirm(int requestCode) {
			mCodes.add(requestCode);
		}

		@Override
		public void onCancel() {
			// A cancel carries no request code, so -1 is recorded to keep one entry per click.
			mCodes.add(-1);
		}
	};

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	/** Taps the popup's choice button at index (its labels as resource ids checked on the way). */
	private void choose(int code, int index, int label) {
		// Every call shows the popup on the same activity. The assertFalse below checks that the
		// click closed it, so the next call starts with no popup open.
		CustomPopup.showPopup(mActivity, code, "", "", "hola_launcher", 0, mListener);
		Button button = (Button) ((LinearLayout) mActivity.findViewById(R.id.popup_choices)).getChildAt(index);
		assertEquals(mActivity.getString(label), button.getText().toString());
		button.performClick();
		assertFalse(BottomPopup.isShowing());
	}

	@Test
	public void downloadChoicesConfirmWithTheCodesTheScreensSwitchOn() {
		// The confirm codes in the assertion pair up with these taps: 140 index 0 gives 1, 140
		// index 1 gives 3, 141 index 1 gives 2, 142 index 1 gives 3, 148 index 1 gives 2, and the
		// plain OK of 104 gives back 104 itself.
		choose(140, 0, R.string.popup_hd_version);
		choose(140, 1, R.string.popup_normal_version);
		choose(141, 1, R.string.popup_custom_version);
		choose(142, 1, R.string.popup_normal_version);
		choose(148, 1, R.string.popup_icons_gallery);
		choose(104, 0, R.string.popup_ok);
		assertEquals("[1, 3, 2, 3, 2, 104]", mCodes.toString());

		// The five-argument overload, with a null first text; its cancel button must go through
		// onCancel and record -1.
		CustomPopup.showPopup(mActivity, 143, null, "sign in?", 0, mListener);
		mActivity.findViewById(R.id.popup_cancel).performClick();
		assertEquals(Integer.valueOf(-1), mCodes.get(mCodes.size() - 1));
		assertFalse(BottomPopup.isShowing());
	}

	@Test
	public void shareTargetsAndServerChoiceReport() {
		final List<Integer> events = new ArrayList<Integer>();
		int[] ids = { R.id.share_wechat, R.id.share_moment, R.id.share_weibo, R.id.share_message,
				R.id.share_clipboard, R.id.share_etc };
		for (int id : ids) {
			// Each target gets a new popup with the same collecting listener, so events ends up
			// with one entry per id, in the order of ids.
			new FriendSharePopup().showPopup(mActivity, "share", 0, new IEventListener() {
				@Override
				public void onIEvent(int event) {
					events.add(event);
				}
			});
			mActivity.findViewById(id).performClick();
		}
		// The events pair with ids in order: wechat 401, moment 402, weibo 403, message 902,
		// clipboard 906, etc 905.
		assertEquals("[401, 402, 403, 902, 906, 905]", events.toString());

		// choosing the server in use changes nothing; the other one is saved and reported
		final List<View> restarts = new ArrayList<View>();
		View.OnClickListener restart = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restarts.add(v);
			}
		};
		ServerSelectorPopup.showPopup(mActivity, restart);
		((LinearLayout) mActivity.findViewById(R.id.popup_choices)).getChildAt(0).performClick();
		assertTrue(restarts.isEmpty());
		ServerSelectorPopup.showPopup(mActivity, restart);
		((LinearLayout) mActivity.findViewById(R.id.popup_choices)).getChildAt(1).performClick();
		// Pending main-looper work is run so that any posted restart call has happened before
		// restarts is counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, restarts.size());
		// After choice 1, ServerList reports the China server for this context.
		assertTrue(ServerList.isChinaServerConnect(mActivity));
	}
}
