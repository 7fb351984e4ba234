/*
 * One per view: onDown starts a drag, onScrolled records the direction and reports each position,
 * onTouch handles move, up and cancel; callbacks and interceptionGroup are set by the views'
 * setters.
 */
package com.zentarex.main.scrollview;

import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The drag and scroll bookkeeping the observable scroll views share: it turns their touches and
 * scroll positions into ObservableScrollViewCallbacks calls.
 */
final class ScrollTracker {
	ObservableScrollViewCallbacks callbacks;
	ViewGroup interceptionGroup;
	private int mPrevScrollY;
	private boolean mFirstScroll;
	private boolean mDragging;
	private ScrollState mState = ScrollState.STOP;

	void onDown(int scrollY) {
		// Both flags are set so the next scroll report carries firstScroll true.
		mFirstScroll = mDragging = true;
		mState = ScrollState.STOP;
		if (callbacks != null) {
			callbacks.onDownMotionEvent();
			callbacks.onActionDown(scrollY);
		}
	}

	void onScrolled(int scrollY) {
		if (scrollY > mPrevScrollY) {
			mState = ScrollState.UP;
		} else if (scrollY < mPrevScrollY) {
			mState = ScrollState.DOWN;
		}
		mPrevScrollY = scrollY;
		if (callbacks != null) {
			callbacks.onScrollChanged(scrollY, mFirstScroll, mDragging);
		}
		// Example: after a down, scrolls to 10 and then 20 report firstScroll true, then false.
		if (mDragging) {
			mFirstScroll = false;
		}
	}

	void onTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (interceptionGroup != null) {
				// Each move asks the group's parents not to intercept, so they cannot take over
				// the drag.
				interceptionGroup.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mFirstScroll = mDragging = false;
			if (callbacks != null) {
				callbacks.onUpOrCancelMotionEvent(mState);
			}
			break;
		default:
			break;
		}
	}
}
