/*
 * Builds a screen for one server type: a title bar with search, an optional auto-rotating banner
 * header with dot indicators, and a sliding tab strip over a ViewPager of child fragments. Some
 * types also get a bottom bar that switches the server type in place. onCreate reads the
 * arguments, then onCreateView finds the views, starts the banner rotation and calls initHeader,
 * initBottomMenu and initTitle; the pager is built either directly or through a delayed handler,
 * and in each case initThemeFragment does it. Scroll events from the current child page come back
 * through onFragmentScrollChanged, which moves the header and tab strip and pushes the same offset
 * to the other pages. Each bottom-bar switch goes through reLoadThemeList, which reassigns
 * mServerType and rebuilds the header, pager, title and bottom bar.
 */
package com.zentarex.main.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentarex.main.BaseActivity;
import com.zentarex.main.BaseFragment;
import com.zentarex.main.R;
import com.zentarex.main.TitleBar;
import com.zentarex.main.activity.CommonDetailActivity;
import com.zentarex.main.activity.GIFDetailActivity;
import com.zentarex.main.activity.WallPaperDetailActivity;
import com.zentarex.main.adapter.MainFragmentNavigationAdapter;
import com.zentarex.main.adapter.MainHeaderPagerAdapter;
import com.zentarex.main.interfaces.ICategoryClickListener;
import com.zentarex.main.interfaces.IRecommendMoreListener;
import com.zentarex.main.interfaces.IScollChangeListener;
import com.zentarex.main.loader.CommonLoader;
import com.zentarex.main.popup.SearchPoupWindow;
import com.zentarex.main.scrollview.ImageBaseFragment;
import com.zentarex.main.scrollview.ObservableListView;
import com.zentarex.main.scrollview.ObservableRecyclerView;
import com.zentarex.main.scrollview.ScrollUtils;
import com.zentarex.main.scrollview.Scrollable;
import com.zentarex.main.widget.SlidingTabLayout;
import com.zentarex.network.ServerList;
import com.zentarex.util.Analytics;
import com.zentarex.util.DisplayHelper;
import com.zentarex.util.Pref;
import com.zentarex.util.ServerTypeNameMatcher;
import com.zentarex.view.ViewPagerCustomDuration;
import com.iconnect.packet.pts.CategoryItem;
import com.iconnect.packet.pts.FragmentItemInfo;
import com.iconnect.packet.pts.RecommendItem;
import com.iconnect.packet.pts.Result.ThemeSimpleList;
import com.iconnect.packet.pts.ThemeItem;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class CommonThemeMainFragment extends BaseFragment {
	protected static final float MAX_TEXT_SCALE_DELTA = 0.3f;
	private final int resource = R.layout.fragment_common_main_layout;
	private String mServerType;
	private LayoutInflater mInflater;
	private View view;
	private MainFragmentNavigationAdapter mPagerAdapter;
	private ViewPager mPager;

	private int mFlexibleSpaceHeight;// 스크롤 변경 처리시 스크롤의 범위 크기 값
	/**
	 * Pixel height of the tab strip. It is set in onCreateView before initHeader uses it to size
	 * the flexible space.
	 */
	private int mTabHeight;

	// header banner
	private ViewPagerCustomDuration mHeaderViewPager;
	private LinearLayout mMinidotContainer;
	private RelativeLayout mLayoutTutorial;
	private Bundle mBundle;
	private TitleBar mTitleBar;
	private SlidingTabLayout mSlidingTabLayout;
	/**
	 * Tab selected first: the "TABPOSITION" argument, or MainFragmentManager's default for the
	 * server type. It is reset to that default on each bottom-bar switch.
	 */
	private int mStartTabPosition = 0;
	private View mHeaderViewPagerContainer;
	private View mBottomView;

	private SearchPoupWindow mSearchPopup;
	/**
	 * Zero means the type has no banner: initHeader hides the header pager and uses the toolbar
	 * height in place of the banner.
	 */
	private int mBannerHeight = 0;
	private boolean mHideBottomLayout = false;
	/**
	 * Passed to MainFragmentManager.getFragmentInfo so the tab list can depend on a category.
	 */
	private String mCategoryId = null;
	/**
	 * When non-null, initTitle shows this text with a back button and ignores the per-type title
	 * rules.
	 */
	private String mTitle;
	private boolean mShowSearchBtn = false;

	public CommonThemeMainFragment() {

	}

	/**
	 * Returns null until initThemeFragment has created the adapter and onCreateView has found the
	 * pager.
	 */
	public Fragment getCurrentPagerAdapter() {
		if (mPagerAdapter == null || mPager == null) {
			return null;
		}
		return mPagerAdapter.getItemAt(mPager.getCurrentItem());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInflater = LayoutInflater.from(getActivity());
		mBundle = getArguments();
		if (mBundle != null) {
			mServerType = mBundle.getString("SERVER_TYPE");
			mHideBottomLayout = mBundle.getBoolean("HIDE_BOTTOM_LAYOUT", false);
			MainFragmentManager mFm = new MainFragmentManager();
			mStartTabPosition = mBundle.getInt("TABPOSITION",
					mFm.getDefaultStartPosition(mServerType));

			mCategoryId = mBundle.getString("CATEGORYID");
			mTitle = mBundle.getString("TITLE");
			mShowSearchBtn = mBundle.getBoolean("SHOW_SEARCH_BTN", false);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views must be found here first, because initHeader, initBottomMenu and initTitle all
		// read the fields set in this method.
		view = inflater.inflate(resource, container, false);
		mPager = (ViewPager) view.findViewById(R.id.pager);

		mLayoutTutorial = (RelativeLayout) view
				.findViewById(R.id.layout_tutorial);
		mLayoutTutorial.setVisibility(View.GONE);

		mTabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);

		mSlidingTabLayout = (SlidingTabLayout) view
				.findViewById(R.id.common_main_sliding_tabs);
		mHeaderViewPager = (ViewPagerCustomDuration) view
				.findViewById(R.id.common_header_viewpager);
		mHeaderViewPager.setScrollDuration(1000);
		mHeaderViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A drag cancels the pending auto-advance and a lift re-arms it 3 seconds later,
				// so the banner does not jump during or right after a swipe. Returning false
				// leaves the touch to the pager itself.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (mHandler != null) {
						mHandler.removeCallbacks(mRunable);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (mHandler != null) {
						mHandler.removeCallbacks(mRunable);
						mHandler.postDelayed(mRunable, 3000);
					}

					break;

				default:
					break;
				}
				// Asks the parents not to intercept this gesture, so a horizontal banner swipe is
				// not taken over by an enclosing scroller or pager.
				mHeaderViewPager.getParent().requestDisallowInterceptTouchEvent(
						true);
				return false;
			}

		});
		// First auto-advance comes 3 seconds after the view is created.
		mHandler.postDelayed(mRunable, 3000);

		mHeaderViewPagerContainer = view.findViewById(R.id.layout_header_view);
		mMinidotContainer = (LinearLayout) view
				.findViewById(R.id.minidot_container);
		initHeader();

		initBottomMenu(mServerType,true);

		initTitle();
		return view;
	}

	/**
	 * Sets the header for mServerType: banner height, flexible space, overlay, header banners with
	 * their dots and the tab's place. The screen's start and a bottom-bar switch both call it.
	 */
	private void initHeader() {
		MainFragmentManager mFm = new MainFragmentManager();
		mBannerHeight = mFm.getCategoryBannerHeight(getActivity(), mServerType);
		// Flexible space is the tab height plus the banner, or plus the toolbar height when there
		// is no banner. For example, tab 100 and banner 400 give 500.
		if (mBannerHeight == 0) {
			mFlexibleSpaceHeight = mTabHeight
					+ getResources().getDimensionPixelSize(
							R.dimen.toolbar_height);
		} else {
			mFlexibleSpaceHeight = mTabHeight + mBannerHeight;
		}

		// The overlay covers the whole flexible space; translateTab later moves it up and fades it
		// in as the page scrolls.
		View overlayView = view.findViewById(R.id.overlay);
		RelativeLayout.LayoutParams overlaylp = (RelativeLayout.LayoutParams) overlayView
				.getLayoutParams();
		overlaylp.height = mFlexibleSpaceHeight;
		overlayView.setLayoutParams(overlaylp);

		if (mBannerHeight == 0) {
			mHeaderViewPager.setVisibility(View.GONE);
			mHeaderViewPagerContainer.setVisibility(View.GONE);

		} else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHeaderViewPagerContainer
					.getLayoutParams();
			lp.height = mBannerHeight;
			mHeaderViewPagerContainer.setLayoutParams(lp);

			mHeaderViewPagerContainer.setVisibility(View.VISIBLE);
			mHeaderViewPager.setVisibility(View.VISIBLE);
			// Old dots are cleared because initHeader runs again on each bottom-bar switch, and
			// initMiniDot would otherwise add a second set.
			mMinidotContainer.removeAllViews();
			mHeaderViewPager.setAdapter(new MainHeaderPagerAdapter(this,
					mServerType));
			initMiniDot();
		}

		// tab layout
		ScrollUtils.addOnGlobalLayoutListener(mSlidingTabLayout, new Runnable() {
			@Override
			public void run() {
				ViewHelper.setTranslationY(mSlidingTabLayout,
						mFlexibleSpaceHeight - mTabHeight);
			}
		});
	}

	/**
	 * Slides the bottom bar up from 50dp below its place over 700 ms. fillAfter keeps the end
	 * position. The bar becomes visible only when the animation starts, and its layout margins are
	 * zeroed at the end.
	 */
	private void showBottomMenu() {
		TranslateAnimation anim = new TranslateAnimation(0, 0,
				DisplayHelper.PxFromDp(getActivity(), 50), 0.0f);
		anim.setDuration(700);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mBottomView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBottomView
						.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);
			}
		});
		mBottomView.startAnimation(anim);
	}

	@Override
	public void onDestroy() {
		Log.d("tag", "common Theme Main 삭제");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner rotation stops with the view; a recreated view starts it again.
		mHandler.removeCallbacks(mRunable);
		// Drops the adapter's child items with the view; initThemeFragment creates a new adapter
		// when the pager is built again.
		if (mPagerAdapter != null) {
			mPagerAdapter.removeAllItems();
		}

	}

	/**
	 * Rebuilds the title bar from scratch, since reLoadThemeHandler calls it again after every
	 * switch. A type without a banner shows its name and a line with one set of button images; a
	 * type with a banner uses another set and hides the line.
	 */
	private void initTitle() {
		FrameLayout layoutTitle = (FrameLayout) view
				.findViewById(R.id.layout_title);
		layoutTitle.removeAllViews();
		mTitleBar = new TitleBar(getActivity());
		layoutTitle.addView(mTitleBar);

		MainFragmentManager mFm = new MainFragmentManager();
		mTitleBar.setTitleBarListener(new TitleBar.ITitleBarListener() {

			@Override
			public void onRightAction() {
				// mSearchPopup is only assigned later in this method, but no click can arrive
				// before the method returns.
				mSearchPopup.showPopup();

				Analytics.send(
						getActivity(),
						mServerType,
						Analytics.ID_ACTION_CLICK_SEARCH_BTN);
			}

			@Override
			public void onLeftAction() {
				getActivity().onBackPressed();
			}
		});

		if (mTitle != null) {
			mTitleBar.setTitleName(mTitle);
			mTitleBar.setBaseLeftBtn();
			if (mShowSearchBtn){
				mTitleBar.setRightBtnImage(R.drawable.btn_search_b);
			} else {
				mTitleBar.hideRightBtnImage();
			}

		} else if ("pack".equals(mServerType)) {
			mTitleBar.setTitleName(ServerTypeNameMatcher.getThemeName(
					getActivity(), mServerType));
			mTitleBar.setBaseLeftBtn();
			mTitleBar.setRightBtnImage(R.drawable.btn_search_b);
		} else {
			if (mFm.getCategoryBannerHeight(getActivity(), mServerType) == 0) {
				mTitleBar.setLeftBtnImage(R.drawable.btn_home_b);
				mTitleBar.setRightBtnImage(R.drawable.btn_search_b);
				mTitleBar.setTitleName(ServerTypeNameMatcher.getThemeName(
						getActivity(), mServerType));
				mTitleBar.showLine();
			} else {
				mTitleBar.setLeftBtnImage(R.drawable.btn_home);
				mTitleBar.setRightBtnImage(R.drawable.btn_search);
				mTitleBar.hideLIne();
			}
		}

		mSearchPopup = new SearchPoupWindow((BaseActivity) getActivity(),
				mTitleBar);
		mSearchPopup
				.setOnSearchItemListener(new SearchPoupWindow.OnSearchItemListener() {

					@Override
					public void onSearchItem(String keyword) {
						Bundle b = new Bundle();
						b.putInt("TYPE", 1);
						String serverType = mServerType;
						if ("kt30_pc".equals(mServerType)) {
							serverType = "kt30";
						} else if ("dodol_launcher_pc".equals(mServerType)) {
							serverType = "dodol_launcher";
						} else if ("pts_keyboard_pc".equals(mServerType)) {
							serverType = "ptskeyboard";
						}
						Log.d("tag", "serverType " + mServerType);
						b.putString("SERVER_TYPE", serverType);
						b.putString("KEYWORD", keyword);
						startFragment(AddMoreFragment.class, b);
					}
				});
	}

	@Override
	public boolean handleOnBackPressed() {
		// Back first dismisses a visible tutorial that has not been recorded as shown, saving the
		// flag for this server type. Next, an open search popup makes back return true with no
		// further step here. Only then does the base class handle it.
		boolean isShownTutorial = Pref.loadTutorial(getActivity(),
				mServerType);
		if (!isShownTutorial && mLayoutTutorial.getVisibility() == View.VISIBLE) {
			Pref.saveTutorial(getActivity(), mServerType);
			mLayoutTutorial.setVisibility(View.GONE);
			return true;
		}

		if (mSearchPopup != null && mSearchPopup.isOpened()) {
			return true;
		}

		return super.handleOnBackPressed();
	}

	/**
	 * Adds one 4dp dot with 4dp side margins per banner page, and selects the first one. The page
	 * listener keeps mCurrentBannerPos in step with manual swipes, so auto-advance continues from
	 * the page the user left.
	 */
	private void initMiniDot() {
		int count = mHeaderViewPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View dot = new View(getActivity());
			dot.setBackgroundResource(R.drawable.selector_minidot);
			dot.setSelected(i == 0 ? true : false);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					DisplayHelper.PxFromDp(getActivity(), 4),
					DisplayHelper.PxFromDp(getActivity(), 4));
			lp.rightMargin = DisplayHelper.PxFromDp(getActivity(), 4);
			lp.leftMargin = DisplayHelper.PxFromDp(getActivity(), 4);
			mMinidotContainer.addView(dot, lp);
		}

		mHeaderViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mCurrentBannerPos = position;
				setSelectMinidot(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	/**
	 * Clears every dot, then selects one; position must be below the number of dots.
	 */
	public void setSelectMinidot(int position) {
		int count = mMinidotContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			mMinidotContainer.getChildAt(i).setSelected(false);
		}
		mMinidotContainer.getChildAt(position).setSelected(true);
	}

	/**
	 * Gets the tab list from MainFragmentManager. more_themeItem is the server tab list from
	 * loader 1103, or null when the tabs are built locally. Any previous adapter is emptied and
	 * replaced by a new one on each call.
	 */
	private void initThemeFragment(String serverType,
			ThemeSimpleList more_themeItem) {
		MainFragmentManager mFm = new MainFragmentManager();
		FragmentItemInfo[] info = mFm.getFragmentInfo(getActivity(),
				serverType, more_themeItem, mCategoryId);
		if (mPagerAdapter != null) {
			mPagerAdapter.removeAllItems();
			mPagerAdapter = null;
		}
		if (mPagerAdapter == null) {
			mPagerAdapter = new MainFragmentNavigationAdapter(
					getChildFragmentManager(), info, mServerType,
					new IScollChangeListener() {

						@Override
						public void onScrollChanged(int scrollY, View s) {
							// The current child page's scroll comes back here to drive the shared
							// header and the other pages.
							onFragmentScrollChanged(scrollY, s);
						}
					}, new ICategoryClickListener() {

						@Override
						public void onCategoryCliecked(CategoryItem item) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("CATEGORY_ITEM", item);
							bundle.putString("SERVER_TYPE", mServerType);
							startFragment(CategoryDetaileFragment.class, bundle);
						}
					}, new IRecommendMoreListener() {
						// ADD_MORE opens AddMoreFragment in TYPE 0 with the server type of the
						// item's first theme, so item.item must not be empty. ADD_THUBM picks the
						// detail screen by theme type: the seven image-like types open
						// WallPaperDetailActivity, "gif_wallpaper" opens GIFDetailActivity, and
						// any other type opens CommonDetailActivity.
						@Override
						public void onMore(int type, RecommendItem item,
								ThemeItem[] items, ThemeItem themeItem) {
							Intent i = null;
							switch (type) {
							case RecommendThemeFragment.ADD_MORE:
								Bundle b = new Bundle();
								b.putInt("TYPE", 0);
								b.putSerializable("RECOMMEND_ITEM", item);
								b.putString("SERVER_TYPE",
										item.item[0].serverType);
								b.putString("TITLE", item.title);
								startFragment(AddMoreFragment.class, b);
								break;
							case RecommendThemeFragment.ADD_THUBM:
								if (themeItem.serverType.equals("bg")
										|| themeItem.serverType.equals("ktp")
										|| themeItem.serverType
												.equals("fb_cover")
										|| themeItem.serverType
												.equals("bg_maker")
										|| themeItem.serverType
												.equals("weibo_cover")
										|| themeItem.serverType
												.equals("weibo_profile")
										|| themeItem.serverType
												.equals("pts_sticker")) {
									i = new Intent(getActivity(),
											WallPaperDetailActivity.class);
									i.putExtra("THEME_ITEM", themeItem);
									i.putExtra("SERVER_TYPE",
											themeItem.serverType);
									startActivity(i);
								} else {
									if (themeItem.serverType
											.equals("gif_wallpaper")) {
										i = new Intent(getActivity(),
												GIFDetailActivity.class);
										i.putExtra("THEME_ITEM", themeItem);
										i.putExtra("SERVER_TYPE",
												themeItem.serverType);
										startActivity(i);
									} else {
										i = new Intent(getActivity(),
												CommonDetailActivity.class);
										i.putExtra("THEME_ITEM", themeItem);
										i.putExtra("SERVER_TYPE",
												themeItem.serverType);
										startActivity(i);
									}
								}

								break;
							default:
								break;
							}
						}
					});
		}
		mPager.setAdapter(mPagerAdapter);
		// Keeps up to four pages on each side alive, so propagateScroll can reach their views.
		mPager.setOffscreenPageLimit(4);

		mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator,
				R.id.slide_tab_text);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
				R.color.default_red_color));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setViewPager(mPager);

		mSlidingTabLayout
				.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

					// Falls back to a fixed colour when the resource lookup throws, such as when
					// getActivity() returns null.
					@Override
					public int getIndicatorColor(int position) {
						int color = 0;
						try {
							color = getActivity().getResources().getColor(
									R.color.default_red_color);
						} catch (Exception e) {
							color = Color.argb(255, 253, 120, 119);

						}
						return color;
					}
				});

		mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Data for the newly selected page is loaded 30 ms later through mPagerLoadHander,
				// which retries until the adapter reports success.
				Message msg = new Message();
				msg.obj = position;
				mPagerLoadHander.sendMessageDelayed(msg, 30);

				Analytics.send(
						getActivity(),
						String.valueOf(position),
						Analytics.ID_ACTION_CLICK_TOP_TAB
								+ mServerType);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mPager.setCurrentItem(mStartTabPosition);
		// The tab strip is raised above the pager, and the tutorial layer above both.
		mPager.bringToFront();
		mSlidingTabLayout.bringToFront();

		mLayoutTutorial.bringToFront();
		mLayoutTutorial.setVisibility(View.GONE);
		Pref.loadTutorial(getActivity(), mServerType);

		// Queues the start page's data load here, so it does not wait for a tab selection.
		Message msg = new Message();
		msg.obj = mStartTabPosition;
		mPagerLoadHander.sendMessageDelayed(msg, 100);

	}

	/**
	 * initLoader reuses a loader that has the same id. onLoadFinished destroys it, so the next
	 * request starts a fresh load.
	 */
	private void requestLoader(int id) {
		getLoaderManager().initLoader(id, null, this);
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle b) {
		Loader loader = null;
		if (1103 == id) {
			showProgressDialog();
			loader = new CommonLoader(getActivity(),
					1103, null, mServerType);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object object) {
		// The loader is destroyed and the dialog hidden before the isAdded check, so both happen
		// even after detach. A non-null result builds the tabs from the server list, and
		// exceptions are dropped.
		try {
			getLoaderManager().destroyLoader(loader.getId());
			hideProgressDialog();
			if (!isAdded()) {
				return;
			}
			if (object != null) {
				if (loader.getId() == 1103) {
					ThemeSimpleList more_themeItem = (ThemeSimpleList) object;
					initThemeFragment(mServerType, more_themeItem);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Acts only on scroll from the current page's own scroll view, so offsets this fragment pushes
	 * to other pages do not echo back. The value is clamped to flexible space minus tab height:
	 * with 500 and 100, a scroll of 700 becomes 400.
	 */
	public void onFragmentScrollChanged(int scrollY, View s) {
		ImageBaseFragment fragment = (ImageBaseFragment) mPagerAdapter
				.getItemAt(mPager.getCurrentItem());
		if (fragment == null) {
			return;
		}
		View view = fragment.getView();
		if (view == null) {
			return;
		}

		Scrollable scrollable = (Scrollable) view.findViewById(R.id.scroll);
		if (scrollable == null) {
			return;
		}

		if (scrollable != s) {
			return;
		}

		int adjustedScrollY = Math.min(scrollY, mFlexibleSpaceHeight
				- mTabHeight);
		translateTab(adjustedScrollY, false);
		propagateScroll(adjustedScrollY);
	}

	private Handler mHandler = new Handler();
	/**
	 * Advances the banner by one page and wraps to the first page after the last one.
	 */
	private Runnable mRunable = new Runnable() {

		@Override
		public void run() {

			// After the adapter's last page, or without banners, it wraps to the first page.
			if (mHeaderViewPager.getAdapter() == null
					|| mCurrentBannerPos >= mHeaderViewPager.getAdapter().getCount() - 1) {
				mCurrentBannerPos = 0;
			} else {
				mCurrentBannerPos++;
			}
			mHeaderViewPager.setCurrentItem(mCurrentBannerPos, true);
			// Re-posting keeps the banner rotating every 3 seconds until the callbacks are
			// removed. A drag removes them and a lift re-posts; the view's destruction removes
			// them.
			mHandler.postDelayed(mRunable, 3000);
		}
	};

	/**
	 * Index of the banner page shown; both the auto-advance runnable and the banner page listener
	 * write it.
	 */
	private int mCurrentBannerPos = 0;

	/**
	 * Moves the overlay and header up with the scroll, clamped so that at least a tab height of
	 * the overlay stays visible. With tab 100 and an overlay of 500, the lowest translation is
	 * -400, and a scroll of 200 gives -200. Overlay alpha is scrollY over (flexible space minus
	 * action bar size), clamped to 0..1: with 500 and 100, a scroll of 200 gives 0.5.
	 */
	private void translateTab(int scrollY, boolean animated) {
		int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
		View overlayView = view.findViewById(R.id.overlay);
		float flexibleRange = mFlexibleSpaceHeight - getActionBarSize();

		int minOverlayTransitionY = tabHeight - overlayView.getHeight();
		ViewHelper.setTranslationY(overlayView, ScrollUtils.getFloat(-scrollY,
				minOverlayTransitionY, 0));
		ViewHelper.setTranslationY(mHeaderViewPagerContainer,
				ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
		ViewHelper.setAlpha(overlayView,
				ScrollUtils.getFloat((float) scrollY / flexibleRange, 0, 1));

		// Translate tab
		ViewPropertyAnimator.animate(mSlidingTabLayout).cancel();
		// Tab position is flexible space minus tab height minus scroll, clamped to 0..400 for 500
		// and 100. A scroll of 200 puts it at 200, and a scroll of 400 or more pins it at the top.
		float translationY = ScrollUtils.getFloat(
				-scrollY + mFlexibleSpaceHeight - mTabHeight, 0,
				mFlexibleSpaceHeight - mTabHeight);
		if (animated) {
			ViewPropertyAnimator.animate(mSlidingTabLayout)
					.translationY(translationY).setDuration(200).start();
		} else {
			ViewHelper.setTranslationY(mSlidingTabLayout, translationY);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setPivotXToTitle(View view) {
		TextView mTitleView = (TextView) view.findViewById(R.id.title);
		Configuration config = getResources().getConfiguration();
		if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT
				&& config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			ViewHelper.setPivotX(mTitleView,
					view.findViewById(android.R.id.content).getWidth());
		} else {
			ViewHelper.setPivotX(mTitleView, 0);
		}
	}

	/**
	 * Stores the offset in the adapter, then applies it to every other page whose fragment and
	 * view exist. The current page is skipped because it produced the scroll.
	 */
	private void propagateScroll(int scrollY) {
		mPagerAdapter.setScrollY(scrollY);
		for (int i = 0; i < mPagerAdapter.getCount(); i++) {
			if (i == mPager.getCurrentItem()) {
				continue;
			}

			ImageBaseFragment f = (ImageBaseFragment) mPagerAdapter
					.getItemAt(i);
			if (f == null) {
				continue;
			}

			View view = f.getView();
			if (view == null) {
				continue;
			}
			f.updateFlexibleSpace(scrollY);
			propagateScroll(view, scrollY);
		}
	}

	@SuppressLint("NewApi")
	private void propagateScroll(View view, int scrollY) {
		Scrollable scrollView = (Scrollable) view.findViewById(R.id.scroll);
		if (scrollView == null) {
			return;
		}

		if (scrollView instanceof ObservableRecyclerView) {
			ObservableRecyclerView recyclerView = (ObservableRecyclerView) scrollView;
			View firstVisibleChild = recyclerView.getChildAt(0);
			if (firstVisibleChild != null) {
				int offset = scrollY;
				if (mFlexibleSpaceHeight < scrollY) {
					int baseHeight = firstVisibleChild.getHeight();
					int position = scrollY / baseHeight;
					offset = scrollY % baseHeight;
				}
				RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
				if (lm != null) {
					if (lm instanceof GridLayoutManager) {
						((GridLayoutManager) lm).scrollToPositionWithOffset(0,
								-offset);
					}
				}
			}
		} else if (scrollView instanceof ObservableListView) {
			ObservableListView listView = (ObservableListView) scrollView;
			View firstVisibleChild = listView.getChildAt(0);
			if (firstVisibleChild != null) {
				int position = 0;
				int offset = scrollY;
				if (mFlexibleSpaceHeight < scrollY) {
					int baseHeight = firstVisibleChild.getHeight();
					position = scrollY / baseHeight;
					offset = scrollY % baseHeight;
				}
				listView.setSelectionFromTop(position, -offset);
			}
		} else {
			scrollView.scrollVerticallyTo(scrollY);
		}
	}

	/**
	 * Asks the adapter to load the page in msg.obj and retries the same page every 500 ms while
	 * loadData returns false. It stops, after logging, once mPagerAdapter is null.
	 */
	private Handler mPagerLoadHander = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (mPagerAdapter != null) {
				int position = (Integer) msg.obj;
				if (!mPagerAdapter.loadData(position)) {
					Message msg2 = new Message();
					msg2.obj = position;
					mPagerLoadHander.sendMessageDelayed(msg2, 500);
				}
			} else {
				Log.d("tag", "cancel pagerLoader");
			}
			return false;
		}

	});

	/**
	 * Delayed path of initBottomMenu with animation: it builds the pager, then slides the bottom
	 * bar in.
	 */
	private Handler mBottomMenuShowHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			initThemeFragment(mServerType, null);
			showBottomMenu();
			return false;
		}
	});

	/**
	 * After a switch, the tabs are fetched through loader 1103 when MainFragmentManager says they
	 * come from the server, and built locally otherwise. The title is then rebuilt for the new
	 * type.
	 */
	private Handler reLoadThemeHandler = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					MainFragmentManager mFm = new MainFragmentManager();
					if (mFm.isGetCategoryTabFromServer(mServerType)) {
						requestLoader(1103);
					} else {
						initThemeFragment(mServerType, null);
					}
					initTitle();
					return false;
				}
			});

	/**
	 * mServerType is updated first, because initHeader, reLoadThemeHandler and initBottomMenu all
	 * read it. For the bottom-bar types, initBottomMenu builds the pager at once and the handler
	 * builds it again 100 ms later.
	 */
	private void reLoadThemeList(String serverType) {

		this.mServerType = serverType;

		MainFragmentManager mFm = new MainFragmentManager();
		mStartTabPosition = mFm.getDefaultStartPosition(mServerType);
		initHeader();

		if (mPagerAdapter != null && mPager != null) {
			ImageBaseFragment fragment = (ImageBaseFragment) mPagerAdapter
					.getItemAt(mPager.getCurrentItem());
			// Resets the current page's stored scroll, so the new type starts with the header
			// fully open.
			fragment.setScrollY(0);
		}

		reLoadThemeHandler.sendEmptyMessageDelayed(0, 100);
		initBottomMenu(serverType,false);
	}

	/**
	 * Only "bg", "gif_wallpaper" and "ktp" get the wallpaper bar, and only the two launcher types
	 * get a launcher bar, whose layout depends on ServerList. Any other type gets no bar; the
	 * pager is built right away and the method returns. With animation, the pager build and
	 * slide-in wait 550 or 300 ms; without it, the pager is built now.
	 */
	public void initBottomMenu(String serverType,boolean bottomAnimation) {
		// Each bottom item switches this screen to its server type in place, not through a new
		// fragment.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.bottom_menu_wallpaper) {
					reLoadThemeList("bg");
				} else if (id == R.id.bottom_menu_gif_wallpaper) {
					reLoadThemeList("gif_wallpaper");
				} else if (id == R.id.bottom_menu_sns_profile) {
					reLoadThemeList("ktp");
				} else if (id == R.id.bottom_menu_hola_launcher) {
					reLoadThemeList("hola_launcher");
				} else if (id == R.id.bottom_menu_qihu_launcher) {
					reLoadThemeList("qihu_launcher");
				}
			}
		};

		mBottomView = view
				.findViewById(R.id.layout_bottom_bar);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.common_main_bottom_layout);
		// Cleared first because each switch calls this method again.
		layout.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		View bottomView = null;
		if ("bg".equals(mServerType) || "gif_wallpaper".equals(mServerType)
				|| "ktp".equals(mServerType)) {
			bottomView = LayoutInflater.from(getActivity()).inflate(
					R.layout.bottom_main_bg_layout, null);
			bottomView.findViewById(R.id.bottom_menu_wallpaper)
					.setOnClickListener(listener);
			bottomView.findViewById(R.id.bottom_menu_gif_wallpaper)
					.setOnClickListener(listener);
			bottomView.findViewById(R.id.bottom_menu_sns_profile)
					.setOnClickListener(listener);
			layout.addView(bottomView, lp);
			if (bottomAnimation) {
				mBottomMenuShowHandler.sendEmptyMessageDelayed(0, 550);
			} else {
				initThemeFragment(mServerType, null);
			}
		} else if ("hola_launcher".equals(mServerType)
				|| "qihu_launcher".equals(mServerType)) {
			if (ServerList.isChinaServerConnect(getActivity())) {
				bottomView = LayoutInflater.from(getActivity()).inflate(
						R.layout.bottom_main_launcher_china_layout, null);
			} else {
				bottomView = LayoutInflater.from(getActivity()).inflate(
						R.layout.bottom_main_launcher_global_layout, null);
			}
			bottomView.findViewById(R.id.bottom_menu_hola_launcher)
					.setOnClickListener(listener);
			bottomView.findViewById(R.id.bottom_menu_qihu_launcher)
					.setOnClickListener(listener);
			layout.addView(bottomView, lp);
			if (bottomAnimation) {
				mBottomMenuShowHandler.sendEmptyMessageDelayed(0, 300);
			} else {
				initThemeFragment(mServerType, null);
			}
		} else {
			initThemeFragment(mServerType, null);
			return;
		}

		// Marks the item for serverType as selected; in every call shown, serverType equals
		// mServerType.
		if ("bg".equals(serverType)) {
			bottomView.findViewById(R.id.bottom_menu_wallpaper).setSelected(
					true);
		} else if ("gif_wallpaper".equals(serverType)) {
			bottomView.findViewById(R.id.bottom_menu_gif_wallpaper)
					.setSelected(true);
		} else if ("ktp".equals(serverType)) {
			bottomView.findViewById(R.id.bottom_menu_sns_profile).setSelected(
					true);
		} else if ("hola_launcher".equals(serverType)) {
			bottomView.findViewById(R.id.bottom_menu_hola_launcher)
					.setSelected(true);
		} else if ("qihu_launcher".equals(serverType)) {
			bottomView.findViewById(R.id.bottom_menu_qihu_launcher)
					.setSelected(true);
		}
	}

}
