/*
 * Feeds a ScrollTracker from the list's hooks: a down touch seen in onInterceptTouchEvent starts a
 * drag, each row movement reports the computed position, and up or cancel in onTouchEvent ends the
 * drag. The position is exact only when every row has the first visible row's height.
 */
package com.zentarex.main.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView that reports its scroll position (rows above times the first row's height, plus how
 * far that row has scrolled out) and drags to ObservableScrollViewCallbacks.
 */
public class ObservableListView extends ListView implements Scrollable {
	private final ScrollTracker mTracker = new ScrollTracker();

	public ObservableListView(Context context) {
		super(context);
	}

	public ObservableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// AbsListView calls this whenever its rows move.
		super.onScrollChanged(l, t, oldl, oldt);
		mTracker.onScrolled(getCurrentScrollY());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mTracker.onDown(getCurrentScrollY());
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mTracker.onTouch(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
		mTracker.callbacks = callbacks;
	}

	@Override
	public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
		mTracker.interceptionGroup = viewGroup;
	}

	@Override
	public void scrollVerticallyTo(int y) {
		View first = getChildAt(0);
		int h = first == null ? 0 : first.getHeight();
		// With no row laid out, or a row of zero height, nothing happens; otherwise y 250 with
		// 100-pixel rows selects row 2 with its top at -50.
		if (h > 0) {
			setSelectionFromTop(y / h, -(y % h));
		}
	}

	@Override
	public int getCurrentScrollY() {
		View first = getChildAt(0);
		if (first == null) {
			return 0;
		}
		// Example: first visible position 3, row height 100 and that row's top at -40 give 3 * 100
		// - (-40) = 340.
		return getFirstVisiblePosition() * first.getHeight() - first.getTop();
	}
}
