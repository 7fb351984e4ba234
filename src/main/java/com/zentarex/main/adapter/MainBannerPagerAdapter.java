/*
 * Copies each banner's image URL and link into two parallel arrays. For each position it builds a
 * plain ImageView page that shows the image and, when the link is non-null, opens that link on a
 * tap. A null item array gives zero pages. Subclasses pass their own arrays through the protected
 * constructor; the two arrays must be the same length, since a page reads both at its position.
 */
package com.zentarex.main.adapter;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iconnect.packet.pts.BannerItem;
import com.zentarex.util.BrowserUtil;
import com.zentarex.util.ImageManager3;
import com.zentarex.util.PTSSchemeParser;

/**
 * Banner pages: each shows its image; a tap opens its link (an app link through PTSSchemeParser,
 * any other in the browser).
 */
public class MainBannerPagerAdapter extends PagerAdapter {
	private final Fragment mFragment;
	private final String[] mImageUrls;
	private final String[] mLinks;

	public MainBannerPagerAdapter(Fragment fragment, BannerItem[] items) {
		mFragment = fragment;
		int n = items == null ? 0 : items.length;
		mImageUrls = new String[n];
		mLinks = new String[n];
		for (int i = 0; i < n; i++) {
			mImageUrls[i] = items[i].img_url;
			mLinks[i] = items[i].link_url;
		}
	}

	protected MainBannerPagerAdapter(Fragment fragment, String[] imageUrls, String[] links) {
		mFragment = fragment;
		mImageUrls = imageUrls;
		mLinks = links;
	}

	@Override
	public int getCount() {
		return mImageUrls.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(container.getContext());
		page.setScaleType(ImageView.ScaleType.CENTER_CROP);
		final String link = mLinks[position];
		if (link != null) {
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// parseAndRun returns false for a link it does not handle, and only then does
					// the link go to the browser, so a handled app link does not also open a web
					// page.
					if (!PTSSchemeParser.parseAndRun(mFragment, Uri.parse(link))) {
						BrowserUtil.openBrowser(mFragment.getActivity(), link);
					}
				}
			});
		}
		ImageManager3.getInstance(container.getContext()).displayImage(mImageUrls[position], page);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view is itself the key that instantiateItem returns, so the match is by
		// identity.
		return view == object;
	}
}
