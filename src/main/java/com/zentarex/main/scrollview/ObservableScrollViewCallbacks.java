/*
 * Receives events from the observable scroll views; their ScrollTracker calls only
 * onDownMotionEvent, onActionDown, the three-argument onScrollChanged and onUpOrCancelMotionEvent,
 * yet implementers must still provide every method.
 */
package com.zentarex.main.scrollview;

import android.widget.AbsListView;

/**
 * Callbacks of the observable scroll views (ObservableScrollView, ObservableRecyclerView,
 * ObservableListView).
 */
public interface ObservableScrollViewCallbacks {
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging, int firstVisiblePosition);

	public void onDownMotionEvent();

	/**
	 * Gets the direction of the drag's last position change, or STOP if it never moved.
	 */
	public void onUpOrCancelMotionEvent(ScrollState scrollState);

	public void onDiffYFromTopPosition(float diffY);

	public void onActionDown(int scrollPosition);

	public void adjustScroll(int scrollHeight);

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
			int pagePosition);
}
