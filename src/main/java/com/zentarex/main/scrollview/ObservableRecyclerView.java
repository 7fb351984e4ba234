/*
 * Feeds a ScrollTracker the same way as the other observable views, but each move is reported from
 * onScrolled and the position comes from computeVerticalScrollOffset.
 */
package com.zentarex.main.scrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * A RecyclerView that reports its scroll position (computeVerticalScrollOffset: exact while the
 * first item is on screen) and drags to ObservableScrollViewCallbacks.
 */
public class ObservableRecyclerView extends RecyclerView implements Scrollable {
	private final ScrollTracker mTracker = new ScrollTracker();

	public ObservableRecyclerView(Context context) {
		super(context);
	}

	public ObservableRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		mTracker.onScrolled(getCurrentScrollY());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The down touch is caught here because onInterceptTouchEvent sees it before a child
			// can consume it.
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
		LayoutManager lm = getLayoutManager();
		if (lm instanceof LinearLayoutManager) {
			((LinearLayoutManager) lm).scrollToPositionWithOffset(0, -y);
		} else {
			// Other layout managers scroll by the difference from the current offset: at 120, a
			// target of 300 scrolls by 180.
			scrollBy(0, y - getCurrentScrollY());
		}
	}

	@Override
	public int getCurrentScrollY() {
		return computeVerticalScrollOffset();
	}
}
