/*
 * Shows the detail screen for one downloadable theme and runs its download, install and apply
 * flow. The theme item and server type arrive in the launching intent. Loader 1100 fetches the
 * detail result, and onLoadFinished fills the pager, profile, counters and tags before it reveals
 * the content. Loaders 905 and 906 toggle the like state. A download click passes through package
 * checks, popups that choose HD, custom, web or point-based downloads, and DownloadPopup;
 * onDownloadPopupEvent then unzips, copies or installs the file by server type. Finally it asks
 * the user to open the target app, or offers a share popup at most once per seven days.
 */
package com.zentarex.main.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarex.clock.ClockThemeSettingActivity;
import com.zentarex.main.BaseActivity;
import com.zentarex.main.R;
import com.zentarex.main.TitleBar;
import com.zentarex.main.adapter.ThemePreviewPagerAdapter;
import com.zentarex.main.interfaces.IEventListener;
import com.zentarex.main.loader.CommonLoader;
import com.zentarex.main.popup.BottomPopup;
import com.zentarex.main.popup.CustomPopup;
import com.zentarex.main.popup.DownloadPopup;
import com.zentarex.main.popup.FriendSharePopup;
import com.zentarex.main.popup.LauncherSelectorPopup;
import com.zentarex.main.popup.RequestPopup;
import com.zentarex.main.popup.ThemeApplyPopup;
import com.zentarex.main.scrollview.CustomHorizontalScrollView;
import com.zentarex.main.scrollview.ObservableScrollView;
import com.zentarex.main.scrollview.ObservableScrollViewCallbacks;
import com.zentarex.main.scrollview.ScrollState;
import com.zentarex.main.scrollview.ScrollUtils;
import com.zentarex.network.ServerList;
import com.zentarex.network.SessionHolder;
import com.zentarex.user.AccountManager;
import com.zentarex.util.Analytics;
import com.zentarex.util.BrowserUtil;
import com.zentarex.util.CommonRequired;
import com.zentarex.util.CustomToast;
import com.zentarex.util.DisplayHelper;
import com.zentarex.util.FileDownloader;
import com.zentarex.util.ImageManager3;
import com.zentarex.util.PTSSchemeParser;
import com.zentarex.util.Pref;
import com.zentarex.util.ShareApps;
import com.zentarex.util.ShortCutManager;
import com.zentarex.view.ThemeTagText;
import com.iconnect.packet.pts.MakerProfile;
import com.iconnect.packet.pts.Result;
import com.iconnect.packet.pts.ThemeItem;
import com.iconnect.packet.pts.ThemePath;
import com.iconnect.packet.pts.ThemeTag;
import com.iconnect.packet.pts.VipHelper;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class CommonDetailActivity extends BaseActivity implements ObservableScrollViewCallbacks,	OnClickListener, LoaderManager.LoaderCallbacks<Object>, DownloadPopup.OnDownLoadPopupListener {
	/**
	 * Prefix for the theme settings URI opened by askMoveToApplyTheme; the installed package name
	 * is appended to it.
	 */
	private static final String KAKAOTALK_SETTINGS_THEME_URI = "kakaotalk://settings/theme/";

	private Bundle mBundle;
	private Intent mIntent;
	private String mThemeTitle;

	//저장된 테마 데이터
	private ThemeItem mThemeItem;
	/**
	 * Last detail result from loader 1100. The like toggle in onLoadFinished edits its like_ck and
	 * like_count in place, then redraws through initThemeLikeCount.
	 */
	private Result.ThemeDetailInfo mThemeDetailInfo;

	// title bar
	private FrameLayout mTitleBarLayout;
	private TitleBar mTitleBar;
	private View mToolbarView;

	private String mServerType;
	private DisplayMetrics mDisplayMetrics;
	private Animation in;
	private ImageView loadingImage;
	private AnimationDrawable mAnimationDrawable;
	private LinearLayout lodingLayout;
	private LinearLayout mNetworkLayout;
	private FrameLayout mBaseLayout;
	private ObservableScrollView mScrollView;
	/**
	 * Starts as the parallax dimension resource, then initMainImage2 replaces it with the computed
	 * thumbnail height. onScrollChanged divides by it to get the title bar alpha.
	 */
	private int mParallaxImageHeight;
	private ImageView mBtnFullPackage;

	// thumbnail
	private CustomHorizontalScrollView mImageScrollView;
	private ViewPager mViewPager;
	private RelativeLayout mViewPagerLayout;
	private LinearLayout mMinidotContainer;
	private ThemePreviewPagerAdapter mThemePreviewPagerAdapter;
	/**
	 * Theme item from the detail result, set in onLoadFinished before initMainImage2 runs; the
	 * pager adapter, thumb clicks and profile icons read its serverType and flags.
	 */
	private ThemeItem mResultItem;
	/**
	 * Set by initMainImage2 to the same result item as mResultItem; the download, share,
	 * recommendation and package-check code all read this one.
	 */
	private ThemeItem mResultThemeItem;
	private LinearLayout layout_Image;

	//profile
	private TextView profileId;
	private TextView profileContent;
	private TextView profileHomePage;

	//icon
	private LinearLayout iconLayout;
	private ImageView iconVip;
	private ImageView iconHD;
	private ImageView iconKongal;
	private ImageView iconCustomTheme;

	// Button
	private ImageView mSharedButton;
	private ImageView mJJIMButton;

	// count
	private TextView downLoadCount;
	private ImageView imgKong;
	private TextView price;
	
	private ImageView profileImage;
	private TextView mNetworkBtn;

	// Tag
	private LinearLayout mTagLayout;

	// 弹框显示
	private static final int REQUEST_VIP_MESSAGE = 2;
	private int mShowPopupType = 0;

	// 主题装置
	private static final int REQUEST_INSTALL_THEME = 102;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: uninstall screen,
	 * package installer (102) and clock theme setting screen.
	 */
	private static final int REQUEST_UNINSTALL_THEME = 402;
	private static final int REQUEST_CLOCK_APPLY = 307;

	// downloaded theme package
	private PackageInfo mDownloadedThemePackageInfo;
	
	// icon
	private String iconFilePath=null;
	
	//temporary authorization
	private boolean mbPassUninstallPkgFromUser = false;
	
	//Icon download type selected in the download selector popup
	private int mIconDownloadType = 0;
	
	/**
	 * Callback handler; only what == 0 posts an empty runnable, and any other message is ignored
	 * because the callback returns false.
	 */
	private Handler moveHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
					}
				});
			}
			return false;
		}
	});

	/**
	 * Receives message 0 from onActivityResult after a confirmed uninstall; the callback returns
	 * false and does nothing else.
	 */
	private Handler mDownloadHander = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_detail_layout);
		
		// get meta information of receiving device
		mDisplayMetrics = getResources().getDisplayMetrics();

		// get data from previous activity
		if ((mIntent = getIntent()) != null) {
			// The extras carry the serialized theme item and an optional server type; when no
			// server type is passed, the item's own serverType is used instead.
			mThemeItem = (ThemeItem) mIntent.getExtras().getSerializable("THEME_ITEM");
			mServerType = mIntent.getExtras().getString("SERVER_TYPE");
			if(mServerType == null && mThemeItem != null){
				mServerType = mThemeItem .serverType;
			}
		}

		// 标题栏
		mTitleBar = new TitleBar(this);
		// The title comes from the intent's item, so mThemeItem must be non-null here.
		mTitleBar.setTitleName(mThemeItem.title);
		mTitleBar.hideLIne();
		mTitleBar.setTitleBarListener(new TitleBar.ITitleBarListener() {

			@Override
			public void onRightAction() {

			}

			@Override
			public void onLeftAction() {
				onBackPressed();
			}
		});

		mTitleBarLayout = (FrameLayout) findViewById(R.id.title_layout);
		mTitleBarLayout.addView(mTitleBar);

		//detail页面
		mImageScrollView = (CustomHorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPagerLayout = (RelativeLayout) findViewById(R.id.layout_thumb_desc);
		mMinidotContainer = (LinearLayout) findViewById(R.id.minidot_container);
		downLoadCount = (TextView)findViewById(R.id.detail_download_count);
		imgKong = (ImageView)findViewById(R.id.img_price);
		price = (TextView)findViewById(R.id.txt_price);
		
		mToolbarView = findViewById(R.id.title_layout);
		// The title area starts fully transparent (alpha 0); onScrollChanged later fades it in
		// against White as the page scrolls.
		mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0f, getResources().getColor(R.color.primary)));
		mScrollView = (ObservableScrollView) findViewById(R.id.detail_main_scroll1);
		mScrollView.setScrollViewCallbacks(this);

		mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);

		mBaseLayout = (FrameLayout) findViewById(R.id.detail_base_layout);
		// Content stays hidden until loader 1100 delivers; onLoadFinished fades it in.
		mBaseLayout.setVisibility(View.GONE);

		mBtnFullPackage = (ImageView)findViewById(R.id.btn_fullpakage);
		mBtnFullPackage.setVisibility(View.GONE);
		mBtnFullPackage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CommonDetailActivity.this,PackageDetailActivity.class);
				// intExtra1 of the result item is the id PackageDetailActivity receives; the
				// button only becomes visible in initMainImage2 when that value is non-null and
				// non-zero.
				i.putExtra("themeId", mResultThemeItem.intExtra1);
				startActivity(i);
			}
		});
		
		//安装
		findViewById(R.id.download_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Installing...
				if (notShow7Day()) {
					checkRatePopup();
				} else {
					CustomPopup.showPopup(CommonDetailActivity.this,
										104,
										"", "", getAdHeight(),
										new CustomPopup.OnCustomPopupListener() {
											@Override
											public void onConfirm(int requestCode) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														startThemeDownload();
													}
												});
											}

											@Override
											public void onCancel() {

											}
										});
				}
			}
		});

		mJJIMButton = (ImageView) findViewById(R.id.like_button);
		mJJIMButton.setOnClickListener(this);

		mSharedButton = (ImageView) findViewById(R.id.shared_button);
		mSharedButton.setOnClickListener(this);
		//手册

		findViewById(R.id.manual_icon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder link = new StringBuilder();
				link.append(ServerList.URL_MANUAL);
				link.append("=");
				// mServerType must be non-null here, because equals is called on it directly.
				if (mServerType.equals("themebot")) {
					link.append("kt30");
				} else {
					link.append(mServerType);
				}
				link.append("KR");

				// Only four server types open a tutorial page; for any other type the click only
				// sends the analytics event below.
				if ("qihu_launcher".equals(mServerType)) {
					BrowserUtil.openBrowser(getBaseContext(), ServerList.URL_TUTORIAL_QIHU_LAUNCHER);
				} else if ("hola_launcher".equals(mServerType)) {
					BrowserUtil.openBrowser(getBaseContext(), ServerList.URL_TUTORIAL_HOLA_LAUNCHER);
				} else if ("omiswipe".equals(mServerType)) {
					BrowserUtil.openBrowser(getBaseContext(), ServerList.URL_TUTORIAL_OMNISWIPE);
				} else if ("pts_clock".equals(mServerType)) {
					BrowserUtil.openBrowser(getBaseContext(), ServerList.URL_TUTORIAL_PTS_CLOCK);
				}
				Analytics.send(getBaseContext(), mServerType, Analytics.ID_ACTION_CLICK_MANUAL);
			}
		});

		//异常处理页面
		networkError();
		//Loading
		loadingLayout();

		//宿主广告
		showBottomAd((FrameLayout)findViewById(R.id.ad_container));
		// Runs checkAndShowMoveSlotPopup one second after creation, on the main thread.
		Handler hd = new Handler();
		hd.postDelayed(new Runnable() {
			public void run() {
				checkAndShowMoveSlotPopup();
			}
		}, 1000L);

		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	private void checkAndShowMoveSlotPopup() {
	}

	private void checkRatePopup() {
		startThemeDownload();
	}

	public void networkError() {
		mNetworkLayout = (LinearLayout) findViewById(R.id.network_error_layout);
		mNetworkBtn = (TextView) findViewById(R.id.network_error_retry_button);
		mNetworkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putSerializable("THEME_ITEM", mThemeItem);
				b.putString("SERVER_TYPE", mThemeItem.serverType);
				// restartLoader is used rather than initLoader so the retry discards any loader
				// still registered under 1100 and starts a fresh request with these arguments.
				getSupportLoaderManager().restartLoader(1100, b, CommonDetailActivity.this);
			}
		});
	}

	public void loadingLayout() {
		in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		lodingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		loadingImage.setBackgroundResource(R.drawable.loading_animation);
		mAnimationDrawable = (AnimationDrawable) loadingImage.getBackground();
		mAnimationDrawable.start();
		// Starts the detail request as soon as the spinner runs. networkError has to run first,
		// because onLoadFinished reads mNetworkLayout, lodingLayout and mAnimationDrawable, and
		// these two methods set them.
		onRequestLoader(1100, mThemeItem, mThemeItem.serverType);
	}

	@Override
	protected void onDestroy() {
		// Releases the adapter's images before the activity is torn down; initMainImage2 does the
		// same before it replaces the adapter.
		if (mThemePreviewPagerAdapter != null) {
			mThemePreviewPagerAdapter.recycle();
		}
		super.onDestroy();
	}

	//Detail page startup
	public void initMainImage2(ThemeItem item) {
		mResultThemeItem = item;
		// Fills the server type from the result only when neither the intent nor its item provided
		// one.
		if (mServerType == null) {
			mServerType = mResultThemeItem.serverType;
		}
		if(item != null && item.intExtra1 != null&& item.intExtra1 != 0){
			mBtnFullPackage.setVisibility(View.VISIBLE);
		}
		/**
		 * Theme banner layout
		 */
		ArrayList<String> imageList = new ArrayList<String>();
		// Builds the preview list from up to five image URLs, keeping their order and skipping
		// null slots; e.g. with only image1Url and image3Url set, the list holds two entries and
		// thumb position 1 opens image3Url.
		if (item.image1Url != null) {
			imageList.add(item.image1Url);
		}
		if (item.image2Url != null) {
			imageList.add(item.image2Url);
		}
		if (item.image3Url != null) {
			imageList.add(item.image3Url);
		}
		if (item.image4Url != null) {
			imageList.add(item.image4Url);
		}
		if (item.image5Url != null) {
			imageList.add(item.image5Url);
		}
		layout_Image = (LinearLayout) findViewById(R.id.common_image_layout);
		layout_Image.removeAllViews();
		layout_Image.setVisibility(View.GONE);

		// The preview height keeps a fixed ratio to the device width; e.g. a width of 720 px gives
		// 720 * 1192 / 1080 = 794 px with integer division. The horizontal scroller and the pager
		// layout get the same height.
		int height = DisplayHelper.getDeviceWidth(getBaseContext()) * 1192 / 1080;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		mImageScrollView.setLayoutParams(lp);
		mViewPagerLayout.setLayoutParams(lp);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		if (mThemePreviewPagerAdapter != null) {
			mThemePreviewPagerAdapter.recycle();
			mThemePreviewPagerAdapter = null;
		}
		  
		// mResultItem must already be set, which onLoadFinished does before calling this method;
		// otherwise reading serverType here throws.
		mThemePreviewPagerAdapter = new ThemePreviewPagerAdapter(this, imageList,mResultItem.serverType,item.stringExtra4);
		mThemePreviewPagerAdapter.setOnThumbClickListener(new ThemePreviewPagerAdapter.OnThumbClickListener() {
			@Override
			public void onThumbClicked(int position) {
				// Clock themes keep thumb taps inside the pager; every other type opens the
				// full-screen preview at the tapped position with the same URL array.
				if(!"pts_clock".equals(mResultItem.serverType)){
					Intent intent = new Intent(CommonDetailActivity.this, CommonDetailPreviewActivity.class);
					intent.putExtra("IMAGE_URL",imageList.toArray(new String[imageList.size()]));
					intent.putExtra("POSITION", position);
					intent.putExtra("THEME_ITEM", mResultThemeItem);
					startActivity(intent);
				}
			}
		});
		mViewPager.setAdapter(mThemePreviewPagerAdapter);
		// Clock previews use no page margin and a row of dots that track the page; other types
		// take the margin from the adapter.
		if("pts_clock".equals(mResultItem.serverType)){
			mViewPager.setPageMargin(0);
			initMiniDot();
		} else {
			mViewPager.setPageMargin(mThemePreviewPagerAdapter.getPagerMargin());
		}
		
		float thumbHeight = height;
		Log.d("tag", "사이즈 "+thumbHeight);

		ImageView anchorView = (ImageView) findViewById(R.id.detail_main_anchor);
		RelativeLayout.LayoutParams anchorViewLp = (RelativeLayout.LayoutParams) anchorView .getLayoutParams();
		anchorViewLp.height = (int)(thumbHeight);
		anchorView.setLayoutParams(anchorViewLp);
		addRecycleView(anchorView);

		// The parallax height is set to the preview height, so the title bar reaches full opacity
		// once the scroll distance equals the preview height.
		mParallaxImageHeight = (int) (thumbHeight);
		ImageManager3.getInstance(this).displayViewPagerBackGround(mViewPagerLayout, item.stringExtra4);
	}

	private void initMiniDot() {
		if (mThemePreviewPagerAdapter != null) {
			// Adds one 4 dp dot with 4 dp side margins per adapter page; the dots are appended to
			// the container without removing earlier ones.
			int count = mThemePreviewPagerAdapter.getCount();

			for (int i = 0; i < count; i++) {
				View dot = new View(this);
				dot.setBackgroundResource(R.drawable.selector_minidot);
				// Only the first dot starts selected, which matches the pager's initial page 0.
				dot.setSelected(i == 0);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						DisplayHelper.PxFromDp(this, 4),
						DisplayHelper.PxFromDp(this, 4)
				);
				lp.rightMargin = DisplayHelper.PxFromDp(this, 4);
				lp.leftMargin = DisplayHelper.PxFromDp(this, 4);
				mMinidotContainer.addView(dot, lp);
			}

			// A selected page index maps one-to-one to the dot at that index in the container.
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					setSelectMinidot(position);
				}
			});
		}
	}

	public void setSelectMinidot(int position) {
		// Clears every dot, then selects only the one at position. The position must be below the
		// child count, otherwise getChildAt returns null and the call throws.
		int count = mMinidotContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			mMinidotContainer.getChildAt(i).setSelected(false);
		}
		mMinidotContainer.getChildAt(position).setSelected(true);
	}

	public void initProfileInfo(MakerProfile mp) {
		profileImage = (ImageView) findViewById(R.id.profile_photo_image);
		profileId = (TextView) findViewById(R.id.profile_id_text);
		profileContent = (TextView) findViewById(R.id.profile_content_text);
		profileHomePage = (TextView) findViewById(R.id.profile_homepage_text);
		profileContent.setSelected(true);
		profileHomePage.setSelected(true);

		//icon
		iconLayout = (LinearLayout) findViewById(R.id.icon_layout);
		iconLayout.bringToFront();
		iconVip = (ImageView) findViewById(R.id.vip_icon);
		iconHD = (ImageView) findViewById(R.id.hd_icon);
		iconKongal = (ImageView) findViewById(R.id.kongal_icon);

		//Custom Theme Icon
		iconCustomTheme = (ImageView) findViewById(R.id.custom_theme_icon);
		iconCustomTheme.setVisibility(View.GONE);
		iconCustomTheme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startCustomThemeDownload();
			}
		});

		OnClickListener profileImgClick = new OnClickListener() { 
			@Override
			public void onClick(View v) {
				// The maker screen only opens when the item has a maker id or a user index; each
				// id is passed only when it is non-null and not negative.
				if (mResultItem != null && (mResultItem.makerId != null || mResultItem.pts_user_idx != null)) {
					Intent intent = new Intent(CommonDetailActivity.this, TAGActivity.class);
					intent.putExtra("TYPE", 1);
					intent.putExtra("SERVER_TYPE", mServerType);
					// Both ids can be passed together; the maker name comes from the profile
					// captured by this listener.
					if (mResultItem.makerId != null && mResultItem.makerId >= 0) {
						intent.putExtra("MAKER_ID", mResultItem.makerId);	
					}
					if (mResultItem.pts_user_idx != null && mResultItem.pts_user_idx >= 0) {
						intent.putExtra("PTS_USER_IDX", mResultItem.pts_user_idx);	
					}
					intent.putExtra("MAKER_NAME", mp.name);
					startActivity(intent);
				}
			}
		};

		// A null profile gets the fixed default name, introduction and homepage link shown in the
		// else branch instead of the server profile.
		if (null != mp) {
			profileImage.setOnClickListener(profileImgClick);
			//Profile information
			if (mp.imageUrl != null && mp.imageUrl.length() > 5) {
				ImageManager3.getInstance(this).displayImage(mp.imageUrl, profileImage);
			} else {
				profileImage.setImageResource(R.drawable.ic_launcher);
			}
			profileId.setText(mp.name);
			profileContent.setText(mp.introduce);
			profileHomePage.setText(mp.homepage);
			mThemeTitle = mp.name;
			//点
			if (mResultItem.point != null && mResultItem.point != 0) {
				iconKongal.setVisibility(View.VISIBLE);
			}
			if (mResultItem.vipTheme != null) {
				if (mResultItem.vipTheme) {
					iconVip.setVisibility(View.VISIBLE);
				}
			}
			if (mResultItem.exitHDTheme != null) {
				if (mResultItem.exitHDTheme) {
					iconHD.setVisibility(View.VISIBLE);
				}
			}
			// The homepage is shown as a tappable link only when it starts with "http"; it is
			// HTML-escaped before it goes into the anchor, so characters such as quotes or angle
			// brackets cannot break the markup. With no homepage, the item's whence URL is used
			// the same way, and a non-http whence clears the text.
			if (mp.homepage != null) {
				if (mp.homepage.startsWith("http") == true) {
					profileHomePage.setMovementMethod(LinkMovementMethod.getInstance());
					String homepage = TextUtils.htmlEncode(mp.homepage);
					profileHomePage.setText(Html.fromHtml("<font color=\"#4299FF\"><a href=\"" + homepage + "\">" + homepage + "</a></font>"));
				} else {
					profileHomePage.setText(mp.homepage);
				}
			} else if (mResultItem.whence != null) {
				if (mResultItem.whence.startsWith("http") == true) {
					if (mResultItem.whence != null) {
						profileHomePage.setMovementMethod(LinkMovementMethod.getInstance());
						String homepage = TextUtils.htmlEncode(mResultItem.whence);
						profileHomePage.setText(Html.fromHtml("<font color=\"#4299FF\"><a href=\"" + homepage + "\">" + homepage + "</a></font>"));
					}
				} else {
					profileHomePage.setText("");
				}
			}
		} else {
			// Shown when the detail result has no profile at all.
			profileId.setText("데코하우스");
			profileContent.setText("감성 꾸미기 데코하우스 많이 사랑해주세요 ♥");
			profileHomePage.setMovementMethod(LinkMovementMethod.getInstance());
			profileHomePage.setText(Html.fromHtml("<font color=\"#4299FF\"><a href=\"http://decohouse.example\">http://decohouse.example</a></font>"));
		}



	}

	private void themeLike() {
		// The like button's selected state picks the loader: 905 when not yet liked, 906 when
		// already liked. The bundle carries the result item, the server type and the current user
		// id.
		onJJIMRequestLoader(mJJIMButton.isSelected() ? 906 : 905, mResultThemeItem, mServerType, AccountManager.getUserId(this));
	}

	public void initThemeLikeCount() {
		// Does nothing until loader 1100 has stored a detail result.
		if (null != mThemeDetailInfo) {
			if (mThemeDetailInfo.like_count != null) {
				String.format(getResources().getText(R.string.like_theme_count).toString(), mThemeDetailInfo.like_count);
			} else {
				String.format(getResources().getText(R.string.like_theme_count).toString(), 0);
			}

			// The download count is put into an HTML string resource and rendered through
			// Html.fromHtml; themeItem is read here before the null check below.
			String str = String.format(getString(R.string.download_theme_desc),mThemeDetailInfo.themeItem.downloadCount);
			downLoadCount.setText(Html.fromHtml(str));
			// The price row only appears for a positive point value; a null item, null point or
			// zero hides both the icon and the text.
			if (null != mThemeDetailInfo.themeItem && null != mThemeDetailInfo.themeItem.point) {
				if (mThemeDetailInfo.themeItem.point > 0) {
					imgKong.setVisibility(View.VISIBLE);
					price.setVisibility(View.VISIBLE);
					price.setText(String.valueOf(mThemeDetailInfo.themeItem.point));
				} else {
					imgKong.setVisibility(View.GONE);
					price.setVisibility(View.GONE);
				}
			} else {
				imgKong.setVisibility(View.GONE);
				price.setVisibility(View.GONE);
			}
			// like_ck drives the button's selected state, and themeLike uses that state to choose
			// loader 905 or 906.
			if (mThemeDetailInfo.like_ck) {
				mJJIMButton.setSelected(true);
			} else {
				mJJIMButton.setSelected(false);
			}
		}
	}

	private void initRecommandWallThemeItems() {
		if (mResultThemeItem.recommandWallPaperTitle != null) {
			((TextView)findViewById(R.id.txt_recommand_title)).setText(mResultThemeItem.recommandWallPaperTitle);
		}
		// Each of the three recommended wallpaper slots counts only when its image URL is longer
		// than five characters; its link field is parsed as the numeric wallpaper id.
		ArrayList<ThemeItem> arrayList = new ArrayList<ThemeItem>();
		if (mResultThemeItem.recommandWallPaperImgUrl1 != null
				&& mResultThemeItem.recommandWallPaperImgUrl1.length() > 5) {
			ThemeItem item = new ThemeItem();
			// Integer.valueOf throws NumberFormatException when the link is not a number; nothing
			// in this method catches it.
			item.id = Integer.valueOf(mResultThemeItem.recommandWallPaperLinkUrl1);
			item.serverType = "bg";
			item.thumbUrl = mResultThemeItem.recommandWallPaperImgUrl1;
			arrayList.add(item);
		}
		if (mResultThemeItem.recommandWallPaperImgUrl2 != null
				&& mResultThemeItem.recommandWallPaperImgUrl2.length() > 5) {
			ThemeItem item = new ThemeItem();
			item.id = Integer.valueOf(mResultThemeItem.recommandWallPaperLinkUrl2);
			item.serverType = "bg";
			item.thumbUrl = mResultThemeItem.recommandWallPaperImgUrl2;
			arrayList.add(item);
		}
		if (mResultThemeItem.recommandWallPaperImgUrl3 != null
				&& mResultThemeItem.recommandWallPaperImgUrl3.length() > 5) {
			ThemeItem item = new ThemeItem();
			item.id = Integer.valueOf(mResultThemeItem.recommandWallPaperLinkUrl3);
			item.serverType = "bg";
			item.thumbUrl = mResultThemeItem.recommandWallPaperImgUrl3;
			arrayList.add(item);
		}
		ThemeItem[] themeItems = arrayList.toArray(new ThemeItem[arrayList .size()]);

		// The section is shown only for two or more wallpapers; a single recommendation hides it,
		// just like none.
		if (themeItems != null && themeItems.length > 1) {
			findViewById(R.id.layout_recommand_section).setVisibility(View.VISIBLE);
			addRecommandWallPaperImage(
					findViewById(R.id.layout_recommand_section),
					themeItems,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							ThemeItem item = (ThemeItem) v.getTag();
							Intent intent = new Intent( CommonDetailActivity.this, WallPaperDetailActivity.class);
							intent.putExtra("THEME_ITEM", item);
							intent.putExtra("SERVER_TYPE","bg");
							startActivity(intent);
						}
					}
			);
		} else {
			findViewById(R.id.layout_recommand_section).setVisibility(View.GONE);
		}
	}

	private void initRecommandWidgetThemes(){

		// The widget block needs an image URL of at least five characters; the section is made
		// visible only when a title also exists, but the image is sized and loaded either way.
		if (mResultThemeItem.recommandWidgetImgUrl != null && mResultThemeItem.recommandWidgetImgUrl.length()>=5) {
			if (mResultThemeItem.recommandWidgetTitle != null) {
				findViewById(R.id.layout_recommand_widget_section).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.txt_recommand_widget_title)).setText(mResultThemeItem.recommandWidgetTitle);
			}
			ImageView iv = (ImageView)findViewById(R.id.img_recommand_widget);
			// The image width is the device width minus 24.66 dp of padding, and the height
			// follows a 633/1024 ratio; e.g. a 1000 px width gives 618 px.
			int iv_w = DisplayHelper.getDeviceWidth(getBaseContext()) - DisplayHelper.PxFromDp(getBaseContext(),24.66f);
			int iv_h = iv_w * 633/1024;

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
			lp.width = iv_w;
			lp.height = iv_h;
			iv.setLayoutParams(lp);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("hola_launcher".equals(mServerType)|| "qihu_launcher".equals(mServerType)) {
						// Integer.valueOf on the link sits inside the try, so a non-numeric link
						// falls into the catch: the link is tried as an app scheme first, and
						// opened in the browser only if the parser does not handle it.
						try {
							ThemeItem item = new ThemeItem();
							item.id = Integer.valueOf(mResultThemeItem.recommandWidgetLinkUrl1);
							item.serverType = "omiswipe";
							Intent intent = new Intent(CommonDetailActivity.this, CommonDetailActivity.class);
							intent.putExtra("THEME_ITEM", item);
							intent.putExtra("SERVER_TYPE", "omiswipe");
							startActivity(intent);
						} catch (Exception e) {
							if (!PTSSchemeParser.parseAndRunFromActivity(CommonDetailActivity.this,Uri.parse(mResultThemeItem.recommandWidgetLinkUrl1))) {
								BrowserUtil.openBrowser(CommonDetailActivity.this,mResultThemeItem.recommandWidgetLinkUrl1);
							}
						}
					} else if ("omiswipe".equals(mServerType)) {
						// From the swipe type the user picks one of two launchers. Button 1 reads
						// link 2, button 2 reads link 1, and any other button value leaves the
						// item id unset and the server type null.
						final ThemeItem item = new ThemeItem();
						LauncherSelectorPopup.showPopup(CommonDetailActivity.this, new LauncherSelectorPopup.OnButtonClickListener() {
							@Override
							public void onPopupButtonClicked(int buttonType) {
								try {
									String serverType = null;
									if (buttonType == 1) {
										item.id = Integer.valueOf(mResultThemeItem.recommandWidgetLinkUrl2);
										item.serverType = "hola_launcher";
										serverType = "hola_launcher";
									} else if (buttonType == 2) {
										item.id = Integer.valueOf(mResultThemeItem.recommandWidgetLinkUrl1);
										item.serverType = "qihu_launcher";
										serverType = "qihu_launcher";
									}
									Intent intent = new Intent(CommonDetailActivity.this, CommonDetailActivity.class);
									intent.putExtra("THEME_ITEM", item);
									intent.putExtra("SERVER_TYPE", serverType);
									startActivity(intent);
								} catch (Exception e1) {
									// The fallback uses the same button-to-link mapping as the try
									// block above.
									String link = buttonType == 1 ? mResultThemeItem.recommandWidgetLinkUrl2 : mResultThemeItem.recommandWidgetLinkUrl1;
									if (!PTSSchemeParser.parseAndRunFromActivity(CommonDetailActivity.this,Uri.parse(link))) {
										BrowserUtil.openBrowser(CommonDetailActivity.this,link);
									}
								}
							}
						});
					}
				}
			});
			ImageManager3.getInstance(getBaseContext()).displayImage(mResultThemeItem.recommandWidgetImgUrl, iv);
		} else {
			findViewById(R.id.layout_recommand_widget_section).setVisibility(View.GONE);
		}	
	}

	public void recommendAndTAGTheme(ThemeItem[] recommendItem, ThemeTag[] tag) {

		// Wallpaper recommendations apply only to the clock type and the two launcher types;
		// widget recommendations apply to the two launchers and the swipe type.
		if("pts_clock".equals(mServerType)||"hola_launcher".equals(mServerType)||"qihu_launcher".equals(mServerType)) {
			initRecommandWallThemeItems();	
		}
		if("hola_launcher".equals(mServerType)||"qihu_launcher".equals(mServerType)||"omiswipe".equals(mServerType)) {
			initRecommandWidgetThemes();
		}

		mTagLayout = (LinearLayout) findViewById(R.id.wallpaper_tag_layout);
		// Tags are rebuilt from scratch each time; a tag with a null, empty or single-space name
		// is created but never added, so it cannot be clicked.
		mTagLayout.removeAllViews();
		ThemeTagText themeTag;
		boolean bFindTag = false;
		for (ThemeTag t : tag) {
			themeTag  = new ThemeTagText(this);
			themeTag.setTextTag(t.tag_name);
			themeTag.setTag(t);
			// Each added tag keeps its ThemeTag in the view tag, so the shared listener can read
			// which tag was tapped.
			if(t.tag_name != null&&t.tag_name.length()>0&&!t.tag_name.equals(" ")){
				mTagLayout.addView(themeTag);
				themeTag.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ThemeTag mTag = (ThemeTag) v.getTag();
						Intent intent = new Intent(CommonDetailActivity.this, TAGActivity.class);
						intent.putExtra("TYPE", 0);
						intent.putExtra("SERVER_TYPE", mServerType);
						intent.putExtra("THEME_TAG", mTag);
						startActivity(intent);
					}
				});
				bFindTag = true;
			}
		}
		// The whole tag container is hidden when no tag passed the name check, including when the
		// array is empty.
		if(!bFindTag){
			findViewById(R.id.layout_tag_container).setVisibility(View.GONE);
		}
	}

	public void onRequestLoader(int loaderID, ThemeItem themeItem, String serverType) {
		Bundle b = new Bundle();
		b.putSerializable("THEME_ITEM", themeItem);
		b.putString("SERVER_TYPE", serverType);
		// initLoader reuses an existing loader with the same id and ignores the new bundle.
		// onLoadFinished destroys each finished loader, so the next request with this id builds a
		// new CommonLoader.
		getSupportLoaderManager().initLoader(loaderID, b, this);
	}

	public void onJJIMRequestLoader(int loaderID, ThemeItem themeItem, String serverType, String userIdx) {
		Bundle b = new Bundle();
		b.putSerializable("THEME_ITEM", themeItem);
		b.putString("SERVER_TYPE", serverType);
		b.putString("USER_IDX", userIdx);
		// Same reuse rule as onRequestLoader; the like request also needs the user id, which goes
		// in under USER_IDX.
		getSupportLoaderManager().initLoader(loaderID, b, this);
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle b) {
		CommonLoader loader = null;
		// An id other than 1100, 905 or 906 returns null. Loader 1100 uses the item from the
		// intent field and ignores the bundle's item; only its server type comes from the bundle.
		switch (id) {
			case 1100:
				loader = new CommonLoader(this, 1100, mThemeItem, b.getString("SERVER_TYPE"));
				break;
			case 905:
				loader = new CommonLoader(this, 905, (ThemeItem) b.getSerializable("THEME_ITEM"), b.getString("SERVER_TYPE"), b.getString("USER_IDX"));
				break;
			case 906:
				loader = new CommonLoader(this, 906, (ThemeItem) b.getSerializable("THEME_ITEM"), b.getString("SERVER_TYPE"), b.getString("USER_IDX"));
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object object) {
		//Resource loading failed, show the network error page
		if (null == object) {
			// A null result from any loader, including the like loaders, swaps the page for the
			// network error layout, whose retry button restarts loader 1100.
			mNetworkLayout.setVisibility(View.VISIBLE);
			lodingLayout.setVisibility(View.GONE);
			mBaseLayout.setVisibility(View.GONE);
		} else {
			try {
				// Destroying the finished loader lets the same id run again later, since
				// initLoader would otherwise hand back this one with its old result. Any exception
				// from the destroy call is swallowed.
				getSupportLoaderManager().destroyLoader(loader.getId());
			}catch (Exception e) {
			}
			int loaderID = loader.getId();
			switch (loaderID) {
				case 1100:
					Result.ThemeDetailInfo result = (Result.ThemeDetailInfo) object;
					// The order matters: mResultItem is set before initMainImage2, which reads its
					// serverType; initMainImage2 sets mResultThemeItem; initProfileInfo finds the
					// custom theme icon before initCustomThemeUI toggles it.
					mThemeDetailInfo = result;
					mResultItem = result.themeItem;
					initMainImage2(result.themeItem);
					initProfileInfo(result.profile);
					initThemeLikeCount();
					initCustomThemeUI();

					recommendAndTAGTheme(result.recommandItem, result.tag);

					mBaseLayout.startAnimation(in);
					mNetworkLayout.setVisibility(View.GONE);
					lodingLayout.setVisibility(View.GONE);
					mBaseLayout.setVisibility(View.VISIBLE);
					mAnimationDrawable.stop();

					break;
				case 905:
				case 906:
				
					// The like loaders return a string, and "0" means the change was accepted. Any
					// other value leaves the stored state and the button unchanged.
					String strResult = (String)object;
					if (strResult != null) {
						if(strResult .equals("0")){//喜欢修改成功的话，切换喜欢状态和数量
							// The toast shows only when a like was added (loader 905), not when it
							// was removed.
							if(loaderID == 905){
								CustomToast.show(this,CustomToast.TYPE_LIKE);
							}
							// like_count is parsed and moved by one against the old like_ck, then
							// the flag flips; e.g. count "3" with like_ck true becomes "2" with
							// like_ck false.
							int count =Integer.valueOf(mThemeDetailInfo.like_count);
							if (mThemeDetailInfo.like_ck) {
								mThemeDetailInfo.like_ck = false;
								count--;
							}else {
								mThemeDetailInfo.like_ck = true;
								count++;
							}
							mThemeDetailInfo.like_count = String.valueOf(count);
							initThemeLikeCount();
						}
					}
					break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.like_button:
				themeLike();
				break;
			case R.id.shared_button:
				themeShare();
				break;
			default:
				break;
		}
	}

	private void initCustomThemeUI() {
		// The custom theme icon is shown only when the result item offers a custom theme and the
		// server type is "kt30"; every other case hides it.
		if (mResultThemeItem.exitCustomTheme == true) {
			if ("kt30".equals(mServerType)) {
				iconCustomTheme.setVisibility(View.VISIBLE);
			} else {
				iconCustomTheme.setVisibility(View.GONE);
			}
		} else {
			iconCustomTheme.setVisibility(View.GONE);
		}
	}

	// 分享
	private void themeShare() {
		Analytics.send(getBaseContext(),"theme", Analytics.ID_ACTION_CLICK_SHARE_THEME_BTN);
		// The share text is built on a worker thread; only the popup work goes back to the UI
		// thread through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("serverType", mServerType);
				params.put("themeId", String.valueOf(mResultThemeItem.id));
				PTSSchemeParser.createLink("detail", params);

				try {
					// The preview URL is filled from the theme id and server type in that order;
					// the share text is the formatted title line, then this URL and two CRLF line
					// breaks.
					final String previewUrl = String.format(ServerList.URL_THEME_PREVIEW,
							mResultThemeItem.id,
							mResultThemeItem.serverType);

					sb.append(getString(R.string.share_theme_detail_direct, mResultThemeItem.title));
					sb.append(previewUrl);
					sb.append("\r\n");
					sb.append("\r\n");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FriendSharePopup popup = new FriendSharePopup();
							// The composed text is handed to ShareApps before the popup opens, so
							// the share targets below can use it.
							ShareApps.shareText(sb.toString(),ShareApps.SHARE_THEME);
							popup.showPopup(CommonDetailActivity.this,getString(R.string.friend_shared_theme), 0, new IEventListener() {
								@Override
								public void onIEvent(int n) {
									// Each share-target code from the popup calls its matching
									// ShareApps method and sends an analytics event under its own
									// label; other codes do nothing.
									switch (n) {
										case 401:
											ShareApps.shareWechat(api,CommonDetailActivity.this,previewUrl, mResultThemeItem.title);
											Analytics.send(getBaseContext(),"WECHAT",Analytics.ID_ACTION_CLICK_SHARE_THEME);
											break;
										case 402:
											ShareApps.shareMoment(api,CommonDetailActivity.this,previewUrl, mResultThemeItem.title);
											Analytics.send(getBaseContext(),"MOMENT",Analytics.ID_ACTION_CLICK_SHARE_THEME);
											break;
										case 403:
											ShareApps.shareWeibo(CommonDetailActivity.this);
											Analytics.send(getBaseContext(),"WEIBO",Analytics.ID_ACTION_CLICK_SHARE_THEME);
											break;
										case 906:
											ShareApps.copyClipboard(CommonDetailActivity.this);
											Analytics.send(getBaseContext(),"CLIPBOARD",Analytics.ID_ACTION_CLICK_SHARE_THEME);
											break;
										case 902:
											ShareApps.shareMessage(CommonDetailActivity.this);
											Analytics.send(getBaseContext(),"MESSAGE", Analytics.ID_ACTION_CLICK_SHARE_THEME);
											break;
										case 905:
											ShareApps.shareEtc(CommonDetailActivity.this);
											Analytics.send(getBaseContext(),"ETC", Analytics.ID_ACTION_CLICK_SHARE_THEME);
											break;
									}
								}
							});
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reapplies the title bar and parallax state for the restored scroll position, since no
		// scroll callback fires for it.
		onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// At the top the title bar is hidden; from 150 px down it shows and its alpha grows with
		// the scroll. Between 1 and 149 px its visibility and color stay as they were.
		if (scrollY <= 0) {
			mTitleBarLayout.setVisibility(View.GONE);
		} else if (scrollY >= 150) {
			mTitleBarLayout.setVisibility(View.VISIBLE);
			int baseColor = getResources().getColor(R.color.White);
			// Alpha is the scroll distance over the preview height, capped at 1; e.g. scrollY 397
			// with a height of 794 gives 0.5.
			float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
			mTitleBarLayout.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
		}

		// The preview moves at half the scroll speed with integer division; e.g. scrollY 301 gives
		// a translation of 150 px.
		ViewHelper.setTranslationY(mImageScrollView, scrollY / 2);
		ViewHelper.setTranslationY(mViewPagerLayout, scrollY / 2);
	}


	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging , int y) {
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	@Override
	public void onDiffYFromTopPosition(float diffY) {
	}

	@Override
	public void onActionDown(int scrollPosition) {
	}

	@Override
	public void adjustScroll(int scrollHeight) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
	}

	private void startThemeDownload() {
		// The download starts only after the required-package check and the uninstall check both
		// pass; a failed check has already shown its own popup.
		if (checkRelatedPkgBeforeDownload() == true) {

			// Coupon themes never download from this screen; the user gets a VIP coupon message
			// with popup type 100.
			if ("coupon_theme".equals(mResultThemeItem.serverType)){
				showPopupCheck(null, null, 100, getString(R.string.be_vip_coupon)); 
			} else {
				CustomPopup.OnCustomPopupListener listener = new CustomPopup.OnCustomPopupListener() {
					@Override
					public void onConfirm(int requestCode) {
						// The popup's request codes mean: 1 starts an HD download, 2 the custom
						// theme download, 3 a normal download; other codes do nothing.
						if (requestCode == 1) {
							startDownloadProcess(true);
						} else if (requestCode == 2) {
							startCustomThemeDownload();
						} else if (requestCode == 3) {
							startDownloadProcess(false);
						}
					}

					@Override
					public void onCancel() {

					}
				};
				// The popup type depends on what the item offers: 141 for HD plus custom, 140 for
				// HD only, 142 for custom only. With neither, the normal download starts without a
				// popup.
				if (mResultThemeItem.exitHDTheme != null && mResultThemeItem.exitHDTheme == true) {
					//HD主题
					if (mResultThemeItem.exitCustomTheme == true) {//Custom Theme
						CustomPopup.showPopup(CommonDetailActivity.this, 141, "", "", mServerType, getAdHeight(), listener);
					} else {
						CustomPopup.showPopup(CommonDetailActivity.this, 140, "", "", mServerType, getAdHeight(), listener);
					}
				} else if (mResultThemeItem.exitCustomTheme == true) {//Custom Theme
					CustomPopup.showPopup(CommonDetailActivity.this, 142, "", "", mServerType, getAdHeight(), listener);
				} else {
					startDownloadProcess(false);
				}
			}
		}
	}

	public void showPopupCheck(String appName, String packName, int type, String msg) {
		// For type 103 the caller's message is replaced: the required-app text when an app name is
		// given, the need-app text otherwise. Confirm and cancel both do nothing.
		if (type == 103) {
			if (appName != null) {
				msg = getString(R.string.ask_check_required_app);
			} else {
				msg = getString(R.string.ask_check_need_app);
			}
		}
		CustomPopup.showPopup(this, type, null,msg, getAdHeight(), new CustomPopup.OnCustomPopupListener() {
			@Override
			public void onConfirm(int requestCode) {
			}

			@Override
			public void onCancel() {

			}
		});
	}

	private void startCustomThemeDownload() {
		// Opens the download popup on the default path with the custom-theme flag set, which is
		// the ninth argument; the download branches pass false there.
		new DownloadPopup().showPopup(this, 0, mResultThemeItem, mServerType, DownloadPopup.DEFAULT_PATH, false, false, false, true, getAdHeight(), this);
	}

	private void startDownloadProcess(boolean isHDTheme) {
		downloadTheme(isHDTheme);
	}

	public void downloadTheme(final boolean isHDTheme) {
		// Icon-style themes first ask how to save the icons. The chosen request code is kept in
		// mIconDownloadType, and askMoveToSpecifiedAppT reads it after the download.
		if ("pts_iconstyle".equals(mServerType)) { //아이콘 //选择图标下载方式
			CustomPopup.showPopup(this, 148, 
					null, null, getAdHeight(),
					new CustomPopup.OnCustomPopupListener() {
						@Override
						public void onConfirm(int requestCode) {
							mIconDownloadType = requestCode;
							// A theme with a point price needs login and a purchase confirmation
							// before the download; a free one downloads from the file at once.
							if (mResultThemeItem.point != 0) {  //有积分，选择了下载方式。判断积分。
								askUsePointOrLogin(isHDTheme);
							} else {
								startDownloadProgress(isHDTheme, false);
							}
						}

						@Override
						public void onCancel() { }
					});
		} else {
			boolean isWebDownload = false;
			// A theme with no file name but a non-blank stringExtra1 is a web download.
			if ((mResultThemeItem.fileName == null || mResultThemeItem.fileName.trim().length() == 0) && mResultThemeItem.stringExtra1 != null && mResultThemeItem.stringExtra1.trim().length() != 0) {
				isWebDownload = true;
			}
			
			// When the item has both a file name and stringExtra1, a RequestPopup lets the user
			// choose; reqType is 401 instead of 400 when the theme costs points.
			if (mResultThemeItem.fileName != null && mResultThemeItem.fileName.trim().length() != 0 && mResultThemeItem.stringExtra1 != null && mResultThemeItem.stringExtra1.trim().length() != 0) {
				int reqType = 400;
				if (mResultThemeItem.point != 0) {
					reqType = 401;
				}
				RequestPopup.showPopup(this, reqType, getAdHeight(), new RequestPopup.OnRequestListener() {
					@Override
					public void OnRequested(int requestType) {
						// Choice 0 takes the web download, which goes ahead even for a paid theme;
						// choice 1 takes the file download and goes through the point purchase
						// when a price is set.
						switch (requestType) {
							case 0:
								startDownloadProgress(isHDTheme, true);
								break;
							case 1:
								if (mResultThemeItem.point != 0) {
									askUsePointOrLogin(isHDTheme);
								} else {
									startDownloadProgress(isHDTheme, false);
								}
								break;
						}
					}
				});
			} else if (mResultThemeItem.point != 0) {
				// A paid theme without the two-way choice goes to purchase. askUsePointOrLogin
				// always downloads the file version, never the web one.
				askUsePointOrLogin(isHDTheme);
			} else {
				// An HD download never uses the web path, even when the item is web-only.
				if (isHDTheme) {
					isWebDownload = false;
				}
				startDownloadProgress(isHDTheme, isWebDownload);
			}
		}
	}
	/**
	 * Chooses the folder for the download from the server type and opens DownloadPopup, passing
	 * this activity as its listener; only the folder changes between branches. A null result item
	 * shows the unstable-network toast instead.
	 */
	private void startDownloadProgress(boolean isHDTheme, boolean isWebDownload) {
		if (mResultThemeItem == null) { //null
			Toast.makeText(getBaseContext(), R.string.network_unstable, Toast.LENGTH_SHORT).show();
		} else {
			DownloadPopup downloadPopup = new DownloadPopup();
			// mServerType must be non-null here, since equals is called on it directly.
			if (mServerType.equals("iconpack")) {
				downloadPopup.showPopup( CommonDetailActivity.this, 0, mResultThemeItem, mServerType,
						"data/" + getPackageName() + "/iconpacks", false, isHDTheme, isWebDownload, false, getAdHeight(), this);
			} else if( "pts_iconstyle".equals(mServerType)){
				downloadPopup.showPopup( CommonDetailActivity.this, 0, mResultThemeItem, mServerType,
						"douxinxin/iconstyle/icon", false, isHDTheme, isWebDownload, false, getAdHeight(), this);
			} else if (mServerType.equals("ptskeyboard")) {
				downloadPopup.showPopup( CommonDetailActivity.this, 0, mResultThemeItem, mServerType,
						ThemePath.THEME_PATH_PTS_KEYBOARD, false, isHDTheme,
						isWebDownload, false, getAdHeight(), this);
			} else if (mServerType.equals("ptsdday")) {//D-Day theme
				downloadPopup.showPopup(CommonDetailActivity.this, 0, mResultThemeItem, mServerType,
						ThemePath.THEME_PATH_PTS_THEMEDDAY, false, isHDTheme,
						isWebDownload, false, getAdHeight(), this);
			} else if (mServerType.equals("ptsflash")) { 	// Flash theme
				downloadPopup.showPopup(CommonDetailActivity.this, 0, mResultThemeItem, mServerType,
						ThemePath.THEME_PATH_PTS_FLASH, false, isHDTheme,
						isWebDownload, false, getAdHeight(), this);
			} else if (mServerType.equals("ptslocker")) { 	// Locker
				downloadPopup.showPopup(CommonDetailActivity.this, 0, mResultThemeItem, mServerType,
						ThemePath.THEME_PATH_PTS_LOCK, false, isHDTheme,
						isWebDownload, false, getAdHeight(), this);
			} else if (mServerType.equals("pts_stamp")) {
				downloadPopup.showPopup(CommonDetailActivity.this, 0, mResultThemeItem, mServerType,
						ThemePath.THEME_PATH_PTS_STAMP, false, isHDTheme,
						isWebDownload, false, getAdHeight(), this);
			} else if(mServerType .equals("pts_cleaner")) {
				downloadPopup.showPopup(CommonDetailActivity.this, 0, mResultThemeItem, mServerType,
						ThemePath.THEME_PATH_PTS_CLEAN, false, isHDTheme,
						isWebDownload, false, getAdHeight(), this);
			} else if (mServerType .equals("theme_mp3")) {
				downloadPopup.showPopup(CommonDetailActivity.this, 0, mResultThemeItem, mServerType,
						ThemePath.THEME_PATH_THEME_MP3, false, isHDTheme,
						isWebDownload, false, getAdHeight(), this);
			} else if (mServerType.equals("dodol")) {
				downloadPopup.showPopup(CommonDetailActivity.this, 0, mResultThemeItem, mServerType,
						ThemePath.THEME_PATH_DODOL_PHONE, false, isHDTheme,
						isWebDownload, false, getAdHeight(), this);
			} else {
				// Any server type not named above downloads into the app's apk_download folder,
				// which onDownloadPopupEvent later hands to the package installer.
				downloadPopup.showPopup( CommonDetailActivity.this, 0, mResultThemeItem, mServerType,
						"data/" + getPackageName() + "/apk_download",
						false, isHDTheme, isWebDownload, false, getAdHeight(), this);
			}
		}
	}

	//收费下载
	private void askUsePointOrLogin(final boolean isHdTheme){
		// The auto-login runs on a worker thread, and its session result is read back on the UI
		// thread before any popup is shown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SessionHolder.loginIfAutoChecked(CommonDetailActivity.this);
				final boolean hasSession = SessionHolder.hasSession();
				
				//if logged is false pop up login popup
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (hasSession) {
							// The discounted price is shown when dcpoint is positive, otherwise
							// the full point price; e.g. dcpoint 0 and point 300 shows 300.
							String spendString = getString(R.string.ask_spend_point,
									mResultThemeItem.dcpoint > 0 ? mResultThemeItem.dcpoint : mResultThemeItem.point);
							CustomPopup.showPopup( CommonDetailActivity.this, 143,
									getString(R.string.purchase), spendString, getAdHeight(), new CustomPopup.OnCustomPopupListener() {
										@Override
										public void onConfirm(int requestCode) {
											startDownloadProgress(isHdTheme, false);
										}
										@Override
										public void onCancel() { }
									});
						} else {
							CustomPopup.showPopup(CommonDetailActivity.this, 143, null,
									getString(R.string.ask_move_to_login), getAdHeight(), new CustomPopup.OnCustomPopupListener() {
										@Override
										public void onConfirm(int requestCode) {
											// When the user is not logged in, confirming only
											// closes the bottom popup.
											BottomPopup.hidePopup();
										}

										@Override
										public void onCancel() {
										}
									});
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onDownloadPopupEvent(int type, String msg) {
		// On success, msg is the local path of the downloaded file, and the download counter is
		// updated for every server type.
		if (type == DownloadPopup.DOWNLOAD_SUCCESS) { //下载
			FileDownloader.updateDownloadCount(getBaseContext(),mResultThemeItem);
			// Icon packs and icon styles go to the unzip branch at the end; every other type is
			// handled here by type and file extension.
			if (!mServerType.equals("iconpack") && !"pts_iconstyle".equals(mServerType)) {
				// A cleaner zip is only unpacked before the bottom popup closes; no app-opening
				// prompt follows.
				if ("pts_cleaner".equals(mServerType)) {
					mResultThemeItem.fileName.split(".zip");
					if (msg.contains(".zip")) {
						ThemePath.unZipTheme(mServerType, msg);
						BottomPopup.hidePopup();
						return;
					}
				}
				// A keyboard zip is not unpacked here; the user is only asked to open the keyboard
				// app.
				if ("ptskeyboard".equals(mServerType)) {
					if (msg .contains(".zip")) { //压缩包
						askMoveToAppAfterInstall();
						return;
					}
				} else if ("ptsdday".equals(mServerType)) {
					if (msg .contains(".zip")) {
						ThemePath.unZipTheme(mServerType, msg);
						askMoveToAppAfterInstall();
						return;
					}
				} else if ("ptsflash".equals(mServerType)) {
					if (msg .contains(".zip")) {
						ThemePath.unZipTheme(mServerType, msg);
						askMoveToAppAfterInstall();
						return;
					}
				} else if ("ptslocker".equals(mServerType)) {
					if (msg .contains(".zip")) {
						ThemePath.unZipTheme(mServerType, msg);
						askMoveToAppAfterInstall();
						return;
					}
				} else if ("pts_stamp".equals(mServerType)) {
					if (msg .contains(".zip")) {
						ThemePath.unZipTheme(mServerType, msg);
						askMoveToAppAfterInstall();
						return;
					}
				} else if ("dodol".equals(mServerType)) {
					if (msg .contains(".zip")) {
						ThemePath.unZipTheme(mServerType, msg);
						askMoveToAppAfterInstall();
						return;
					}
				} else if ("pts_clock".equals(mServerType) && msg .contains(".zip")) {
					// A clock zip is copied into the clock theme folder and unzipped there, and
					// the clock setting screen then opens on the folder named after the file. When
					// the copy returns null nothing opens, but the method still returns.
					Log.d("tag","theme Path "+ msg);
					String copyPath = ThemePath.copyFile(msg, ThemePath.THEME_PATH_PTS_CLOCK);
					if (copyPath != null) {
						ThemePath.unZipTheme(mServerType, copyPath);
						try {
							// Waits 500 ms on the calling thread between the unzip and launching
							// the setting screen; an interrupt is ignored.
							Thread.sleep(500);
						} catch (Exception e) {}
						Intent i = new Intent(getBaseContext(), ClockThemeSettingActivity.class);
						i.putExtra("folderName", ThemePath.getOnlyFileName(msg));
						if (mThemeTitle != null) {
							i.putExtra("title", mThemeTitle);
						}
						startActivityForResult(i, REQUEST_CLOCK_APPLY);
						BottomPopup.hidePopup();
					}
					return;
				}
				//Install apk file
				try {
					// Anything that reached this point is treated as an APK and handed to the
					// system installer. That includes a non-zip file of the types above, and a
					// clock download that is not a zip.
					File apkFile = new File(msg);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
					PackageManager pm = getPackageManager();
					// The archive's package info is read before the installer starts, so
					// askMoveToAppAfterInstall can use the package name once the install returns.
					mDownloadedThemePackageInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
					startActivityForResult(intent, REQUEST_INSTALL_THEME);
					BottomPopup.hidePopup();
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), R.string.not_found_processable_activity, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				// Icon zips are unpacked on a worker thread into a folder named after the zip,
				// beside it; e.g. /a/b/set.zip unpacks to /a/b/set, which is also stored in
				// iconFilePath for saving to the gallery later.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String zipPath = msg;
						iconFilePath = zipPath.replace(".zip", "");
						try {
							ThemePath.unzip(new File(msg), new File(FilenameUtils.getFullPath(zipPath), FilenameUtils.getBaseName(zipPath)));
						} catch (Exception e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(CommonDetailActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
									new File(msg).delete();
								}
							});
							return;
						}
						// The zip is deleted after a successful unpack, and also after a failed
						// one, where the error toast is shown as well.
						new File(msg).delete();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CommonDetailActivity.this, R.string.uncompress_completed, Toast.LENGTH_SHORT).show();
								askMoveToAppAfterInstall();
							}
						});
					}
				}) .start();
			}
		} else if (type == 5) {
			// Event type 5 from the download popup goes to askMoveToIad.
			askMoveToIad();
		}
	}

	private boolean onAppShared() {
		SharedPreferences pref = getSharedPreferences("pref_bgprovider", MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();

		boolean ret = false;

		// A saved share time of 0, or none, means the popup has never been shown. The 7-day window
		// is 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int.
		long startTime = pref.getLong("KEY_SHARED_APP_AT_TIME", 0);

		long endTime = startTime + 1000 * 60 * 60 * 24 * 7;
		Calendar cal = Calendar.getInstance();
		long currentTime = cal.getTimeInMillis();

		// Inside the window the method returns false and shows nothing. Otherwise it stores the
		// current time, shows the app-share popup and returns true; callers close the bottom popup
		// themselves only on false. A saved time in the future also counts as outside the window.
		if (currentTime < endTime && startTime < currentTime) {
			// 7日不分享
		} else { // 7天后分享
			// save current time to pref
			prefEdit.putLong("KEY_SHARED_APP_AT_TIME", currentTime);
			prefEdit.commit();

			FriendSharePopup popup = new FriendSharePopup();
			ShareApps.shareText(getResources().getText(R.string.share_pts_desc_direct).toString(),ShareApps.SHARE_APP);
			popup.showPopup(this, getString(R.string.friend_shared_theme), 0, new IEventListener() {
				@Override
				public void onIEvent(int n) {
					switch (n) {
						case 401:
							ShareApps.shareWechat(api,CommonDetailActivity.this,null, null);
							Analytics.send(getBaseContext(),"WECHAT", Analytics.ID_ACTION_CLICK_SHARE_APP);
							break;
						case 402:
							ShareApps.shareMoment(api,CommonDetailActivity.this,null, null);
							Analytics.send(getBaseContext(),"MOMENT", Analytics.ID_ACTION_CLICK_SHARE_APP);
							break;
						case 403:
							ShareApps.shareWeibo(CommonDetailActivity.this);
							Analytics.send(getBaseContext(),"WEIBO", Analytics.ID_ACTION_CLICK_SHARE_APP);
							break;
						case 906:
							ShareApps.copyClipboard(CommonDetailActivity.this);
							Analytics.send(getBaseContext(),"CLIPBOARD", Analytics.ID_ACTION_CLICK_SHARE_APP);
							break;
						case 902:
							ShareApps.shareMessage(CommonDetailActivity.this);
							Analytics.send(getBaseContext(),"MESSAGE", Analytics.ID_ACTION_CLICK_SHARE_APP);
							break;
						case 905:
							ShareApps.shareEtc(CommonDetailActivity.this);
							Analytics.send(getBaseContext(),"ETC", Analytics.ID_ACTION_CLICK_SHARE_APP);
							break;
					}
				}
			});
			Analytics.send(getBaseContext(),"theme", Analytics.ID_ACTION_CLICK_SHARE_APP_BTN);
			ret = true;
		}
		return ret;
	}

	@Override
	public void onRequestVip() {
		moveHandler.sendEmptyMessage(REQUEST_VIP_MESSAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A confirmed uninstall triggers the download handler only if the package checks now pass.
		switch (requestCode) {
			case REQUEST_UNINSTALL_THEME:
				if ((resultCode == RESULT_OK) && checkRelatedPkgBeforeDownload()) {
					mDownloadHander.sendEmptyMessage(0);
				}
				break;
			case REQUEST_INSTALL_THEME:
				// After the installer returns, whatever its result code, the open-app prompt
				// follows 200 ms later through mApplyTheme.
				mApplyTheme.sendEmptyMessageDelayed(0, 200);
				break;

			case REQUEST_CLOCK_APPLY:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						// The clock apply popup appears only when the setting screen returns
						// RESULT_OK with no_widget set to true.
						boolean noWidget = data.getBooleanExtra("no_widget", false);
						if (noWidget) {
							themeApplyHander.sendEmptyMessage(0);
						}
					}
				}
				break;
		}
	}

	/**
	 * Runs askMoveToAppAfterInstall on the main thread when onActivityResult's delayed message
	 * arrives.
	 */
	private Handler mApplyTheme = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			askMoveToAppAfterInstall();
			return false;
		}
	});

	/**
	 * Shows the clock apply popup of the no-widget type when onActivityResult sends its message.
	 */
	private Handler themeApplyHander = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ThemeApplyPopup.showPopup(CommonDetailActivity.this, ThemeApplyPopup.TYPE_CLOCK_NO_WIDGET, getAdHeight());
			return false;
		}
	});

	private void askMoveToAppAfterInstall() {
		// These three types need the package info saved by the APK install step; without it
		// nothing is shown and the bottom popup stays open.
		if ("kt30".equals(mServerType) || "coupon_theme".equals(mServerType)
				|| "themebot".equals(mServerType)) {
			if (mDownloadedThemePackageInfo != null) {
				askMoveToApplyTheme(R.string.ask_run_katalk_after_install30, mDownloadedThemePackageInfo.packageName);
			}
		} else if ("band".equals(mServerType)) {
			askMoveToSpecifiedApp(R.string.ask_run_band, "com.nhn.android.band", "com.nhn.android.band.SplashActivity", null);
		} else if ("ptskeyboard".equals(mServerType)) {
			askMoveToSpecifiedAppUrl(R.string.ask_run_pts_keyboard, "wzd://keyboard?move=inventory");
		} else if ("ptsmirror".equals(mServerType)) { //镜像
			askMoveToSpecifiedApp(R.string.ask_run_pts_mirror, "com.iconnect.app.mirror", "com.iconnect.app.mirror.UtilActivity", null);
		} else if ("ptsdday".equals(mServerType)) {
			askMoveToSpecifiedApp(R.string.ask_run_pts_dday, "com.iconnect.app.themedday", "com.iconnect.app.themedday.MainActivity", null);
		} else if ("ptsdirectcontact".equals(mServerType)) { //联系人
			askMoveToSpecifiedApp(R.string.ask_run_pts_direct_contact, "com.iconnect.app.icontact", "com.iconnect.app.icontact.menu.IContactThemeInventoryActivity", null);
		} else if ("ptsflash".equals(mServerType)) { //闪光灯
			askMoveToSpecifiedApp(R.string.ask_run_pts_flash, "com.iconnect.app.flashlight", "com.iconnect.app.flashlight.ThemeStore", null);
		} else if ("ptsbattery".equals(mServerType)) { //电池
			askMoveToSpecifiedApp(R.string.ask_run_pts_battery, "com.iconnect.app.battery", "com.iconnect.app.battery.ThemeStore", null);
		} else if ("ptsrealtimesearch".equals(mServerType)) { //实时搜索
			askMoveToSpecifiedApp(R.string.ask_run_pts_rts, "com.iconnect.app.realtimesearch", "com.iconnect.app.realtimesearch.ThemeInventoryActivity", null);
		} else if ("ptslocker".equals(mServerType)) { //锁定
			askMoveToSpecifiedApp(R.string.ask_run_pts_locker, "com.iconnect.app.lockscreen", "com.iconnect.app.lockscreen.MainActivity", null);
		} else if ("pts_iconstyle".equals(mServerType)) { //图标
			// The icon-style prompt ignores the package and class arguments and uses
			// mIconDownloadType and iconFilePath instead.
			askMoveToSpecifiedAppT(R.string.ask_run_iconstyle, null, null, null);
		} else if ("dodol_calendar".equals(mServerType)) {
			BottomPopup.hidePopup();
		} else if ("dodol_locker".equals(mServerType)) {
			BottomPopup.hidePopup();
		} else if ("som_note".equals(mServerType)) {
			askMoveToSpecifiedAppUrl(R.string.ask_run_somnote, "somnote://themelist");
		} else if ("pts_clock".equals(mServerType)) {
			BottomPopup.hidePopup();
		} else if ("golauncher".equals(mServerType)) {
			// For this type, and for every type not listed, the app-share popup may appear; when
			// it does not (within 7 days), the bottom popup just closes.
			if (!onAppShared()) {
				BottomPopup.hidePopup();
			}
		} else if ("dodol".equals(mServerType)) {
			askMoveToSpecifiedApp(R.string.ask_run_dodol_calendar, "demo.galmoori.datausage", "kr.dodol.phoneusage.activity.ThemeActivity", null);
		} else {
			if (!onAppShared()) {
				BottomPopup.hidePopup();
			}
		}
	}

	private void applyThemeMP3Theme(String zipPath) {
		try {
			Intent i = new Intent();
			i.setAction("com.teamjihu.taroplayer.downloadtheme");
			i.putExtra("theme_url", zipPath);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} catch (Exception e) {}
	}

	private boolean checkRequiredPkg() {
		boolean ret = true;
		// First rule: when stringExtra2 is set and the app named by stringExtra3 is not installed,
		// one popup asks for that app, and confirming opens its store page.
		if (mResultThemeItem.stringExtra2 != null
				&& mResultThemeItem.stringExtra3 != null
				&& mResultThemeItem.stringExtra3.trim().length() != 0
				&& VipHelper.isAppExist(getBaseContext(),
						mResultThemeItem.stringExtra3) != true) {
			ret = false;
			CustomPopup.showPopup(CommonDetailActivity.this,
										103, null, 
										getString(R.string.ask_check_need_app), 
										getAdHeight(), 
										new CustomPopup.OnCustomPopupListener() {
									@Override
									public void onConfirm(int requestCode) {
										showRequiredAppCheckDialog(null, null, mResultThemeItem.stringExtra3, false);
										BottomPopup.hidePopup();
									}
									@Override
									public void onCancel() { }
								});
		} else { //检查需要应用
			// Second rule: the server type's list of required packages, when present. Since
			// isExceptThemePkg returns false, the loop always runs for a listed type.
			final String[] pkgs = CommonRequired.requiredPkgMap.get(mServerType);
			if (pkgs != null) {
				if (!isExceptThemePkg()) {
					for (final String pkg : pkgs) {
						// Only the first missing package gets a popup; the break stops the loop,
						// so several missing packages still produce one prompt. The launcher and
						// swipe types open their own install URL, and the others open the store
						// page.
						if (VipHelper.isAppExist(getBaseContext(), pkg) != true) {
							ret = false;
							CustomPopup.showPopup(CommonDetailActivity.this,
													103, null, getString(R.string.ask_check_need_app), 
													mServerType, getAdHeight(), 
													new CustomPopup.OnCustomPopupListener() {
											@Override
											public void onConfirm(int requestCode) {
												if ("golauncher".equals(mServerType)) {
													showRequiredAppCheckDialog(pkg, "", pkg, true);
												} else if ("golocker".equals(mServerType)) {
													showRequiredAppCheckDialog(pkg, "", pkg, true);
												} else if ("hola_launcher".equals(mServerType)) {
													Analytics.send(getBaseContext(), Analytics.ID_ACTION_NO_INSTALL_APP, "hola_launcher");
													showRequiredAppCheckDialog(pkg, ServerList.URL_HOLA, pkg, true);
												} else if ("qihu_launcher".equals(mServerType)) {
													Analytics.send(getBaseContext(), Analytics.ID_ACTION_NO_INSTALL_APP, "qihu_launcher");
													showRequiredAppCheckDialog(pkg, ServerList.URL_QIHU, pkg, true);
												} else if ("omiswipe".equals(mServerType)) {
													Analytics.send(getBaseContext(), Analytics.ID_ACTION_NO_INSTALL_APP, "omiswipe");
													showRequiredAppCheckDialog(pkg, ServerList.URL_OMNISWIPE, pkg, true);
												} else {
													showRequiredAppCheckDialog(pkg, null, pkg, true);
												}
												BottomPopup.hidePopup();
											}
											
											@Override
											public void onCancel() { }
										});
								break;
							}
						}
					}else {
					// Not reached while isExceptThemePkg returns false; checkExceptThemePkg
					// returns true.
					ret = checkExceptThemePkg();
				}
			}
		}
		return ret;
	}

	public void showRequiredAppCheckDialog(final String appName, String installUrl, final String pkgName, boolean bDialog) {
		// A given install URL is opened as is; with none, the market details URI for pkgName is
		// built and opened. appName and bDialog are not used.
		if(installUrl != null){
			BrowserUtil.openBrowser(getBaseContext(),installUrl);
		} else {
			final String url = "market://details?id=" + pkgName;
			BrowserUtil.openBrowser(getBaseContext(),url);
		}
	}

	//异常主题
	private boolean isExceptThemePkg() {
		return false;
	}
	// except theme
	private boolean checkExceptThemePkg() {
		return true;
	}

	public void moveToUninstallScreen(String pkgName) {
		// Opens the system uninstall screen for the package; the result comes back in
		// onActivityResult under REQUEST_UNINSTALL_THEME.
		final Uri theApp = Uri.parse("package:" + pkgName);
		final Intent i = new Intent(Intent.ACTION_DELETE, theApp);
		startActivityForResult(i, REQUEST_UNINSTALL_THEME);
	}

	private boolean checkUninstallPkg() {
		boolean ret = true;
		// The method returns false only when the type has an uninstall list, the one-shot pass
		// flag is off and the except-theme check fails. The pass flag is cleared the first time it
		// is used.
		final String[] uninstallPkgs = CommonRequired.uninstallPkgMap.get(mServerType);

		if (uninstallPkgs != null) {
			if (mbPassUninstallPkgFromUser) { //temporarily authorized to 通过
				mbPassUninstallPkgFromUser = false;
			} else if (isExceptThemePkg() && !checkExceptThemePkg()) {
				ret = false;
			}
		}
		return ret;
	}

	private boolean checkRelatedPkgBeforeDownload() {
		// The && short-circuits, so the uninstall check, and the clearing of its one-shot flag,
		// run only when the required-package check passes.
		return checkRequiredPkg() && checkUninstallPkg();
	}

	private void askMoveToSpecifiedAppT(final int manualStringResId, final String pkgName, final String clsName, final Intent extra) {
		// Download type 1 shows popup type 147; on cancel, themeShared runs at most once per
		// calendar day. Any other type saves the unpacked icons in iconFilePath to the gallery on
		// a worker thread.
		if(mIconDownloadType == 1 ){
			CustomPopup.showPopup(this, 147, getString(R.string.confirm), 
					getString(manualStringResId), getAdHeight(),
					new CustomPopup.OnCustomPopupListener() {
						@Override
						public void onConfirm(int requestCode) {
							
							BottomPopup.hidePopup();
						}
						@Override
						public void onCancel() { 
							if( true == todayCheck()){ //当天一次
								themeShared();
							}
						}
					}); 
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					ShortCutManager.saveToGallery(CommonDetailActivity.this, iconFilePath);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							BottomPopup.hidePopup();
							
							Toast.makeText(getBaseContext(), R.string.save_success_message, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}) .start();
		}

	}

	
	private void askMoveToApplyTheme(final int manualStringResId, final String pkgName) {
		CustomPopup.showPopup(this, 144, getString(R.string.right_now), 
				getString(manualStringResId), getAdHeight(),
				new CustomPopup.OnCustomPopupListener() {
					@Override
					public void onConfirm(int requestCode) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// The installed package name is appended to the settings URI; if no
							// activity handles it, a toast is shown and the flow continues.
							intent.setData(Uri.parse(KAKAOTALK_SETTINGS_THEME_URI + pkgName));
							startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(getBaseContext(), R.string.not_found_processable_activity, Toast.LENGTH_SHORT).show();
						}
						// Confirm and cancel both try the app-share popup next; the bottom popup
						// closes only when that popup is not shown.
						if (onAppShared() == false) {
							BottomPopup.hidePopup();
						}
					}
					@Override
					public void onCancel() { 
						if (onAppShared() == false) {
							BottomPopup.hidePopup();
						}
					}
				});
	}
	

	public boolean todayCheck(){
		boolean ret = false;
		try{
			// Dates are compared as yyyyMMdd strings, so the method returns true at most once per
			// calendar day: it saves today on the first call, and later calls that day match and
			// return false. Any exception also returns false.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.KOREA);
			Date d = Calendar.getInstance().getTime();
			String today = sdf.format(d);

			String checkStr = (String) Pref.load(this, "pref_str_today_shared_popup");
			if(!today.equals(checkStr)){
				Pref.save(this,"pref_str_today_shared_popup", today);
				ret = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	public void themeShared(){
	}

	private void askMoveToSpecifiedApp(final int manualStringResId, final String pkgName, final String clsName, final Intent extra) {
		CustomPopup.showPopup(this, 146, getString(R.string.confirm), 
				getString(manualStringResId), getAdHeight(),
				new CustomPopup.OnCustomPopupListener() {
					@Override
					public void onConfirm(int requestCode) {
						try {
							Intent i = new Intent();
							if (extra != null) {
								// A given extra intent is copied as the base, so its data and
								// extras go with the explicit component set below.
								i = new Intent(extra);
							}
							// The app is launched by explicit package and class name with NEW_TASK
							// and URI read grant flags; a missing app or activity gives the
							// not-found toast.
							i.setClassName(pkgName, clsName);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(i);
						} catch (Exception e) {
							Toast.makeText(getBaseContext(), R.string.not_found_processable_activity, Toast.LENGTH_SHORT).show();
						}
						// As in askMoveToApplyTheme, both buttons go on to the app-share check,
						// and the bottom popup closes only when the share popup is not shown.
						if(onAppShared() == false){
							BottomPopup.hidePopup();
						}
					}
					@Override
					public void onCancel() {
						if(onAppShared() == false){
							BottomPopup.hidePopup();
						}
					}
				});
	}

	private void askMoveToIad() {
	}

	private void askMoveToSpecifiedAppUrl(int manualStringResId, final String url) {
		CustomPopup.showPopup(this, 145, getString(R.string.confirm), 
				getString(manualStringResId), getAdHeight(),
				new CustomPopup.OnCustomPopupListener() {
					@Override
					public void onConfirm(int requestCode) {
						try {
							// The URL, often an app scheme, is opened through BrowserUtil; the
							// bottom popup closes whether or not the open succeeds.
							BrowserUtil.openBrowser(getBaseContext(), url);
						} catch (Exception e) {
							Toast.makeText(getBaseContext(), R.string.not_found_processable_activity, Toast.LENGTH_SHORT).show();
						}
						BottomPopup.hidePopup();
					}
					@Override
					public void onCancel() { }
				});
	}
	
	//Popup 显示
	public boolean notShow7Day(){
		// Always true, so the download button skips the CustomPopup warning and goes straight to
		// the download checks.
		return true;
	}
}
