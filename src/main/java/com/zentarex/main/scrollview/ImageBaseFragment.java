package com.zentarex.main.scrollview;

import android.view.View;

import com.zentarex.main.BaseFragment;
import com.zentarex.main.R;

/**
 * A tab page of a theme type's browsing screen whose scrollable view (R.id.scroll, an S) moves
 * the screen's header: every scroll is handed to updateFlexibleSpace. mFlexibleSpaceHeight is
 * the height of the header space above the page's content.
 */
public abstract class ImageBaseFragment<S extends Scrollable> extends BaseFragment implements ObservableScrollViewCallbacks {
	protected int mFlexibleSpaceHeight;

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// getView is null before the view exists or after it is destroyed; the scroll is then
		// dropped.
		View view = getView();
		if (view != null) {
			updateFlexibleSpace(scrollY, view);
		}
	}

	@Override
	public void onDownMotionEvent() {
	}

	/**
	 * Scrolls the page's scrollable view to scrollY.
	 */
	@SuppressWarnings("unchecked")
	public void setScrollY(int scrollY) {
		View view = getView();
		if (view == null) {
			return;
		}
		// The cast is unchecked. R.id.scroll must be an S; if the page has no such view, nothing
		// scrolls.
		S scrollable = (S) view.findViewById(R.id.scroll);
		if (scrollable != null) {
			scrollable.scrollVerticallyTo(scrollY);
		}
	}

	/**
	 * The header's scroll position, set by the host while this page is not the one scrolled.
	 */
	public abstract void updateFlexibleSpace(int scrollY);

	/**
	 * view is the page's root view and is never null here.
	 */
	protected abstract void updateFlexibleSpace(int scrollY, View view);
}
