/*
 * Reads the theme banners stored for serverType's request type. It hands their image URLs and
 * links to the banner pager as two parallel arrays, so each page and its tap behave as in the main
 * banner.
 */
package com.zentarex.main.adapter;

import android.support.v4.app.Fragment;

import com.iconnect.packet.pts.ThemeBannerItem;
import com.zentarex.util.Pref;
import com.zentarex.util.ServerRequestType;

/**
 * The header banners of a theme type's browsing screen: the stored theme banners of that type.
 */
public class MainHeaderPagerAdapter extends MainBannerPagerAdapter {

	public MainHeaderPagerAdapter(Fragment fragment, String serverType) {
		this(fragment, Pref.getThemeBanner(fragment.getActivity(), ServerRequestType.requestType(serverType)));
	}

	private MainHeaderPagerAdapter(Fragment fragment, ThemeBannerItem[] items) {
		super(fragment, imageUrls(items), links(items));
	}

	private static String[] imageUrls(ThemeBannerItem[] items) {
		// A null stored array gives zero-length arrays, and so a pager with no pages.
		String[] urls = new String[items == null ? 0 : items.length];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = items[i].img_url;
		}
		return urls;
	}

	private static String[] links(ThemeBannerItem[] items) {
		String[] links = new String[items == null ? 0 : items.length];
		for (int i = 0; i < links.length; i++) {
			links[i] = items[i].link_url;
		}
		return links;
	}
}
