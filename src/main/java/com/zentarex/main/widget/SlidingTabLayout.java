/*
 * Keeps a horizontally scrolling row of tabs in step with a ViewPager. setViewPager clears the
 * row, installs an InternalViewPagerListener on the pager and builds one tab per adapter page.
 * From then on, pager scrolls update the TabStrip's indicator state and the scroll position, and
 * each event is passed on to the listener given to setOnPageChangeListener. The tab layout and
 * setDistributeEvenly are read only while tabs are built, so they must be set before setViewPager.
 * The indicator color comes from the TabColorizer when one is set, otherwise from the color list.
 */
package com.zentarex.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarex.util.DisplayHelper;

/**
 * A strip of tabs, one per page of a ViewPager (its page titles), with a line under the
 * selected tab that follows the pager's scrolling; a tapped tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Gives the indicator color for a page position; while one is set, the color list is ignored.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	/**
	 * 0 means plain padded TextView tabs.
	 */
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private boolean mDistributeEvenly;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mPageChangeListener;
	private final TabStrip mTabStrip;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Lets the strip stretch to the view's width when the tabs are narrower, which gives
		// weighted tabs the width to share.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		mTabStrip.mColorizer = colorizer;
		mTabStrip.invalidate();
	}

	public void setSelectedIndicatorColors(int... colors) {
		// Cleared because color() prefers a colorizer over the list.
		mTabStrip.mColorizer = null;
		mTabStrip.mColors = colors;
		mTabStrip.invalidate();
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	/**
	 * Tabs are inflated from layoutResId, with the page title put in its textViewId.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	/**
	 * The pager's page changes are passed on to listener (the strip listens to the pager itself).
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mPageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		// Clearing first lets a second call rebuild the tabs; a null pager leaves the row empty.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		PagerAdapter adapter = mViewPager.getAdapter();
		// The pager must already have its adapter.
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			TextView title;
			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				title = (TextView) tabView.findViewById(mTabViewTextViewId);
			} else {
				title = new TextView(getContext());
				int pad = DisplayHelper.PxFromDp(getContext(), 12);
				title.setPadding(pad, pad, pad, pad);
				tabView = title;
			}
			if (mDistributeEvenly) {
				// Width 0 with weight 1 gives every tab an equal share of the strip.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
				tabView.setLayoutParams(lp);
			}
			title.setText(adapter.getPageTitle(i));
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// Sets only the initial state; onPageSelected updates it afterwards.
			tabView.setSelected(i == mViewPager.getCurrentItem());
			mTabStrip.addView(tabView);
		}
	}

	private void scrollToTab(int tabIndex, int positionOffset) {
		View selected = mTabStrip.getChildAt(tabIndex);
		if (selected != null) {
			// The tab's left edge plus the offset becomes the scroll position; for a tab at 300 px
			// and an offset of 50 it is 350.
			scrollTo(selected.getLeft() + positionOffset, 0);
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mTabStrip.onViewPagerPageChanged(position, positionOffset);
			View selected = mTabStrip.getChildAt(position);
			// The offset as pixels of the current tab's width: 0.25 of a 200 px tab is 50 px, so
			// the strip scrolls along with the drag.
			scrollToTab(position, selected == null ? 0 : (int) (positionOffset * selected.getWidth()));
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// When the pager is idle no onPageScrolled follows, so the indicator and scroll jump
			// here; while dragging or settling, onPageScrolled moves them instead.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				mTabStrip.getChildAt(i).setSelected(i == position);
			}
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageSelected(position);
			}
		}
	}

	/**
	 * The row of tabs; draws the selected tab's indicator line.
	 */
	private static class TabStrip extends LinearLayout {
		private final Paint mPaint = new Paint();
		/**
		 * 3 dp in pixels; at density 2 it is 6.
		 */
		private final int mThickness;
		private TabColorizer mColorizer;
		private int[] mColors = { 0xff33b5e5 };
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw otherwise, so the indicator would never show.
			setWillNotDraw(false);
			mThickness = DisplayHelper.PxFromDp(context, 3);
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		private int color(int position) {
			// The list cycles: with two colors, position 3 uses the second.
			return mColorizer != null ? mColorizer.getIndicatorColor(position) : mColors[position % mColors.length];
		}

		@Override
		protected void onDraw(Canvas canvas) {
			View selected = getChildAt(mSelectedPosition);
			if (selected == null) {
				return;
			}
			float left = selected.getLeft();
			float right = selected.getRight();
			View next = getChildAt(mSelectedPosition + 1);
			// Mid-scroll the line is blended between the two tabs: an offset of 0.25 from a tab at
			// 0 toward one at 200 puts the left edge at 50.
			if (mSelectionOffset > 0f && next != null) {
				left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
				right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
			}
			mPaint.setColor(color(mSelectedPosition));
			canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
		}
	}
}
