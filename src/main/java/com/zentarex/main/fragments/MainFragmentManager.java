/*
 * Builds the tab descriptors and layout sizes that the theme-browsing screens use, keyed by a
 * server type string. The public getFragmentInfo picks a tab set by server type and fills each
 * slot through the private overload, which only copies its arguments into a new FragmentItemInfo.
 * getDefaultStartPosition returns an index into those tab arrays. getHeaderViewSpaceSize builds on
 * getCategoryBannerHeight, which reads the stored banners through Pref. No state is kept between
 * calls, so callers can create a fresh instance wherever one is needed.
 */
package com.zentarex.main.fragments;

import android.content.Context;

import com.zentarex.main.R;
import com.zentarex.util.DisplayHelper;
import com.zentarex.util.Pref;
import com.zentarex.util.ServerRequestType;
import com.iconnect.packet.pts.FragmentItemInfo;
import com.iconnect.packet.pts.Result;
import com.iconnect.packet.pts.ThemeBannerItem;

public class MainFragmentManager {
	
	public FragmentItemInfo[] getPaidThemeFragmentInfo(Context context) {
		FragmentItemInfo[] items = new FragmentItemInfo[4];
		return items;
	}
	
	public FragmentItemInfo[] getVipFragmentInfo(Context context) {
		FragmentItemInfo[] items = new FragmentItemInfo[4];
		return items;
	}

	/**
	 * Tab order is fixed within each branch. The category tab is always first and is the only
	 * fixed tab given the caller's categoryId. The new and hot tabs pass 902 and 903 as reqType
	 * strings, while the category and recommend tabs pass a null reqType. "bg" and the launcher,
	 * icon-style and locker types get four tabs, which differ only in the recommend title string;
	 * any other type gets three tabs and no recommend tab.
	 */
	public FragmentItemInfo[] getFragmentInfo(Context context,
			String serverType, Result.ThemeSimpleList themeSimpleList,
			String categoryId) {

		FragmentItemInfo[] items;
	
		if("bg".equals(serverType)) {

			items = new FragmentItemInfo[4];
			String title = context.getString(R.string.category);
			items[0] = getFragmentInfo(serverType, CategoryThemeFragment.class.getName(), title,null,categoryId);

			title = context.getString(R.string.recommend_wallaperp);
			items[1] = getFragmentInfo(serverType, RecommendThemeFragment.class.getName(), title,null,null);

			title = context.getString(R.string.new_theme);
			items[2] = getFragmentInfo(serverType, CommonThemeFragment.class.getName(), title,String.valueOf(902),null);

			title = context.getString(R.string.hot_theme);
			items[3] = getFragmentInfo(serverType, CommonThemeFragment.class.getName(), title,String.valueOf(903),null);

        } else if(isGetCategoryTabFromServer(serverType)) {
			// The array holds three fixed tabs plus one per server category, so 5 categories give
			// 8 tabs. A null list or a null categoryList gives just the three fixed tabs.
			int count = 0;

			if(themeSimpleList != null && themeSimpleList.categoryList != null) {
				count = themeSimpleList.categoryList.length;
			}

			items = new FragmentItemInfo[count+3];
			String title = context.getString(R.string.category);
			items[0] = getFragmentInfo(serverType, CategoryThemeFragment.class.getName(), title,null,categoryId);

			title = context.getString(R.string.new_theme);
			items[1] = getFragmentInfo(serverType, CommonThemeFragment.class.getName(), title,String.valueOf(902),null);

			title = context.getString(R.string.hot_theme);
			items[2] = getFragmentInfo(serverType, CommonThemeFragment.class.getName(), title,String.valueOf(903),null);

            // Starting at 3 maps slot i to category i-3. Each category tab carries reqType 801 and
            // that category's id as its categoryId.
            for(int i=3;i < items.length; i++) {
                title = themeSimpleList.categoryList[i-3].name;
 				items[i] = getFragmentInfo(serverType, CommonThemeFragment.class.getName(), title,String.valueOf(801),String.valueOf(themeSimpleList.categoryList[i-3].id));
            }
		} else if("dodol_launcher".equals(serverType) ||
                "pts_iconstyle".equals(serverType) ||
                "ptslocker".equals(serverType)) {

			items = new FragmentItemInfo[4];

			String title = context.getString(R.string.category);
			items[0] = getFragmentInfo(serverType, CategoryThemeFragment.class.getName(), title,null,categoryId);

			title = context.getString(R.string.recommend_theme);
			items[1] = getFragmentInfo(serverType, RecommendThemeFragment.class.getName(), title,null,null);

			title = context.getString(R.string.new_theme);
			items[2] = getFragmentInfo(serverType, CommonThemeFragment.class.getName(), title,String.valueOf(902),null);

			title = context.getString(R.string.hot_theme);
			items[3] = getFragmentInfo(serverType, CommonThemeFragment.class.getName(), title,String.valueOf(903),null);

        } else {
            items = new FragmentItemInfo[3];

            String title = context.getString(R.string.category);
            items[0] = getFragmentInfo(serverType, CategoryThemeFragment.class.getName(), title,null,categoryId);

            title = context.getString(R.string.new_theme);
            items[1] = getFragmentInfo(serverType, CommonThemeFragment.class.getName(), title,String.valueOf(902),null);

            title = context.getString(R.string.hot_theme);
            items[2] = getFragmentInfo(serverType, CommonThemeFragment.class.getName(), title,String.valueOf(903),null);
        }
		return items;
	}
	
	/**
	 * A plain builder with no checks: a null reqType or category is stored as it is.
	 */
	private FragmentItemInfo getFragmentInfo(String serverType, 
											 String clsName, 
											 String pagerTitle, 
											 String reqType,
											 String category) {
		
		FragmentItemInfo item = new FragmentItemInfo();
		item.serverType = serverType;
		item.clsName = clsName;
		item.pagerTitle = pagerTitle;
		item.reqType = reqType;
		item.categoryId = category;
		return item;
	}

	/**
	 * The result indexes the array from getFragmentInfo. For "bg" and the launcher, icon-style and
	 * locker types, 2 is the new-theme tab after the category and recommend tabs. In the three-tab
	 * default, 1 is the new-theme tab.
	 */
	public int getDefaultStartPosition(String serverType) {
		int position = 2;

		if("bg".equals(serverType) || "kt30".equals(serverType)) {
            position = 2;
        } else if(isGetCategoryTabFromServer(serverType)) {
			position = 1;
		} else if("dodol_launcher".equals(serverType) ||
                "pts_iconstyle".equals(serverType) ||
				"ptslocker".equals(serverType)) {

			position = 2;
		} else if("kt30_pc".equals(serverType) ||
                "pts_keyboard_pc".equals(serverType) ||
				"dodol_launcher_pc".equals(serverType)){
			position = 0;
		} else if("sorimoa".equals(serverType)) {
			position = 1;
		} else if("alarm".equals(serverType)) {
			position = 1;
		} else if("vip".equals(serverType) || "kong".equals(serverType)) {
            position = 0;
        } else {
			position = 1;
		}
		return position;
	}

	public boolean isGetCategoryTabFromServer(String serverType) {
		// 카테고리 탭 정보는 서버에서 받아오지 않음
		boolean isCategoryTab = false;
		return isCategoryTab;
	}
	
	public int getCategoryBannerHeight(Context context, String serverType) {
		
		// Banner keeps a 1080:650 aspect ratio against device width, e.g. a 720 px wide device
		// gives 720 * 650 / 1080 = 433 px.
		int bannerHeight = DisplayHelper.getDeviceWidth(context) * 650 / 1080;
		// Banners are looked up under the request type mapped from serverType, not under
		// serverType itself.
		String requestType = ServerRequestType.requestType(serverType);
		ThemeBannerItem[] mainbanneritem = Pref.getThemeBanner(
				context, requestType);
		// A missing or empty stored banner list gives 0, which getHeaderViewSpaceSize reads as "no
		// banner".
		if (mainbanneritem == null || mainbanneritem.length == 0) {
			bannerHeight = 0;
		}
		
		return bannerHeight;
	}
	
	/**
	 * With a banner, the space is banner height plus tab height, for example 433 + 48 = 481 px.
	 * Without one, the toolbar height takes the banner's place, so the space is tab height plus
	 * toolbar height.
	 */
	public int getHeaderViewSpaceSize(Context context, String serverType) {
		int space = getCategoryBannerHeight(context,serverType);
		
		int tabHeight = context.getResources().getDimensionPixelSize(R.dimen.tab_height);
		if(space == 0) {
			space = tabHeight + context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
		} else {
			space+=tabHeight;
		}
		return space;
	}

	/**
	 * "fb_cover" and "pack" get 1 column and "ktp" gets 3. Every other type gets 2, including
	 * those listed explicitly.
	 */
	public int getNumberColumns(String serverType) {

		int column = 2; 
		if("pts_iconstyle".equals(serverType) ||
		   "pts_clock".equals(serverType) || 
		   "pts_cleaner".equals(serverType) || 
		   "theme_mp3".equals(serverType) ||				
		   "dodol".equals(serverType) ||
		   "day_week_bar".equals(serverType) ||
		   "weibo_cover".equals(serverType) ||
		   "golocker".equals(serverType) ||
		   "golauncher".equals(serverType) ||
		   "bg".equals(serverType)) {
			
			column = 2;
			
		} else if("fb_cover".equals(serverType) || 
				  "pack".equals(serverType)) {
			
			column = 1;
			
		} else if("ktp".equals(serverType)) {
			
			column = 3;
			
		} else {
			column = 2;
		}
		return column;
	}

	public boolean isHideBottomBar(String serverType) {
		boolean isHideBottomBar = false;
		return isHideBottomBar;
	}
}
