package com.zentarex.main.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.iconnect.packet.pts.FragmentItemInfo;
import com.zentarex.main.fragments.CategoryThemeFragment;
import com.zentarex.main.fragments.CommonThemeFragment;
import com.zentarex.main.fragments.MainFragmentManager;
import com.zentarex.main.fragments.RecommendThemeFragment;
import com.zentarex.main.interfaces.ICategoryClickListener;
import com.zentarex.main.interfaces.IRecommendMoreListener;
import com.zentarex.main.interfaces.IScollChangeListener;
import com.zentarex.main.interfaces.IUpdateSpaceListener;

/**
 * The tab pages of a theme type's browsing screen, one per FragmentItemInfo: its class gets the
 * server type, the request (REQ_TYPE), the category (CATEGORYID), the columns and the scroll the
 * other tabs are at; scrolls go to the host, category and recommend taps to its listeners.
 */
public class MainFragmentNavigationAdapter extends FragmentStatePagerAdapter {
	private final FragmentItemInfo[] mInfo;
	private final String mServerType;
	private final IScollChangeListener mScrollListener;
	private final ICategoryClickListener mCategoryListener;
	private final IRecommendMoreListener mRecommendListener;
	private final SparseArray<Fragment> mPages = new SparseArray<Fragment>();
	private int mScrollY;

	public MainFragmentNavigationAdapter(FragmentManager fm, FragmentItemInfo[] info, String serverType,
			IScollChangeListener scrollListener, ICategoryClickListener categoryListener,
			IRecommendMoreListener recommendListener) {
		super(fm);
		mInfo = info;
		mServerType = serverType;
		mScrollListener = scrollListener;
		mCategoryListener = categoryListener;
		mRecommendListener = recommendListener;
	}

	@Override
	public Fragment getItem(int position) {
		FragmentItemInfo info = mInfo[position];
		Bundle b = new Bundle();
		// A page's own serverType wins over the screen's.
		b.putString("SERVER_TYPE", info.serverType != null ? info.serverType : mServerType);
		if (info.reqType != null) {
			// reqType and categoryId must be numeric strings; anything else throws
			// NumberFormatException here.
			b.putInt("REQ_TYPE", Integer.parseInt(info.reqType));
		}
		if (info.categoryId != null) {
			b.putInt("CATEGORYID", Integer.parseInt(info.categoryId));
		}
		// The columns follow the type resolved above, not the screen's type, so each tab lays out
		// for its own type.
		b.putInt("COLUMNS", new MainFragmentManager().getNumberColumns(b.getString("SERVER_TYPE")));
		// New pages start at the last value given to setScrollY.
		b.putInt("ARG_SCROLL_Y", mScrollY);
		Fragment f;
		try {
			// clsName must be the full name of a Fragment class with a public no-argument
			// constructor. Otherwise this throws IllegalArgumentException, which names the class.
			f = (Fragment) Class.forName(info.clsName).newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(info.clsName, e);
		}
		f.setArguments(b);
		// Both kinds of page report scrolls through this one relay to the host's listener.
		IUpdateSpaceListener space = new IUpdateSpaceListener() {
			@Override
			public void setOnIUpdateSpace(int scrollY, View scrollable) {
				mScrollListener.onScrollChanged(scrollY, scrollable);
			}
		};
		// CategoryThemeFragment extends CommonThemeFragment, so it gets both the scroll relay and
		// the category listener.
		if (f instanceof CommonThemeFragment) {
			((CommonThemeFragment) f).setOnIUpdateSpace(space);
		}
		if (f instanceof CategoryThemeFragment) {
			((CategoryThemeFragment) f).setOnCategoryListener(mCategoryListener);
		}
		if (f instanceof RecommendThemeFragment) {
			((RecommendThemeFragment) f).setOnIUpdateListener(space);
			((RecommendThemeFragment) f).setIRecommendMoreListener(mRecommendListener);
		}
		return f;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Every page the pager shows is recorded here, whether getItem made it now or the base
		// class already held it. This lets getItemAt and loadData reach it.
		Fragment f = (Fragment) super.instantiateItem(container, position);
		mPages.put(position, f);
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page is removed before the base class destroys it, so loadData never reaches a page
		// that is gone.
		mPages.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return mInfo.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mInfo[position].pagerTitle;
	}

	/** The page at position, if it exists now. */
	public Fragment getItemAt(int position) {
		return mPages.get(position);
	}

	/** Forgets the pages (the pager destroys them when it gets another adapter or goes). */
	public void removeAllItems() {
		// Only the map is cleared; the fragments themselves stay with the pager.
		mPages.clear();
	}

	/** The scroll new pages start at. */
	public void setScrollY(int scrollY) {
		mScrollY = scrollY;
	}

	/**
	 * Has the page at position load its list; false while the page is not there yet.
	 */
	public boolean loadData(int position) {
		Fragment f = mPages.get(position);
		// A page that exists but is not added to its activity counts as not there.
		if (f == null || !f.isAdded()) {
			return false;
		}
		// Pages of other classes load nothing but still report true.
		if (f instanceof CommonThemeFragment) {
			((CommonThemeFragment) f).loadDataFromServer();
		} else if (f instanceof RecommendThemeFragment) {
			((RecommendThemeFragment) f).loadDataFromServer();
		}
		return true;
	}
}
