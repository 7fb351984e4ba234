/*
 * Wraps one PopupWindow that is built once and reused: the constructor inflates the layout and
 * wires both search triggers, showPopup clears the box and drops the window under the title bar,
 * and search trims the text, ignores it when empty, dismisses the window and only then calls the
 * listener.
 */
package com.zentarex.main.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentarex.main.BaseActivity;
import com.zentarex.main.R;
import com.zentarex.main.TitleBar;

/**
 * A keyword box that drops down under the title bar; a search (the button or the keyboard's
 * search key) with a keyword closes it and hands the keyword to the listener.
 */
public class SearchPoupWindow {

	public interface OnSearchItemListener {
		public void onSearchItem(String keyword);
	}

	private final PopupWindow mPopup;
	private final EditText mKeyword;
	private final TitleBar mAnchor;
	private OnSearchItemListener mListener;

	public SearchPoupWindow(BaseActivity activity, TitleBar titleBar) {
		mAnchor = titleBar;
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_search, null);
		mKeyword = (EditText) view.findViewById(R.id.search_keyword);
		// The last argument makes the window focusable, so the EditText can take keyboard input
		// and the window receives the back key.
		mPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside and the back key close the popup.
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopup.setOutsideTouchable(true);
		// Asks for the soft keyboard to be shown as soon as the window opens.
		mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		mKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	public void setOnSearchItemListener(OnSearchItemListener listener) {
		mListener = listener;
	}

	public void showPopup() {
		// The same EditText serves every showing, so the keyword of the last search is cleared
		// first.
		mKeyword.setText("");
		mPopup.showAsDropDown(mAnchor);
		mKeyword.requestFocus();
	}

	public boolean isOpened() {
		return mPopup.isShowing();
	}

	private void search() {
		String keyword = mKeyword.getText().toString().trim();
		// A keyword of only spaces trims to empty, so the window stays open and the listener is
		// not called.
		if (keyword.length() == 0) {
			return;
		}
		mPopup.dismiss();
		if (mListener != null) {
			mListener.onSearchItem(keyword);
		}
	}
}
