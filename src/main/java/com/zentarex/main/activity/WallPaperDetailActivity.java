/*
 * Shows the detail screen for one theme item. It reads a ThemeItem and a server type from the
 * launching intent and sizes the header image for that type. It then starts loader 1200, whose
 * result fills the main image, maker profile, like state, preview pager, recommendations and tags
 * before the loading view fades out. Like toggles run as loaders 905 or 906 and adjust the cached
 * like count locally. Download branches by server type into saving the bitmap, a sticker download
 * popup or the crop screen. After saves, a share popup is offered at most once per seven days,
 * tracked in shared preferences.
 */
package com.zentarex.main.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarex.main.BaseActivity;
import com.zentarex.main.R;
import com.zentarex.main.TitleBar;
import com.zentarex.main.adapter.ThemePreviewPagerAdapter;
import com.zentarex.main.interfaces.IEventListener;
import com.zentarex.main.loader.CommonLoader;
import com.zentarex.main.popup.BottomPopup;
import com.zentarex.main.popup.DownloadPopup;
import com.zentarex.main.popup.FriendSharePopup;
import com.zentarex.main.scrollview.ObservableScrollView;
import com.zentarex.main.scrollview.ObservableScrollViewCallbacks;
import com.zentarex.main.scrollview.ScrollState;
import com.zentarex.main.scrollview.ScrollUtils;
import com.zentarex.main.sticker.StickerEditActivity;
import com.zentarex.network.ServerList;
import com.zentarex.user.AccountManager;
import com.zentarex.util.Analytics;
import com.zentarex.util.BrowserUtil;
import com.zentarex.util.CustomToast;
import com.zentarex.util.DisplayHelper;
import com.zentarex.util.FileDownloader;
import com.zentarex.util.ImageManager3;
import com.zentarex.util.MediaScanner;
import com.zentarex.util.PTSSchemeParser;
import com.zentarex.util.Pref;
import com.zentarex.util.ShareApps;
import com.zentarex.util.SingleMediaScanner;
import com.zentarex.view.ThemeTagText;
import com.iconnect.packet.pts.MakerProfile;
import com.iconnect.packet.pts.Result;
import com.iconnect.packet.pts.ThemeItem;
import com.iconnect.packet.pts.ThemePath;
import com.iconnect.packet.pts.ThemeTag;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * Acts as its own scroll listener, click listener and loader callback, so header fading, the
 * action buttons and the detail and like requests all write to the same view fields declared
 * below.
 */
public class WallPaperDetailActivity extends BaseActivity implements ObservableScrollViewCallbacks, View.OnClickListener,
	LoaderManager.LoaderCallbacks<Object> {

	private ObservableScrollView mScrollView;
	private TitleBar mTitleBar;
	private FrameLayout mTitleLayout;
	private ImageView mMainImage;
	private View mToolbarView;
	/**
	 * Header height in pixels. onScrollChanged divides scrollY by it, so the title bar reaches
	 * full opacity after scrolling one header height.
	 */
	private int mParallaxImageHeight;
	private DisplayMetrics mDisPlayMetrics;

	private Intent mIntent;
	private Bundle mBundle;
	private AsyncTask<?, ?, ?> mCurrentSentTask;

	private int position = 0;
	/**
	 * Picks the layout branch in onCreate, the download route in downloadTheme and the tutorial
	 * link. It defaults to "bg" only when the intent has extras; with no extras it stays null.
	 */
	private String mServerType;
	/**
	 * Starts as the item from the intent. It is replaced by the loaded themeItem when the detail
	 * result has one, and it is what the crop and preview screens receive.
	 */
	private ThemeItem mThemeItem;
	/**
	 * The themeItem from the detail result. Like, share, profile and download-count code read it,
	 * so those paths expect loader 1200 to have finished first.
	 */
	private ThemeItem mResultThemeItem;

	/**
	 * Request code for the crop screen. An OK result with this code schedules the share popup.
	 */
	private static final int RESULT_WALLPAPER_CROP = 3002;

	private ImageView btnWallpaperMake;
	private TextView downLoadCount;
	/**
	 * Set once the detail result has been shown. onCreate passes it to onRequestLoader as
	 * isLoaded, and it is still false at that point.
	 */
	private boolean isDetail = false;

	private LinearLayout mLayoutRecommandItemSection;
	private ImageView profileImage;
	private TextView profileId, profileContent, profileHomePage;
	private MakerProfile mThemeDetailMakeProfile;
	private LinearLayout mTagLayout;

	private ImageView mJJIMButton;
	private boolean isJJIM = false;
	private boolean isJJIMCancel = false;

	private Animation fadeIn;
	private ImageView loadingImage;
	private LinearLayout lodingLayout;
	private AnimationDrawable mAnimationDrawable;

	private FrameLayout mBaseLayout;

	private TextView mNetworkBtn;
	private LinearLayout mNetworkLayout;
	/**
	 * Last detail result. Like replies change its like_ck and like_count in place rather than
	 * reloading.
	 */
	private Result.ThemeDetailInfo mThemeDetailInfo;

	private ThemePreviewPagerAdapter mThemePreviewPagerAdapter;
	private ViewPager mViewPager;
	private LinearLayout mMinidotContainer;

	/**
	 * These codes are compared against the resultCode, not the requestCode, in onActivityResult.
	 * PREVIEW is also the request code used when the preview screen is opened.
	 */
	public static final int PREVIEW = 1000;
	public static final int CROP = 1001;
	public static final int JJIM = 1002;
	public static final int SAVE = 999;

	private int mShowPopupType = 0;

	/**
	 * Any message runs onAppShared on the main thread. onActivityResult uses it to delay the share
	 * popup by 100 ms after the crop screen returns OK.
	 */
	private Handler mSharePopupHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			onAppShared();
			return false;
		}
	});

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper_detail_layout);

		// Both extras are optional; without them mThemeItem stays null and the loader is started
		// with a null item.
		mIntent = getIntent();
		if (null != mIntent) {

			Bundle b = mIntent.getExtras();
			if (null != b) {
				mThemeItem = (ThemeItem) b.getSerializable("THEME_ITEM");
				mServerType = b.getString("SERVER_TYPE", "bg");
			}
		}

		mTitleBar = new TitleBar(this);
		// The left title-bar action goes through onBackPressed, so it gets the same slide-out
		// transition as the hardware back key.
		mTitleBar.setTitleBarListener(new TitleBar.ITitleBarListener() {

			@Override
			public void onRightAction() {
			}

			@Override
			public void onLeftAction() {
				onBackPressed();
			}
		});

		mTitleBar.hideLIne();

		mTitleLayout = (FrameLayout) findViewById(R.id.title_layout);
		mTitleLayout.addView(mTitleBar);
		mMainImage = (ImageView) findViewById(R.id.detaile_main_image);
		mLayoutRecommandItemSection = (LinearLayout) findViewById(R.id.layout_recommand_section_1);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mMinidotContainer = (LinearLayout) findViewById(R.id.minidot_container);

		// Square header at device width. The main image is hidden and the pager takes its layout
		// params. Because the inner check repeats the outer condition, plx always ends as 0 here,
		// so neither view gets padding.
		if ("ktp".equals(mServerType)) {

			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mMainImage.getLayoutParams();
			lp.width = DisplayHelper.getDeviceWidth(getBaseContext());
			lp.height = lp.width;
			mMainImage.setLayoutParams(lp);
			mMainImage.setScaleType(ImageView.ScaleType.FIT_XY);
			mParallaxImageHeight = lp.height;

			View anchor = findViewById(R.id.detail_main_anchor);
			RelativeLayout.LayoutParams lp2 = (android.widget.RelativeLayout.LayoutParams) anchor.getLayoutParams();
			lp2.width = lp.width;
			lp2.height = lp.height;
			anchor.setLayoutParams(lp2);
			int plx = (int) (DisplayHelper.getDeviceWidth(getBaseContext()) * 0.2f);
			if ("ktp".equals(mServerType)) {
				plx = 0;
			}
			mMainImage.setPadding(plx, plx, plx, plx);

			mMainImage.setVisibility(View.GONE);
			mTitleBar.setTitleName(getString(R.string.deco_profile));
			findViewById(R.id.btn_make_wallaper).setVisibility(View.GONE);
			mViewPager.setLayoutParams(lp);
			mViewPager.setPadding(plx, plx, plx, plx);
			mViewPager.setVisibility(View.VISIBLE);

		} else if ("weibo_cover".equals(mServerType) || "weibo_profile".equals(mServerType)) {

			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mMainImage.getLayoutParams();
			lp.width = DisplayHelper.getDeviceWidth(getBaseContext());
			lp.height = lp.width;
			mMainImage.setLayoutParams(lp);
			mMainImage.setScaleType(ImageView.ScaleType.FIT_XY);
			mParallaxImageHeight = lp.height;

			View anchor = findViewById(R.id.detail_main_anchor);
			RelativeLayout.LayoutParams lp2 = (android.widget.RelativeLayout.LayoutParams) anchor.getLayoutParams();
			lp2.width = lp.width;
			lp2.height = lp.height;
			anchor.setLayoutParams(lp2);
			int plx = (int) (DisplayHelper.getDeviceWidth(getBaseContext()) * 0.2f);
			if ("weibo_cover".equals(mServerType)) {
				plx = 0;
			}
			mMainImage.setPadding(plx, plx, plx, plx);

			mTitleBar.setTitleName(getString(R.string.deco_profile));
			findViewById(R.id.btn_make_wallaper).setVisibility(View.GONE);

		}
		else if ("fb_cover".equals(mServerType)) {
			// Height keeps a 695:262 ratio with integer division; for example, a width of 1080
			// gives 1080 * 262 / 695 = 407 px.
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mMainImage.getLayoutParams();
			lp.width = DisplayHelper.getDeviceWidth(getBaseContext());
			lp.height = lp.width * 262 / 695;
			mParallaxImageHeight = lp.height;
			mMainImage.setLayoutParams(lp);

			View anchor = findViewById(R.id.detail_main_anchor);
			RelativeLayout.LayoutParams lp2 = (android.widget.RelativeLayout.LayoutParams) anchor.getLayoutParams();
			lp2.width = lp.width;
			lp2.height = lp.height;
			anchor.setLayoutParams(lp2);
			findViewById(R.id.btn_make_wallaper).setVisibility(View.GONE);
			mTitleBar.setTitleName(getString(R.string.facebook_cover));
		}
		else if ("pts_sticker".equals(mServerType)) {
			// Height keeps a 720:1280 portrait ratio, so a width of 1080 gives 1920 px. The title
			// is set twice and the pts_sticker string wins. The download button is relabelled for
			// stickers.
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mMainImage.getLayoutParams();
			lp.width = DisplayHelper.getDeviceWidth(getBaseContext());
			lp.height = lp.width * 1280 / 720;
			mTitleBar.setTitleName(getString(R.string.wallpaper));
			mParallaxImageHeight = lp.height;

			View anchor = findViewById(R.id.detail_main_anchor);
			RelativeLayout.LayoutParams lp2 = (android.widget.RelativeLayout.LayoutParams) anchor.getLayoutParams();
			lp2.width = lp.width;
			lp2.height = lp.height;
			anchor.setLayoutParams(lp2);

			mMainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mTitleBar.setTitleName(getString(R.string.pts_sticker));
			((Button) findViewById(R.id.download_button)).setText(R.string.deco_sticker);

		}
		else {

			// Default wallpaper case. The header keeps the height from the layout, and only in
			// this branch does tapping the main image open the preview.
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mMainImage.getLayoutParams();
			mTitleBar.setTitleName(getString(R.string.wallpaper));
			mParallaxImageHeight = lp.height;
			mMainImage.setOnClickListener(this);

			// In every branch the anchor view is given the header's width and height.
			View anchor = findViewById(R.id.detail_main_anchor);
			RelativeLayout.LayoutParams lp2 = (android.widget.RelativeLayout.LayoutParams) anchor.getLayoutParams();
			lp2.width = lp.width;
			lp2.height = lp.height;
			anchor.setLayoutParams(lp2);

		}

		profileImage = (ImageView) findViewById(R.id.profile_photo_image);
		profileId = (TextView) findViewById(R.id.profile_id_text);
		profileContent = (TextView) findViewById(R.id.profile_content_text);
		profileHomePage = (TextView) findViewById(R.id.profile_homepage_text);

		// Selecting the text views lets a marquee ellipsize, if the layout sets one, scroll
		// without the views having focus.
		profileContent.setSelected(true);
		profileHomePage.setSelected(true);

		downLoadCount = (TextView) findViewById(R.id.detail_download_count);

		mToolbarView = findViewById(R.id.title_layout);
		// The title area starts fully transparent (alpha 0). onScrollChanged later replaces this
		// colour as the user scrolls.
		mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.primary)));

		mScrollView = (ObservableScrollView) findViewById(R.id.detail_main_scroll);
		mScrollView.setScrollViewCallbacks(this);

		findViewById(R.id.download_button).setOnClickListener(this);
		findViewById(R.id.like_button).setOnClickListener(this);
		findViewById(R.id.shared_button).setOnClickListener(this);

		mJJIMButton = (ImageView) findViewById(R.id.like_button);
		mJJIMButton.setOnClickListener(this);

		mBaseLayout = (FrameLayout) findViewById(R.id.detail_base_layout);
		// Content stays hidden until hideLoading runs after the detail result arrives.
		mBaseLayout.setVisibility(View.GONE);

		// Starts the detail request with the intent's item.
		onRequestLoader(isDetail, 1200, mThemeItem, mServerType);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				checkAndShowMoveSlotPopup();

			}
		}, 1000);

		// No tutorial for wallpapers.
		if ("bg".equals(mServerType) || "bg_maker".equals(mServerType)) {
			findViewById(R.id.manual_icon).setVisibility(View.GONE);
		}

		// Only bg, weibo_profile and ktp open a tutorial page; every server type logs the click.
		findViewById(R.id.manual_icon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				sb.append(ServerList.URL_MANUAL);
				sb.append("=");
				if (mServerType.equals("themebot")) {
					sb.append("kt30");
				} else {
					sb.append(mServerType);
				}
				sb.append("KR");

				if ("bg".equals(mServerType)) {
					BrowserUtil.openBrowser(getBaseContext(), ServerList.URL_TUTORIAL_WALLPAPER);
				} else if ("weibo_profile".equals(mServerType)) {
					BrowserUtil.openBrowser(getBaseContext(), ServerList.URL_TUTORIAL_SNS_PROFILE);
				} else if ("ktp".equals(mServerType)) {
					 BrowserUtil.openBrowser(getBaseContext(), ServerList.URL_TUTORIAL_SNS_PROFILE);
				}

				Analytics.send(getBaseContext(),mServerType, Analytics.ID_ACTION_CLICK_MANUAL);
			}
		});

		btnWallpaperMake = (ImageView) findViewById(R.id.btn_make_wallaper);
		btnWallpaperMake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}

		});
		// hideLoading and onLoadFinished use the error and loading views these two calls look up,
		// and the fade-in animation loaded here.
		networkError();
		loadingLayout();

		// Enter transition; onBackPressed plays the matching reverse animation.
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	private void checkAndShowMoveSlotPopup() {
	}

	@Override
	protected void onDestroy() {
		// The pager adapter is recycled before the base class tears the activity down.
		if (null != mThemePreviewPagerAdapter) {
			mThemePreviewPagerAdapter.recycle();
		}

		super.onDestroy();

	}

	/**
	 * Rebuilds the preview pager from the detail result. Page order is image2Url first, then
	 * image1Url, or thumbUrl when image1Url is null. For example, an item with both image URLs
	 * gives two pages, and therefore dots. The method runs for every server type, while the pager
	 * is only made visible for ktp.
	 */
	private void initThemeSnsProfileAdapter() {

		if (null != mThemePreviewPagerAdapter) {
			mThemePreviewPagerAdapter.recycle();
			mThemePreviewPagerAdapter = null;
		}

		ArrayList<String> imageList = new ArrayList<String>();

		if (null != mResultThemeItem.image2Url) {
			imageList.add(mResultThemeItem.image2Url);
		}

		if (null != mResultThemeItem.image1Url) {
			imageList.add(mResultThemeItem.image1Url);
		} else {
			if (null != mResultThemeItem.thumbUrl) {
				imageList.add(mResultThemeItem.thumbUrl);
			}
		}

		mThemePreviewPagerAdapter = new ThemePreviewPagerAdapter(this, imageList,"ktp",null);
		mViewPager.setAdapter(mThemePreviewPagerAdapter);

		if (1 < mThemePreviewPagerAdapter.getCount()) {
			initMiniDot();
		}
	}

	/**
	 * Adds one 4 dp dot per page, with 4 dp margins on each side, and selects the first. The page
	 * listener keeps the selected dot in step with the visible page.
	 */
	private void initMiniDot() {

		if (null != mThemePreviewPagerAdapter) {
			int childCount = mThemePreviewPagerAdapter.getCount();
			for (int i = 0; i < childCount; i++) {
				View dot = new View(this);
				dot.setBackgroundResource(R.drawable.selector_minidot);

				if (i == 0) {
					dot.setSelected(true);
				} else {
					dot.setSelected(false);
				}

				LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(DisplayHelper.PxFromDp(this, 4),
						DisplayHelper.PxFromDp(this, 4));
				mLayoutParams.rightMargin = DisplayHelper.PxFromDp(this, 4);
				mLayoutParams.leftMargin = DisplayHelper.PxFromDp(this, 4);
				mMinidotContainer.addView(dot, mLayoutParams);

			}

			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageSelected(int position) {
					setSelectMinidot(position);
				}
			});

		}
	}

	/**
	 * Clears every dot, then selects the one at position, which must be below the number of dots.
	 */
	public void setSelectMinidot(int position) {
		int count = mMinidotContainer.getChildCount();
		for (int i = 0; i < count; ++i) {
			mMinidotContainer.getChildAt(i).setSelected(false);
		}

		mMinidotContainer.getChildAt(position).setSelected(true);
	}

	/**
	 * Retry uses restartLoader, which replaces any finished or failed loader with id 1200 so a new
	 * request runs. The 1200 case in onCreateLoader reads the activity fields rather than this
	 * bundle.
	 */
	public void networkError() {
		mNetworkLayout = (LinearLayout) findViewById(R.id.network_error_layout);
		mNetworkBtn = (TextView) findViewById(R.id.network_error_retry_button);

		mNetworkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle b = new Bundle();
				b.putSerializable("THEME_ITEM", mThemeItem);
				b.putString("SERVER_TYPE", mThemeItem.serverType);

				getSupportLoaderManager().restartLoader(1200, b,
						WallPaperDetailActivity.this);

			}
		});

	}

	/**
	 * The loading image's background must be an AnimationDrawable, or the cast below throws. The
	 * frame animation runs until hideLoading stops it.
	 */
	public void loadingLayout() {

		fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

		lodingLayout = (LinearLayout) findViewById(R.id.loading_layout);

		loadingImage = (ImageView) findViewById(R.id.loading_image);

		loadingImage.setBackgroundResource(R.drawable.loading_animation);

		mAnimationDrawable = (AnimationDrawable) loadingImage.getBackground();
		mAnimationDrawable.start();

	}

	/**
	 * Fades the content in, hides both the error and loading views, and stops the frame animation.
	 */
	public void hideLoading() {
		mBaseLayout.startAnimation(fadeIn);
		mNetworkLayout.setVisibility(View.GONE);
		lodingLayout.setVisibility(View.GONE);
		mBaseLayout.setVisibility(View.VISIBLE);

		mAnimationDrawable.stop();

	}

	public void initMainImage(ThemeItem item) {
		try {

			if (null != item.vipTheme && item.vipTheme) {
				findViewById(R.id.vip_icon).setVisibility(View.VISIBLE);

			} else {
				findViewById(R.id.vip_icon).setVisibility(View.GONE);
			}

			// Only the file name is URL-encoded, with '+' turned into "%20" for spaces; the
			// directory part is kept as given. Without an image URL nothing is loaded. The progress
			// dialog is hidden when the load ends, with or without a bitmap.
			String encodeUrl = null == item.image1Url ? null : FilenameUtils.getFullPath(item.image1Url)
				+ URLEncoder.encode(FilenameUtils.getName(item.image1Url), "utf-8").replace("+", "%20");

			showProgressDialog();
			ImageManager3.getInstance(this).loadFullSizeImage(encodeUrl,
				new ImageManager3.OnloadImageCompleteListener() {

					@Override
					public void onLoadImageComplete(Bitmap bm) {
						hideProgressDialog();
						if (null != bm) {
							mMainImage.setImageBitmap(bm);
						}
					}

				});

			// The download count is formatted into a string resource and rendered as HTML.
			String s = String.format(getString(R.string.download_theme_desc), item.downloadCount);
			downLoadCount.setText(Html.fromHtml(s));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null profile leaves the profile views and their listeners untouched. A non-null profile
	 * loads its image only when the URL is longer than five characters; otherwise the launcher
	 * icon is shown.
	 */
	public void initProfile(final MakerProfile mp) {
		if (null != mp) {

			if (null != mp.imageUrl && mp.imageUrl.length() > 5) {

				ImageManager3.getInstance(this).displayImage(mp.imageUrl, profileImage);
			} else {
				profileImage.setImageResource(R.drawable.ic_launcher);
			}

			profileId.setText(mp.name);
			profileContent.setText(mp.introduce);
			profileHomePage.setText(mp.homepage);

		}

		View.OnClickListener onClickListener = null;
		if (null != mp) {

			onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the tag screen in TYPE 1 for this maker. An id is only sent when it is
					// non-null and non-negative; if both are missing the tap does nothing.
					if (null != mResultThemeItem
						&& (null != mResultThemeItem.makerId || null != mResultThemeItem.pts_user_idx)) {

						Intent intent = new Intent(WallPaperDetailActivity.this, TAGActivity.class);

						intent.putExtra("TYPE", 1);

						intent.putExtra("SERVER_TYPE", mServerType);
						if (null != mResultThemeItem.makerId && 0 <= mResultThemeItem.makerId) {
							intent.putExtra("MAKER_ID", mResultThemeItem.makerId);
						}
						if (null != mResultThemeItem.pts_user_idx && 0 <= mResultThemeItem.pts_user_idx) {
							intent.putExtra("PTS_USER_IDX", mResultThemeItem.pts_user_idx);
						}
						intent.putExtra("MAKER_NAME", mp.name);
						startActivity(intent);
					}
				}
			};
			profileImage.setOnClickListener(onClickListener);

			// homepage 우선 설정
			if (null != mp.homepage) {

				// An http-prefixed homepage is wrapped in an anchor tag, and LinkMovementMethod
				// makes it tappable. Other homepages are shown as plain text in the same blue.
				if (mp.homepage.startsWith("http")) {
					profileHomePage.setMovementMethod(LinkMovementMethod.getInstance());
					profileHomePage.setText(Html.fromHtml("<font color=\"#4299FF\">"
						+ "<a href=\"" + mp.homepage + "\">" + mp.homepage
						+ "</a>" + "</font>"));
					profileHomePage.setTextColor(Color.parseColor("#4299ff"));

				} else {
					profileHomePage.setText(mp.homepage);
					profileHomePage.setTextColor(Color.parseColor("#4299ff"));

				}
			} else {
				if (null != mResultThemeItem.whence) {
					if (mResultThemeItem.whence.startsWith("http")) {
						// Without a homepage an http whence is shown as the link; a non-http whence
						// clears the text.
						if (null != mResultThemeItem.whence) {
							profileHomePage.setMovementMethod(LinkMovementMethod.getInstance());
							profileHomePage.setText(Html.fromHtml("<font color=\"#4299FF\">"
								+ "<a href=\"" + mResultThemeItem.whence + "\">" + mResultThemeItem.whence
								+ "</a>" + "</font>"));
							profileHomePage.setTextColor(Color.parseColor("#4299ff"));

						}

					} else {
						profileHomePage.setText("");
						profileHomePage.setTextColor(Color.parseColor("#4299ff"));
					}
				}
			}
		}

	}

	/**
	 * A selected button sends loader 906, otherwise 905. Because onLoadFinished destroys each
	 * loader, the next initLoader with the same id creates a fresh request instead of redelivering
	 * the previous result.
	 */
	private void themeLike() {
		if (mJJIMButton.isSelected()) {
			onJJIMRequestLoader(906, mResultThemeItem, mServerType,
				AccountManager.getUserId(this));
		} else {
			onJJIMRequestLoader(905, mResultThemeItem, mServerType,
				AccountManager.getUserId(this));
		}

	}

	/**
	 * Only the button's selected state is applied here, mirroring like_ck from the latest detail
	 * info.
	 */
	public void initThemeLikeCount() {

		if (null != mThemeDetailInfo) {

			if (null != mThemeDetailInfo.like_count) {
				String like_count = String.format(getResources().getText(R.string.like_theme_count).toString(),
					mThemeDetailInfo.like_count);
			} else {
				String like_count = String.format(getResources().getText(R.string.like_theme_count).toString(), "0");
			}

			if (mThemeDetailInfo.like_ck) {
				mJJIMButton.setSelected(true);

			} else {
				mJJIMButton.setSelected(false);

			}

		}

	}

	/**
	 * Shows recommendations only when there are at least three items. A tap on an item opens a new
	 * instance of this screen for the item stored in the view's tag, with the same server type.
	 */
	private void initRecommandTheme(ThemeItem[] items) {
		if (null != items && items.length >= 3) {
			if (null != mResultThemeItem.recommandWallPaperTitle) {
				((TextView) findViewById(R.id.txt_recommand_title))
					.setText(mResultThemeItem.recommandWallPaperTitle);
			}
			findViewById(R.id.layout_recommand_section).setVisibility(View.VISIBLE);
			addRecommandWallPaperImage(findViewById(R.id.layout_recommand_section), items, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThemeItem themeItem = (ThemeItem) v.getTag();

					Intent intent = new Intent(WallPaperDetailActivity.this, WallPaperDetailActivity.class);
					intent.putExtra("THEME_ITEM", themeItem);
					intent.putExtra("SERVER_TYPE", mServerType);
					startActivity(intent);
				}
			});

		}
	}

	/**
	 * Recommendations are shown only for "bg". Tags are added when the name is non-null, non-empty
	 * and not a single space, and the tag container is hidden again when none qualify.
	 */
	public void recommendAndTAGTheme(ThemeItem[] recommendItem, ThemeTag[] tag) {

		if ("bg".equals(mServerType)) {
			initRecommandTheme(recommendItem);
		}

		//tag
		findViewById(R.id.layout_tag_container).setVisibility(View.VISIBLE);

		mTagLayout = (LinearLayout) findViewById(R.id.wallpaper_tag_layout);
		mTagLayout.removeAllViews();
		boolean bFindTag = false;
		for (final ThemeTag t : tag) {
			ThemeTagText themeTag = new ThemeTagText(this);
			themeTag.setTextTag(t.tag_name);
			themeTag.setTag(t);

			if (null != t.tag_name && t.tag_name.length() > 0 && t.tag_name.equals(" ") == false) {
				mTagLayout.addView(themeTag);

				// Opens the tag screen for this tag, stored in the view's tag, with the current
				// server type.
				themeTag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ThemeTag mTag = (ThemeTag) v.getTag();

						Intent intent = new Intent(WallPaperDetailActivity.this, TAGActivity.class);

						intent.putExtra("SERVER_TYPE", mServerType);
						intent.putExtra("THEME_TAG", mTag);
						startActivity(intent);
					}
				});
				bFindTag = true;

			}

		}

		if (!bFindTag) {
			findViewById(R.id.layout_tag_container).setVisibility(View.GONE);
		}

	}

	/**
	 * initLoader reuses an existing loader with the same id, so a recreated activity reattaches to
	 * the pending or delivered request rather than starting another.
	 */
	public void onRequestLoader(boolean isLoaded, int id, ThemeItem item, String serverType) {
		if (!isLoaded) {

			Bundle b = new Bundle();
			b.putSerializable("THEME_ITEM", item);
			b.putString("SERVER_TYPE", serverType);

			// Id 1200 loads the detail once; isLoaded true (already loaded) skips the request.
			getSupportLoaderManager().initLoader(id, b, this);
		}

	}

	/**
	 * The bundle carries the item, server type and user id that the 905 and 906 cases in
	 * onCreateLoader read back.
	 */
	public void onJJIMRequestLoader(int id, ThemeItem item, String serverType, String userIdx) {

		Bundle b = new Bundle();
		b.putSerializable("THEME_ITEM", item);
		b.putString("SERVER_TYPE", serverType);
		b.putString("USER_IDX", userIdx);

		getSupportLoaderManager().initLoader(id, b, this);
	}

	/**
	 * Case 1200 builds its loader from mThemeItem and mServerType and ignores the bundle. Any
	 * other unknown id returns null.
	 */
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle b) {

		CommonLoader loader = null;

		switch (id) {
		case 1200:
			loader = new CommonLoader(this, 1200, mThemeItem, mServerType);
			break;

		case 905:
			loader = new CommonLoader(this, 905,
				(ThemeItem) b.getSerializable("THEME_ITEM"), b.getString("SERVER_TYPE"),
				b.getString("USER_IDX"));
			break;

		case 906:
			loader = new CommonLoader(this, 906,
				(ThemeItem) b.getSerializable("THEME_ITEM"), b.getString("SERVER_TYPE"),
				b.getString("USER_IDX"));
			break;
		default:
			break;
		}

		return loader;

	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object object) {
		// A null result from any loader, including a like request, switches the screen to the
		// network error view.
		if(object == null){
			mNetworkLayout.setVisibility(View.VISIBLE);
			lodingLayout.setVisibility(View.GONE);
			mBaseLayout.setVisibility(View.GONE);
		}else{
			int loaderID = loader.getId();

			try {
				// The loader is destroyed on both managers, and any error is ignored. This lets a
				// later initLoader with the same id run a new request.
				getLoaderManager().destroyLoader(loader.getId());
				getSupportLoaderManager().destroyLoader(loader.getId());
			} catch (Exception e) {
			}

			switch (loaderID) {
			case 905:
			case 906: {

				String strResult = (String) object;
				// The reply "0" counts as success and flips the local like state. For example,
				// like_count "12" with like_ck false becomes "13" with like_ck true, while 906
				// from a liked state goes from "12" to "11". Only 905 shows the like toast.
				if (null != strResult && strResult.equals("0")) {
					if (loaderID == 905) {
						CustomToast.show(this, CustomToast.TYPE_LIKE);
					}
					int count = 0;
					if (null != mThemeDetailInfo.like_count) {
						count = Integer.valueOf(mThemeDetailInfo.like_count).intValue();
					}
					if (mThemeDetailInfo.like_ck) {
						mThemeDetailInfo.like_ck = false;
						count--;
					} else {
						mThemeDetailInfo.like_ck = true;
						count++;
					}
					mThemeDetailInfo.like_count = String.valueOf(count);
					initThemeLikeCount();
				}

				break;
			}

			// The result fields are stored before the init methods run, because initProfile,
			// initThemeSnsProfileAdapter and recommendAndTAGTheme read mResultThemeItem.
			// hideLoading comes last, so content appears fully filled.
			case 1200:
				Result.ThemeDetailInfo result = (Result.ThemeDetailInfo) object;
				mThemeDetailInfo = result;

				mThemeDetailMakeProfile = result.profile;
				mResultThemeItem = result.themeItem;

				if (null != mThemeDetailInfo) {
					if (null != mThemeDetailInfo.themeItem) {
						mThemeItem = mThemeDetailInfo.themeItem;
					}
				}
				initMainImage(result.themeItem);
				initProfile(result.profile);
				initThemeLikeCount();

				initThemeSnsProfileAdapter();

				recommendAndTAGTheme(result.recommandItem, result.tag);
				hideLoading();
				isDetail = true;
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<Object> arg0) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The download button goes through checkRatePopup, which goes straight to downloadTheme.
		case R.id.download_button: {
			checkRatePopup();
			break;
		}
		case R.id.like_button: {
			themeLike();

			break;
		}

		case R.id.shared_button:
			themeShare();
			break;
		// 미리보기
		case R.id.detaile_main_image:
			try {
				Intent i = new Intent(this, WallPaperDetailPreViewActivity.class);
				i.putExtra("ThemeItem", mThemeItem);

				i.putExtra("PROFILE", mThemeDetailMakeProfile);

				// The image URL is encoded the same way as in initMainImage. The stored bg image
				// list preference is cleared before the preview opens.
				String encodedUrl = FilenameUtils.getFullPath(mThemeItem.image1Url)
					+ URLEncoder.encode(FilenameUtils.getName(mThemeItem.image1Url), "utf-8").replace("+",
						"%20");
				i.putExtra("KEY_URL_IMAGE", encodedUrl);

				Pref.save(this, "pref_class_bg_imagelist", null);

				startActivityForResult(i, PREVIEW);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Builds the share text on a worker thread: a formatted title string, the preview URL built
	 * from the item's id and server type, then a blank line. On the UI thread it hands the text to
	 * ShareApps and shows the popup. Each event value there calls one ShareApps method and logs
	 * one Analytics event with its channel label, and unknown values do nothing.
	 */
	private void themeShare() {
		Analytics.send(getBaseContext(), "theme", Analytics.ID_ACTION_CLICK_SHARE_THEME_BTN);

		new Thread(new Runnable() {

			@Override
			public void run() {
				final StringBuilder sb = new StringBuilder();

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("serverType", mServerType);
				map.put("themeId", String.valueOf(mResultThemeItem.id));
				PTSSchemeParser.createLink("detail", map);

				try {
					final String previewUrl = String.format(ServerList.URL_THEME_PREVIEW, mResultThemeItem.id,
						mResultThemeItem.serverType);

					sb.append(getString(R.string.share_theme_detail_direct, mResultThemeItem.title));
					sb.append(previewUrl);
					sb.append("\r\n\r\n");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							FriendSharePopup friendsahrePopup = new FriendSharePopup();
							ShareApps.shareText(sb.toString(), ShareApps.SHARE_THEME);
							friendsahrePopup.showPopup(WallPaperDetailActivity.this,getString(R.string.friend_shared_theme), 0,
								new IEventListener() {

								@Override
								public void onIEvent(int value) {
									switch (value) {
									case 401:
										ShareApps.shareWechat(api, WallPaperDetailActivity.this, previewUrl, getString(R.string.app_name));
										Analytics.send(getBaseContext(), "WECHAT", Analytics.ID_ACTION_CLICK_SHARE_THEME);
										break;
									case 402:
										ShareApps.shareMoment(api, WallPaperDetailActivity.this, previewUrl, getString(R.string.app_name));
										Analytics.send(getBaseContext(), "MOMENT", Analytics.ID_ACTION_CLICK_SHARE_THEME);
										break;
									case 902:
										ShareApps.shareMessage(WallPaperDetailActivity.this);
										Analytics.send(getBaseContext(), "MESSAGE", Analytics.ID_ACTION_CLICK_SHARE_THEME);
										break;
									case 403:
										ShareApps.shareWeibo(WallPaperDetailActivity.this);
										Analytics.send(getBaseContext(), "WEIBO", Analytics.ID_ACTION_CLICK_SHARE_THEME);
										break;
									case 905:
										ShareApps.shareEtc(WallPaperDetailActivity.this);
										Analytics.send(getBaseContext(), "ETC", Analytics.ID_ACTION_CLICK_SHARE_THEME);
										break;
									case 906:
										ShareApps.copyClipboard(WallPaperDetailActivity.this);
										Analytics.send(getBaseContext(), "CLIPBOARD", Analytics.ID_ACTION_CLICK_SHARE_THEME);
										break;
									default:
										break;
									}

								}
							});
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	private void startDownloadProcess() {
	}

	private void checkRatePopup() {
		downloadTheme();
	}

	/**
	 * ktp and weibo_profile fetch and save image1Url. fb_cover and weibo_cover save the displayed
	 * header bitmap. pts_sticker opens the download popup. Every other type counts the download
	 * and opens the crop screen for a result.
	 */
	private void downloadTheme() {

		if ("ktp".equals(mServerType) || "weibo_profile".equals(mServerType)) {
			startDownloadKTP();

		} else if ("fb_cover".equals(mServerType) || "weibo_cover".equals(mServerType)) {
			startDownloadFacebookCover();
		} else if ("pts_sticker".equals(mServerType)) {
			startDownloadSticker();
		} else {
			FileDownloader.updateDownloadCount(this, mResultThemeItem);
			Intent i = new Intent(this, WallPaperCropActivity.class);
			i.putExtra("THEME_ITEM", mThemeItem);
			startActivityForResult(i, RESULT_WALLPAPER_CROP);
		}

	}

	/**
	 * Restoring does not fire a scroll event, so the header state is reapplied for the restored
	 * position.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		int scrollY = mScrollView.getCurrentScrollY();
		onScrollChanged(scrollY, false, false);
	}

	/**
	 * At or above the top the title bar is hidden. Below it, alpha = min(1, scrollY / header
	 * height): with a 1080 px header, scrollY 540 gives 0.5 and 2000 gives 1. The image moves at
	 * half speed by integer division, so scrollY 301 moves it 150 px.
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

		if (scrollY <= 0) {
			mTitleLayout.setVisibility(View.GONE);
		} else {
			mTitleLayout.setVisibility(View.VISIBLE);
			int baseColor = getResources().getColor(R.color.White);
			float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
			mTitleLayout.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
		}
		// Translate slide image
		ViewHelper.setTranslationY(mMainImage, scrollY / 2);

	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging, int firstVisiblePosition) {

	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	@Override
	public void onDiffYFromTopPosition(float diffyFromTopPosition) {

	}

	@Override
	public void onActionDown(int scrollPosition) {
	}

	@Override
	public void adjustScroll(int scrollHeight) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
		int pagePosition) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("tag", "onActivity Result " + requestCode + "   " + resultCode);
		// RESULT_OK is -1, so it never matches the 999 to 1002 cases below. A successful crop
		// triggers only the delayed share popup.
		if (resultCode == RESULT_OK && requestCode == RESULT_WALLPAPER_CROP) {
			mSharePopupHandler.sendEmptyMessageDelayed(0, 100);
		}
		// The switch is on resultCode, so these actions run whatever request code came back.
		// PREVIEW opens the crop screen without asking for a result.
		switch (resultCode) {
		case SAVE:
			savedImage();
			break;
		case PREVIEW: {
			Intent i = new Intent(this, WallPaperCropActivity.class);
			i.putExtra("THEME_ITEM", mThemeItem);
			startActivity(i);
			break;
		}
		case JJIM:
			themeLike();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The header drawable is read on a worker thread and must be a BitmapDrawable; any failure
	 * there is only printed. Saving happens on the UI thread: to external storage when it is
	 * mounted, otherwise to the app's internal files directory. A null file shows the failure
	 * toast and stops.
	 */
	public void savedImage() {
		Thread mSavedImageThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					BitmapDrawable bitmapDrawer = (BitmapDrawable) mMainImage.getDrawable();
					final Bitmap bm = bitmapDrawer.getBitmap();
					WallPaperDetailActivity.this.runOnUiThread(new Runnable() {

						@SuppressLint("NewApi")
						@Override
						public void run() {
							final File savedFile;

							if (isStorage()) {
								savedFile = saveBitmapASFile(bm);
							} else {
								savedFile = saveBitmapASNotFile(bm);
							}
							if (null == savedFile) {
								Toast.makeText(WallPaperDetailActivity.this, R.string.file_save_fail, Toast.LENGTH_SHORT).show();
								return;
							}

							SingleMediaScanner singleMediaScanner = new SingleMediaScanner(
								WallPaperDetailActivity.this, savedFile);

							// Scans the saved file with a broadcast in addition to
							// SingleMediaScanner.
							final Uri contentUri = Uri.fromFile(savedFile);
							final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								contentUri);
							sendBroadcast(mediaScanIntent);

							try {
								if (savedFile != null) {

									// Registers the file's parent directory in the MediaStore
									// files table with the MTP association (folder) format. Errors
									// here are ignored, and the success toast still shows.
									final Uri MediaUri = MediaStore.Files.getContentUri("external");
									final String parent = savedFile.getParent();

									if (parent != null) {
										final ContentValues values = new ContentValues();

										values.put(MediaStore.MediaColumns.DATA, parent);
										values.put("format", MtpConstants.FORMAT_ASSOCIATION);
										values.put(MediaStore.MediaColumns.DATE_MODIFIED,
											System.currentTimeMillis() / 1000);
										getContentResolver().insert(MediaUri, values);
									}
								}
							} catch (Exception e) {
							}
							Toast.makeText(WallPaperDetailActivity.this, R.string.saved_wallpaper, Toast.LENGTH_SHORT)
								.show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		mSavedImageThread.start();
	}

	/**
	 * Used when external storage is not mounted. It saves under the app's internal files
	 * directory, in a folder named after the package with "/wallpaper" appended.
	 */
	private File saveBitmapASNotFile(Bitmap b) {
		String sdDir = getFilesDir().toString();
		File savePath = new File(sdDir, getPackageName() + "/wallpaper");
		if (!savePath.exists()) {
			savePath.mkdirs();
		}

		return ImageManager3.getInstance(this).saveBitmapAsFile(b, savePath.getAbsolutePath());
	}

	/**
	 * First tries data/<package>/wallpaper on external storage. If that folder cannot be created,
	 * it tries a fixed folder at the storage root. If that also fails, the save is still attempted
	 * in the first path, and ImageManager3 decides the result.
	 */
	private File saveBitmapASFile(Bitmap b) {
		File sdDir = Environment.getExternalStorageDirectory();
		File savePath = new File(sdDir, "data/" + getPackageName() + "/wallpaper");
		if (!savePath.exists()) {
			savePath.mkdirs();
		}

		final File savedFile;

		if (savePath.exists()) {
			savedFile = ImageManager3.getInstance(this).saveBitmapAsFile(b, savePath.getAbsolutePath());
		} else {
			File newFilePath = new File(Environment.getExternalStorageDirectory() + "/douxinxin/wallpaper");

			if (!newFilePath.exists()) {
				newFilePath.mkdirs();
			}
			if (newFilePath.exists()) {
				savedFile = ImageManager3.getInstance(this).saveBitmapAsFile(b, newFilePath.getAbsolutePath());
			} else {
				savedFile = ImageManager3.getInstance(this).saveBitmapAsFile(b, savePath.getAbsolutePath());
			}
		}
		return savedFile;
	}

	/**
	 * Save bitmap as a timestamped PNG file in targetDir.
	 */

	public File saveBitmapAsFile(Bitmap bitmap, String targetDir) {
		File f = null;
		FileOutputStream fos = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
		// The file name comes from the current time in yyyyMMdd_HHmmss form with a .png extension.
		String fileName = sdf.format(new Date()) + ".png";

		File dir = new File(targetDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		f = new File(targetDir, fileName);
		// getAnotherFilenameIfExist always appends a number, even when the plain name is free, so
		// "<stamp>.png" is written as "<stamp>1.png" when that name is unused.
		f = getAnotherFilenameIfExist(f);

		try {
			f.createNewFile();

			fos = new FileOutputStream(f);

			// A null bitmap skips compression, so an empty file is created and returned. A failed
			// compression returns null instead.
			if (bitmap != null) {
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				fos.close();
			} catch (Exception e2) {
			}
		}

		return f;
	}

	/**
	 * Returns a numbered variant of src that does not exist yet; after 100 tries a
	 * random suffix is used without checking.
	 */
	public File getAnotherFilenameIfExist(File src) {
		String filename, ext, path, newName;
		File ret;

		for (int i = 1; i <= 100; i++) {
			filename = src.getAbsolutePath();

			// Appends the counter to the base name: for /dir/a.png with a1.png already present, i
			// = 2 returns /dir/a2.png.
			newName = FilenameUtils.getBaseName(filename) + i;
			ext = FilenameUtils.getExtension(filename);
			path = FilenameUtils.getFullPath(filename);

			ret = new File(path, newName + "." + ext);

			if (!ret.exists()) {
				return ret;
			}

		}
		filename = src.getAbsolutePath();
		// After all 100 numbered names exist, a suffix from 0 to 999 is appended.
		newName = FilenameUtils.getBaseName(filename) + (int) (Math.random() * 1000);
		ext = FilenameUtils.getExtension(filename);
		path = FilenameUtils.getFullPath(filename);

		ret = new File(path, newName + "." + ext);
		return ret;
	}

	/**
	 * Only MEDIA_MOUNTED counts as usable; a read-only mount is treated the same as no storage.
	 */
	private boolean isStorage() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			// to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}

	// KTP Download
	private void startDownloadKTP() {

		// The download count is sent before the image is fetched, so it is counted even when the
		// save later fails. Any exception on the worker thread ends the method silently.
		FileDownloader.updateDownloadCount(this, mResultThemeItem);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// The bitmap is fetched on a worker thread and saved on the UI thread. A missing
					// bitmap or a failed save ends in the file_save_fail toast.
					final Bitmap bm = ImageManager3.getInstance(getBaseContext()).getBitmap(
						mResultThemeItem.image1Url);

					WallPaperDetailActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							File savedFile = saveBitmapASFile(bm);
							if (null == savedFile) {
								Toast.makeText(WallPaperDetailActivity.this, R.string.file_save_fail, Toast.LENGTH_SHORT).show();
								return;
							}
							MediaScanner.scan(WallPaperDetailActivity.this, savedFile.getAbsolutePath(), null);
							Toast.makeText(WallPaperDetailActivity.this, R.string.save_success_message,
								Toast.LENGTH_SHORT).show();
							// The weekly share popup is offered only after a successful save on
							// this path.
							onAppShared();
						}
					});
				} catch (Exception e) {

				}

			}
		}).start();
	}

	private void startDownloadSticker() {
		// The count update is skipped when the detail result is missing. The popup downloads into
		// data/<package>/apk_download; on its event, the value string is passed to
		// ThemePath.unZipSticker, the sticker editor opens, and the bottom popup is hidden.
		if (null != mResultThemeItem) {
			FileDownloader.updateDownloadCount(this, mResultThemeItem);
		}

		DownloadPopup downloadPopup = new DownloadPopup();
		downloadPopup.showPopup(this, 0, mResultThemeItem, mServerType, "data/" + getPackageName()
			+ "/apk_download", false, false, false, false, getAdHeight(), new DownloadPopup.OnDownLoadPopupListener() {

			@Override
			public void onRequestVip() {}

			@Override
			public void onDownloadPopupEvent(int event, String value) {

				ThemePath.unZipSticker(mServerType, value);

				Intent intent = new Intent(WallPaperDetailActivity.this, StickerEditActivity.class);
				startActivity(intent);
				BottomPopup.hidePopup();

			}
		});

	}

	// Save Facebook cover Image
	private File saveFile;

	/**
	 * Reads and saves the header bitmap on a worker thread, keeping the file in the saveFile field
	 * for the UI-thread runnable. The download is counted only after a successful save. Any
	 * exception, such as a header drawable that is not a BitmapDrawable, shows the
	 * network_unstable toast and skips onAppShared.
	 */
	private void startDownloadFacebookCover() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					BitmapDrawable bitmapDrawer = (BitmapDrawable) mMainImage.getDrawable();
					Bitmap bm = bitmapDrawer.getBitmap();
					saveFile = saveBitmapASFile(bm);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (null != saveFile) {
								try {
									MediaScanner.scan(WallPaperDetailActivity.this, saveFile.getAbsolutePath(), null);

								} catch (Exception e) {
									e.printStackTrace();
								}

								if (null != mResultThemeItem) {
									FileDownloader.updateDownloadCount(WallPaperDetailActivity.this, mResultThemeItem);
								}
								Toast.makeText(WallPaperDetailActivity.this, R.string.file_save_success, Toast.LENGTH_SHORT)
									.show();

							} else {
								Toast.makeText(WallPaperDetailActivity.this, R.string.file_save_fail,
									Toast.LENGTH_SHORT).show();
							}
							// onAppShared runs whether or not the file was saved.

							onAppShared();
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(WallPaperDetailActivity.this, R.string.network_unstable, Toast.LENGTH_SHORT).show();
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}

	private boolean onAppShared() {
		// Shared Popup, shown at most once a week
		Analytics.send(getBaseContext(), "theme", Analytics.ID_ACTION_CLICK_SHARE_APP_BTN);

		// The share click is logged before the weekly check, so it is logged even when no popup
		// appears. Seven days is 604,800,000 ms. While the current time lies strictly between the
		// stored time and stored + 7 days, the method returns false. A first run (stored 0) or a
		// clock set before the stored time shows the popup.
		SharedPreferences pref = getSharedPreferences("pref_bgprovider", MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();

		long endTime = 0;
		long startTime = 0;
		startTime = pref.getLong("KEY_SHARED_APP_AT_TIME", 0);

		endTime = startTime + (60 * 1000 * 60 * 24 * 7); // 1 Week
		Calendar cal = Calendar.getInstance();
		long currentTime = cal.getTimeInMillis();

		boolean isShow = false;

		if (currentTime < endTime && startTime < currentTime) {
			return isShow;
		}

		// The new time is committed before the popup is shown. The next popup is then blocked for
		// seven days even if the user dismisses this one.
		prefEdit.putLong("KEY_SHARED_APP_AT_TIME", currentTime);
		prefEdit.commit();

		FriendSharePopup friendsahrePopup = new FriendSharePopup();
		ShareApps.shareText(getResources().getText(R.string.share_pts_desc_direct).toString(), ShareApps.SHARE_APP);

		// Each event value calls one ShareApps method and logs it with its channel label under the
		// share-app action. Unknown values do nothing.
		friendsahrePopup.showPopup(this, getString(R.string.friend_shared_theme), 0, new IEventListener() {

			@Override
			public void onIEvent(int value) {
				switch (value) {
				case 902:
					ShareApps.shareMessage(WallPaperDetailActivity.this);
					Analytics.send(getBaseContext(), "MESSAGE", Analytics.ID_ACTION_CLICK_SHARE_APP);
					break;
				case 401:
					ShareApps.shareWechat(api,WallPaperDetailActivity.this, null,null);
					Analytics.send(getBaseContext(), "WECHAT", Analytics.ID_ACTION_CLICK_SHARE_APP);
					break;
				case 402:
					ShareApps.shareMoment(api,WallPaperDetailActivity.this, null,null);
					Analytics.send(getBaseContext(), "MOMENT", Analytics.ID_ACTION_CLICK_SHARE_APP);
					break;
				case 403:
					ShareApps.shareWeibo(WallPaperDetailActivity.this);
					Analytics.send(getBaseContext(), "WEIBO", Analytics.ID_ACTION_CLICK_SHARE_APP);
					break;
				case 905:
					ShareApps.shareEtc(WallPaperDetailActivity.this);
					Analytics.send(getBaseContext(), "ETC", Analytics.ID_ACTION_CLICK_SHARE_APP);
					break;
				case 906:
					ShareApps.copyClipboard(WallPaperDetailActivity.this);
					Analytics.send(getBaseContext(), "CLIPBOARD", Analytics.ID_ACTION_CLICK_SHARE_APP);
					break;
				default:
					break;
				}

			}
		});

		isShow = true;

		return isShow;
	}

}
