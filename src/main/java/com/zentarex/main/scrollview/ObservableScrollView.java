/*
 * Feeds a ScrollTracker from the ScrollView's hooks: a down touch in onInterceptTouchEvent starts
 * a drag, each scroll change reports the new top offset, and up or cancel in onTouchEvent ends the
 * drag and reports its direction.
 */
package com.zentarex.main.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position and drags to ObservableScrollViewCallbacks.
 */
public class ObservableScrollView extends ScrollView implements Scrollable {
	private final ScrollTracker mTracker = new ScrollTracker();

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// t is the new vertical scroll offset, the same value getCurrentScrollY returns.
		mTracker.onScrolled(t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Caught in onInterceptTouchEvent because a child can consume the down touch before
			// onTouchEvent would see it.
			mTracker.onDown(getScrollY());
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
		scrollTo(0, y);
	}

	@Override
	public int getCurrentScrollY() {
		return getScrollY();
	}
}
