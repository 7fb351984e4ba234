package com.zentarex.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentarex.util.DisplayHelper;
import com.zentarex.util.ImageManager3;
import com.zentarex.util.RecycleUtils;

import java.util.ArrayList;

/**
 * The preview images of a theme's detail screen, one page each. Clock and profile-image
 * previews fill the pager; the others are phone screenshots, narrower pages with the neighbours
 * showing beside them.
 */
public class ThemePreviewPagerAdapter extends PagerAdapter {

	public interface OnThumbClickListener {
		public void onThumbClicked(int position);
	}

	/** A portrait screenshot's width in the preview area (height = width * 1192 / 1080). */
	private static final float SCREENSHOT_PAGE_WIDTH = 0.62f;
	/**
	 * This is the gap between pages in dp; getPagerMargin converts it to pixels for the pager.
	 */
	private static final int PAGE_MARGIN_DP = 8;

	private final Context mContext;
	private final ArrayList<String> mImageUrls;
	private final boolean mFullPages;
	private final ArrayList<View> mPages = new ArrayList<View>();
	private OnThumbClickListener mListener;

	/**
	 * background: the image the caller puts behind the pager (displayViewPagerBackGround); pages
	 * have none of their own so it shows through.
	 */
	public ThemePreviewPagerAdapter(Context context, ArrayList<String> imageUrls, String serverType, String background) {
		mContext = context;
		mImageUrls = imageUrls;
		// Only pts_clock and ktp get full-width pages. Every other type, null included, gets
		// screenshot pages.
		mFullPages = "pts_clock".equals(serverType) || "ktp".equals(serverType);
	}

	public void setOnThumbClickListener(OnThumbClickListener listener) {
		mListener = listener;
	}

	/** The gap between pages, in pixels. */
	public int getPagerMargin() {
		return DisplayHelper.PxFromDp(mContext, PAGE_MARGIN_DP);
	}

	@Override
	public int getCount() {
		return mImageUrls.size();
	}

	@Override
	public float getPageWidth(int position) {
		// This is a fraction of the pager's width. For example, on a 1000 px pager a screenshot
		// page is 620 px wide, leaving 380 px for the gap and the neighbouring pages.
		return mFullPages ? 1f : SCREENSHOT_PAGE_WIDTH;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView page = new ImageView(mContext);
		page.setScaleType(ImageView.ScaleType.FIT_CENTER);
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// position is the index captured when this page was made.
					mListener.onThumbClicked(position);
				}
			}
		});
		ImageManager3.getInstance(mContext).displayImage(mImageUrls.get(position), page);
		container.addView(page);
		// Each page is kept so recycle() can reach every page still in the pager.
		mPages.add(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// The object is the page itself, so it is removed by identity.
		mPages.remove(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Lets go of the pages' images. */
	public void recycle() {
		// The list is emptied afterwards, so a second call does nothing.
		for (View page : mPages) {
			RecycleUtils.recursiveRecycle(page);
		}
		mPages.clear();
	}
}
