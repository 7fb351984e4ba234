/*
 * Feeds a RecyclerView grid of theme thumbnails, with an optional header at position 0. When
 * banner ads are stored in preferences and the first theme's type allows them, ad cells are mixed
 * in among the themes. The serverType of the first theme item sets thumbnail size (initUI),
 * caption visibility (initText), loading image and cell padding for the whole list. getItemCount
 * adds the header and ad rows, and onBindViewHolder maps each adapter position back to the header,
 * a banner slot or a theme index by removing the header and the ads before it. A theme click goes
 * to the ISendThemeListener, which must be set before a theme is tapped; an ad click opens the
 * banner link in a browser.
 */
package com.zentarex.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentarex.main.R;
import com.zentarex.main.fragments.MainFragmentManager;
import com.zentarex.main.interfaces.ISendThemeListener;
import com.zentarex.network.ServerList;
import com.zentarex.util.BrowserUtil;
import com.zentarex.util.DisplayHelper;
import com.zentarex.util.FadeImageView;
import com.zentarex.util.ImageManager3;
import com.zentarex.util.Pref;
import com.iconnect.packet.pts.BannerItem;
import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.ThemeItem;

import java.util.Calendar;
import java.util.Date;

public class ThemeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context mContext;
	private LayoutInflater mInflater;
	private ThemeItem[] mThemeItems;

	private BannerItem[] mBannerItem;
	/**
	 * One flag per banner, set once that banner's inform URL has been requested, so each URL is
	 * requested at most once per adapter instance.
	 */
	private boolean[] mbCaulyInfoUrlCalled;

	// For Header
	private View mHeaderView;
	/**
	 * Only these two view types are ever returned; ad cells use the same item type and holder as
	 * themes.
	 */
	private static final int VIEW_TYPE_HEADER1 = 0;
	private static final int VIEW_TYPE_ITEM = 3;

	private ISendThemeListener mIsendThemeListener;

	/**
	 * Both are reset in initUI and used by onBindViewHolder to mark items modified less than one
	 * day before that moment as new.
	 */
	private Date mNow;
	private Calendar mCalendar;
	private String mServerType;
	private float mWidth;
	private float mHeight;

	private DisplayMetrics mDisplayMetrics;

	/**
	 * Pixel gaps and widths filled in by initUI; mThemeWidth is only set for ktp and
	 * weibo_profile, the only types whose padding reads it.
	 */
	private int mGabTop;
	private int mGabImage;
	private int mThemeWidth;

	private boolean mShowCategoryAd = false;
	/**
	 * Both are defaults that initItemBanner replaces from preferences when banners are stored; as
	 * the ad spacing they must stay above 1 for the divisions in getItemCount and
	 * onBindViewHolder.
	 */
	private int CATEGORY_AD_COUNT = 10;
	private int mStartPosition = 10;

	private float DEFAULT_MARGIN_TOP = 12.33f;

	private float DEFAULT_MARGIN_IMAGE_GAB = 6.67f;

	private float DEFAULT_SNS_GAB = 10f;

	private int mLoadType = -1;

	private MainFragmentManager mMainFragmentManager;

	private boolean mHideBottomBar = false;
	/**
	 * With this constructor a non-null header takes adapter position 0, and unless hideBottomBar
	 * is set the last grid row gets extra bottom margin.
	 */
	public ThemeRecyclerAdapter(Context context, ThemeItem[] themeItems, View headerView, boolean hideBottomBar, int loadType) {
		mContext = context;
		mThemeItems = themeItems;
		mHeaderView = headerView;
		mLoadType = loadType;
		mMainFragmentManager = new MainFragmentManager();
		mInflater = LayoutInflater.from(context);
		mHideBottomBar = hideBottomBar;
		initItemBanner();
	}
	
	/**
	 * This constructor leaves mHeaderView and mMainFragmentManager null, so the list has no header
	 * row and the last-row margin step is skipped.
	 */
	public ThemeRecyclerAdapter(Context context, ThemeItem[] themeItems, boolean flag) {
		mContext = context;
		mThemeItems = themeItems;
		isHeaderBoolean = flag;
		mInflater = LayoutInflater.from(context);
		initItemBanner();
	}
	private boolean isHeaderBoolean;
	public void setISendThemeListener(ISendThemeListener isendtheme) {
		mIsendThemeListener = isendtheme;
	}

	/**
	 * Truncates toward zero: 10 dp at density 3.0 gives 30 px, 12.33 dp gives 36 px.
	 */
	public int PxFromDp(float dp) {
		Resources r = mContext.getResources();
		return (int) (dp * r.getDisplayMetrics().density);
	}

	// Image Width,Height
	public void initUI(ImageView imageView) {
		// Runs from every ViewHolder constructor, so these fields are refreshed each time a holder
		// is created; mThemeItems must be non-empty here.
		mCalendar = Calendar.getInstance();
		mNow = new Date();

		mDisplayMetrics = mContext.getResources().getDisplayMetrics();

		imageView.setBackgroundResource(R.drawable.image_border);
		mGabTop = DisplayHelper.PxFromDp(mContext, DEFAULT_MARGIN_TOP);
		mGabImage = DisplayHelper.PxFromDp(mContext, DEFAULT_MARGIN_IMAGE_GAB);
		mServerType = mThemeItems[0].serverType;

		RelativeLayout.LayoutParams lp;
		if (mThemeItems[0].serverType.equals("pts_clock") || mThemeItems[0].serverType.equals("theme_mp3") || mThemeItems[0].serverType.equals("pts_cleaner")|| mThemeItems[0].serverType.equals("dodol") || mThemeItems[0].serverType.equals("day_week_bar") || mThemeItems[0].serverType.equals("pts_iconstyle") || mThemeItems[0].serverType.equals("golocker")
				|| mThemeItems[0].serverType.equals("golauncher") || mThemeItems[0].serverType.equals("bg") || mThemeItems[0].serverType.equals("gif_wallpaper") || mThemeItems[0].serverType.equals("qihu_launcher") || mThemeItems[0].serverType.equals("omiswipe") || mThemeItems[0].serverType.equals("hola_launcher") || mThemeItems[0].serverType.equals("pts_sticker")) {
			// Two columns at 3:5. Example: a 1080 px screen at density 3 gives 38 dp = 114 px, so
			// (1080 - 114 + 4) / 2 = 485 by integer division; the height is 485 / 3 * 5 = 808.33
			// and is cast to 808.
			mWidth = (mDisplayMetrics.widthPixels - DisplayHelper.PxFromDp(mContext, 38) + 4) / 2;
			mHeight = (mWidth / 3) * 5;// 3:5
			lp = new RelativeLayout.LayoutParams(
					(int) mWidth, (int) mHeight);
			lp.setMargins(0, 0, 0, 0);
			mGabImage = DisplayHelper.PxFromDp(mContext, 5.67f);
			
		} else if (mThemeItems[0].serverType.equals("ktp") || mThemeItems[0].serverType.equals("weibo_profile")) {
			// Three square cells with four 10 dp gaps. At 1080 px and density 3: (1080 - 120) / 3
			// = 320 px per cell.
			mWidth = (mDisplayMetrics.widthPixels - PxFromDp(DEFAULT_SNS_GAB) * 4) / 3;
			mHeight = mWidth;// 1:1
			mGabImage = PxFromDp(DEFAULT_SNS_GAB);
			lp = new RelativeLayout.LayoutParams(
					(int) mWidth, (int) mHeight);
			// Each column's share of the screen; the ktp padding in onBindViewHolder places the
			// smaller image inside this share.
			mThemeWidth = mDisplayMetrics.widthPixels / 3;
			lp.setMargins(0, 0, 0, 0);

		} else if (mThemeItems[0].serverType.equals("fb_cover") || mThemeItems[0].serverType.equals("pack")) {
			// A single full-width cell whose height keeps a 695:262 ratio.
			mWidth = mDisplayMetrics.widthPixels - DisplayHelper.PxFromDp(mContext, 24.66f);
			mHeight = mWidth * 262 / 695;
			lp = new RelativeLayout.LayoutParams(
					(int) mWidth, (int) mHeight);
			lp.setMargins(0, 0, 0, 0);
		} else if (mThemeItems[0].serverType.equals("weibo_cover")) {
			// Two columns of half the screen minus two image gaps, kept at a 720:433 ratio.
			mWidth = (mDisplayMetrics.widthPixels / 2) - mGabImage * 2;
			mHeight = mWidth * 433 / 720;
			lp = new RelativeLayout.LayoutParams(
					(int) mWidth, (int) mHeight);
			lp.setMargins(0, 0, 0, 0);
		} else {

			// Default three columns: screen width minus two image gaps and two edge gaps. At 1080
			// px and density 3, gaps of 20 and 36 px give 968, so each cell is 322 wide and 322 /
			// 3 * 5 = 536 high.
			int aww = mDisplayMetrics.widthPixels - (mGabImage*2) - (mGabTop*2);
			mWidth = aww / 3;
			mHeight = (mWidth / 3) * 5;// 3:5
			lp = new RelativeLayout.LayoutParams(
					(int) mWidth, (int) mHeight);
			lp.setMargins(0, 0, 0, 0);
		}
		// The 1 px padding leaves the border drawable set above visible around the image.
		imageView.setPadding(1, 1, 1, 1);
		imageView.setLayoutParams(lp);
	}

	/**
	 * Captions are hidden for the wallpaper, cover, profile, sticker and related types listed
	 * here.
	 */
	public void initText(TextView textView) {
		if (mThemeItems[0].serverType.equals("bg") || mThemeItems[0].serverType.equals("lbg") || mThemeItems[0].serverType.equals("gif_wallpaper") || mThemeItems[0].serverType.equals("fb_cover") || mThemeItems[0].serverType.equals("ktp")
				|| mThemeItems[0].serverType.equals("weibo_profile") || mThemeItems[0].serverType.equals("weibo_cover")
				|| mThemeItems[0].serverType.equals("bg_maker") || mThemeItems[0].serverType.equals("pts_sticker")) {
			textView.setVisibility(View.GONE);
		}else {
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The image size, caption visibility and loading image are all fixed once when the holder is
	 * created, so a holder bound later to an ad or a theme keeps them.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		private FadeImageView mImageView;
		private TextView mTextView;

		private ImageView mImageNew;
		private ImageView mImgSponsor;
		private ImageView mImgLoading;
		private TextView mTxtDownloadCount;

		public ViewHolder(View itemView) {
			super(itemView);
			mImageView = (FadeImageView) itemView.findViewById(R.id.thumb);
			mTextView = (TextView) itemView.findViewById(R.id.thumb_text);
			mImageNew = (ImageView) itemView.findViewById(R.id.img_new);
			mImgSponsor = (ImageView) itemView.findViewById(R.id.img_sponsor);
			mImgLoading = (ImageView) itemView.findViewById(R.id.img_loading);

			mTxtDownloadCount = (TextView) itemView.findViewById(R.id.txt_download_count);

			initUI(mImageView);
			initText(mTextView);

			// Types not listed here keep whatever loading image the item layout itself gives.
			if("bg".equals(mThemeItems[0].serverType)){
				mImgLoading.setImageResource(R.drawable.loading_wallpaper);

			}else if("gif_wallpaper".equals(mThemeItems[0].serverType)){
				mImgLoading.setImageResource(R.drawable.loading_gif);

			}else if("ktp".equals(mThemeItems[0].serverType)){
				mImgLoading.setImageResource(R.drawable.loading_sns);

			}else if("hola_launcher".equals(mThemeItems[0].serverType)){
				mImgLoading.setImageResource(R.drawable.loading_hola);

			}else if("qihu_launcher".equals(mThemeItems[0].serverType)){
				mImgLoading.setImageResource(R.drawable.loading_qihu);

			}else if("pts_clock".equals(mThemeItems[0].serverType)){
				mImgLoading.setImageResource(R.drawable.loading_clock);

			}else if("omiswipe".equals(mThemeItems[0].serverType)){
				mImgLoading.setImageResource(R.drawable.loading_omniswipe);

			}

			if (mThemeItems[0].serverType.equals("weibo_profile")) {
				itemView.setBackgroundResource(R.drawable.image_border);
			}
		}

	}

	public static class HeaderHolder1 extends RecyclerView.ViewHolder {
		public HeaderHolder1(View itemView) {
			super(itemView);
		}
	}

	@Override
	public int getItemCount() {
		// The result is the theme count, plus ad rows when ads are on, plus one for the header.
		int count = 0;
		if (mThemeItems == null || mThemeItems.length == 0)
			return 0;
		else {
			count = mThemeItems.length;
			if (mShowCategoryAd) {
				int adCount = 0;
				// Each ad slot adds one row: one at mStartPosition, then one after every
				// CATEGORY_AD_COUNT - 1 items that follow it, as onBindViewHolder places them.
				// Example with 30 items, start 10 and interval 10: (30-10-1)/9 = 2, plus 1, gives
				// 33. The count here leaves out the header, as onBindViewHolder measures from the
				// item after it.
				adCount = (count - mStartPosition - 1) / (CATEGORY_AD_COUNT - 1);
				// Integer division truncates toward zero, so small lists can give 0 or a negative
				// result, which is clamped; with 5 items and a start of 10 no ad row is added.
				if(adCount < 0) adCount = 0;
				if(count > mStartPosition) adCount++;
				count = count+adCount;
			}
			if (mHeaderView != null) {
				count++;
			}
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// Every non-header position, theme or ad, uses the item view type.
		if (isHeader(position)) {
			return VIEW_TYPE_HEADER1;
		} else {
			return VIEW_TYPE_ITEM;
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The header holder wraps the same header view instance passed to the constructor.
		if (viewType == VIEW_TYPE_HEADER1)
			return new HeaderHolder1(mHeaderView);
		else
			return new ViewHolder(mInflater.inflate(
					R.layout.adapter_theme_item, parent, false));

	}

	public boolean isHeader(int position) {
		return mHeaderView != null && position == 0;
	}
	
	private void initItemBanner() {
		// The stored packet's data is cast to a BannerItem array; with no packet, or an empty
		// array, ads stay off.
		Packet<?> pPacket= (Packet<?>) Pref.load(mContext, "pref_class_category_ad");
		if(pPacket != null) {
			mBannerItem =  (BannerItem[]) pPacket.getData();
			if(mBannerItem == null || mBannerItem.length<=0) {
				mShowCategoryAd = false;	
			} else {
				if(mThemeItems != null && mThemeItems.length > 0) {
					mServerType = mThemeItems[0].serverType;
				}
				mShowCategoryAd = true;
				// These preferences are unboxed directly, so a missing value throws here. A
				// CATEGORY_AD_COUNT of 0 or 1 would make the later divisions fail.
				CATEGORY_AD_COUNT = (Integer) Pref.load(mContext, "pref_int_category_ad_count");
				mStartPosition = (Integer) Pref.load(mContext, "pref_int_category_ad_start_pos");
				
				// These types never show ads, even when banners are stored.
				if(mThemeItems != null && mThemeItems.length > 0 && (
				("pts_stamp").equals(mThemeItems[0].serverType) 
				|| ("ktp").equals(mThemeItems[0].serverType)
				|| ("weibo_cover").equals(mThemeItems[0].serverType)
				|| ("weibo_profile").equals(mThemeItems[0].serverType)
				|| ("pts_iconstyle").equals(mThemeItems[0].serverType)
				|| ("pack").equals(mThemeItems[0].serverType)
				|| ("fb_cover").equals(mThemeItems[0].serverType)
				)) {
					mShowCategoryAd = false;
				}
				
				// Fresh flags per adapter, so each new adapter requests each banner's inform URL
				// again.
				mbCaulyInfoUrlCalled = new boolean[mBannerItem.length];
			}
		} else {
			mShowCategoryAd = false;	
		}
	}
	
	/**
	 * Fills a recycled item holder with banner content; the download count is cleared because the
	 * holder may have shown a theme before.
	 */
	private void setItemAd(int position, RecyclerView.ViewHolder holder, final BannerItem bannerItem) {
		if(("bg").equals(mServerType) || ("bg_maker").equals(mServerType)) {
			((ViewHolder)holder).mTextView.setVisibility(View.GONE);
		} else {
			((ViewHolder)holder).mTextView.setText(bannerItem.showtime);
		}
		((ViewHolder)holder).mTxtDownloadCount.setText("");
		
		ImageManager3.getInstance(mContext).displayImage(bannerItem.img_url, ((ViewHolder)holder).mImageView);
		
		((ViewHolder)holder).mImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
			try {
				// An ad of type pts always opens its link; any other type opens it only when
				// inform is set. Any exception during the click is swallowed.
				if(bannerItem.adType.equals("pts")) {
					BrowserUtil.openBrowser(mContext, bannerItem.link_url);
				} else {
					if(bannerItem.inform!=null){

						BrowserUtil.openBrowser(mContext, bannerItem.link_url);
					}
				}
			} catch(Exception e) {}
			}
		});
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header view needs no binding
		if (isHeader(position)){
			return;
		}
		
		// Index among the rows below the header; column choice and ad slots are both measured from
		// here.
		int customPosition = position;
		if(mHeaderView != null)
			customPosition = position - 1;

		if (holder instanceof ViewHolder) {
			if (mThemeItems[0].serverType.equals("pts_clock") || mThemeItems[0].serverType.equals("theme_mp3") || mThemeItems[0].serverType.equals("pts_cleaner")  || mThemeItems[0].serverType.equals("dodol") || mThemeItems[0].serverType.equals("day_week_bar") || mThemeItems[0].serverType.equals("pts_iconstyle") || mThemeItems[0].serverType.equals("golocker")
					|| mThemeItems[0].serverType.equals("golauncher") || mThemeItems[0].serverType.equals("omiswipe") || mThemeItems[0].serverType.equals("hola_launcher") || mThemeItems[0].serverType.equals("qihu_launcher") 
					|| mThemeItems[0].serverType.equals("bg") || mThemeItems[0].serverType.equals("gif_wallpaper") || mThemeItems[0].serverType.equals("pts_sticker")) {

				// Two-column types: the even index is the left column and gets the outer left gap,
				// the odd one the outer right gap.
				if ((customPosition % 2) == 0) {
					holder.itemView.setPadding(mGabTop, mGabTop, mGabImage, 0);
				} else {
					holder.itemView.setPadding(mGabImage, mGabTop, mGabTop, 0);
				}

			} else if (mThemeItems[0].serverType.equals("ktp")) {
				// Padding lines each image up within its column share. With mThemeWidth 360,
				// mWidth 320 and mGabImage 30: column 0 pads 30, column 1 pads 30 - (360 - 320 -
				// 30) = 20, column 2 pads 640 + 90 - 720 = 10, leaving 30 px between all cells.
				if ((customPosition % 3) == 0) {
					holder.itemView.setPadding(mGabImage, mGabImage, 0, 0);
				} else if ((customPosition % 3) == 1) {
					float temp = mThemeWidth - mWidth - mGabImage;
					temp = mGabImage - temp;
					holder.itemView.setPadding((int) temp, mGabImage, 0, 0);
				} else {
					float temp = mWidth * 2 + 3 * mGabImage - (mThemeWidth * 2);
					holder.itemView.setPadding((int) temp, mGabImage, 0, 0);
				}
			} else if (mThemeItems[0].serverType.equals("weibo_profile")) {
				holder.itemView.setPadding(mGabImage, mGabImage, mGabImage, mGabImage);
			} else if (mThemeItems[0].serverType.equals("weibo_cover")) {
				if ((customPosition % 2) == 0) {
					holder.itemView.setPadding(mGabImage, mGabImage, mGabImage / 2, 0);
				} else {
					holder.itemView.setPadding(mGabImage / 2, mGabImage, mGabImage, 0);
				}
			} else if (mThemeItems[0].serverType.equals("fb_cover") || mThemeItems[0].serverType.equals("pack")) {
				holder.itemView.setPadding(mGabTop, mGabTop, mGabTop, 0);
			} else {
				if (mThemeItems[0].serverType.equals("bg") || mThemeItems[0].serverType.equals("lbg") || mThemeItems[0].serverType.equals("gif_wallpaper") || mThemeItems[0].serverType.equals("bg_maker")) {
					// Wallpaper-like types use the image gap on top instead of the larger top gap.
					if ((customPosition % 3) == 0) {
						holder.itemView.setPadding(mGabTop, mGabImage, 0, 0);
					} else if ((customPosition % 3) == 1) {
						holder.itemView.setPadding(0, mGabImage, 0, 0);
					} else {
						holder.itemView.setPadding(0, mGabImage, mGabTop, 0);
					}
				} else {
					if ((customPosition % 3) == 0) {
						holder.itemView.setPadding(mGabTop, mGabTop, 0, 0);
					} else if ((customPosition % 3) == 1) {
						holder.itemView.setPadding(0, mGabTop, 0, 0);
					} else {
						holder.itemView.setPadding(0, mGabTop, mGabTop, 0);
					}
				}
			}
			
			((ViewHolder) holder).mImageNew.setVisibility(View.GONE);
			((ViewHolder) holder).mImgSponsor.setVisibility(View.GONE);
			
			// pos becomes the number of ad rows at or before this position, or the ad slot index
			// when this row is an ad.
			int pos = 0;
			if (mShowCategoryAd) {
				if (mStartPosition > customPosition) {
					pos = 0;
				} else {
					// Example with start 10 and interval 10: position 20 gives 1, matching slot 10
					// + 10; position 15 gives 0, then 1 because it lies past the first ad.
					pos = (customPosition - mStartPosition) / CATEGORY_AD_COUNT;
					if(pos < 0) pos = 0;
					if(pos == 0 && mStartPosition < customPosition) pos = 1;
				}

				
				// The first ad slot always shows banner 0; its inform URL is requested once, off
				// the main thread.
				if (mStartPosition == customPosition) {
					if(mBannerItem[0].inform != null) {
						if(!mbCaulyInfoUrlCalled[0]) {
							mbCaulyInfoUrlCalled[0] = true;
							new Thread(new Runnable() {
								public void run() {
									ServerList.requestUrl(mBannerItem[0].inform);
								}
							}).start();
						}
						((ViewHolder) holder).mImgSponsor.setVisibility(View.VISIBLE);
					} else {
						((ViewHolder) holder).mImgSponsor.setVisibility(View.GONE);
					}
						setItemAd(customPosition + 1, holder, mBannerItem[0]);
					return;
				} else if (customPosition != 0 && (mStartPosition+CATEGORY_AD_COUNT*pos) == customPosition) {
					if(mBannerItem[pos%mBannerItem.length].inform != null){
						((ViewHolder) holder).mImgSponsor.setVisibility(View.VISIBLE);
						if(!mbCaulyInfoUrlCalled[pos%mBannerItem.length]) {
							mbCaulyInfoUrlCalled[pos%mBannerItem.length] = true;
							// The URL is copied into a final local so the background thread can
							// read it.
							final String url = mBannerItem[pos%mBannerItem.length].inform;
							new Thread(new Runnable() {
								public void run() {
									ServerList.requestUrl(url);
								}
							}).start();
						}
					} else {
						((ViewHolder) holder).mImgSponsor.setVisibility(View.GONE);
					}
					setItemAd(customPosition + pos, holder, mBannerItem[pos%mBannerItem.length]);
					return;
				} else {
					// For a theme row, count the ads before it: position 15 gives 0 + 1 = 1, so
					// theme 14; position 25 gives 1 + 1 = 2, so theme 23.
					pos = (customPosition - mStartPosition) / CATEGORY_AD_COUNT;
					if(pos < 0) pos = 0;
					if(mStartPosition < customPosition) pos++;
			}
			}
			
			
			// Theme index after the header and preceding ads are removed.
			final ThemeItem item = mThemeItems[customPosition - pos];
			final int themePos = customPosition - pos;
			
			// The new badge shows when the modify time plus one day is after mNow; with a null
			// date the badge stays hidden.
			if (item.modifyDate != null) {
				mCalendar.setTimeInMillis(item.modifyDate);
				mCalendar.add(Calendar.DATE, 1);
				if (mCalendar.getTimeInMillis() > mNow.getTime()) {
					((ViewHolder) holder).mImageNew.setVisibility(View.VISIBLE);
				}else{
					((ViewHolder) holder).mImageNew.setVisibility(View.GONE);
				}
			}

			((ViewHolder)holder).mTxtDownloadCount.setText(String.valueOf(item.downloadCount));

			//TextView
			((ViewHolder) holder).mTextView.setText(item.title);
			
			//ImageEvent
			if (("pts_iconstyle").equals(mServerType)||("fb_cover").equals(mServerType)|| ("pts_stamp").equals(mServerType)) {
				// These types show image1Url instead of thumbUrl.
				ImageManager3.getInstance(mContext).displayImageWithLoadingImage(item.image1Url, ((ViewHolder) holder).mImageView, ((ViewHolder) holder).mImgLoading);
			} else {
				ImageManager3.getInstance(mContext).displayImageWithLoadingImage(item.thumbUrl, ((ViewHolder) holder).mImageView, ((ViewHolder) holder).mImgLoading);
			}

			((ViewHolder) holder).mImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener gets the whole array, the clicked item and its index in that
					// array, not the adapter position.
					mIsendThemeListener.onSendTheme(mThemeItems, item, themePos);
				}
			});
			
			// Give the last row a bottom margin so it is not covered by the bottom bar
			if (!mHideBottomBar && mMainFragmentManager != null) {
				GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) ((ViewHolder) holder).itemView.getLayoutParams();
				int getColumns = mMainFragmentManager.getNumberColumns(mServerType);
				
				// Row counts use rounded-up division of the non-header count. Example: 33 rows in
				// 3 columns gives 11 lines, and position 30 gives 31 / 3 = 10 plus 1 for the
				// remainder, so 11, the last line.
				int len = (getItemCount() - (mHeaderView != null ? 1 : 0)) / getColumns;
				int currentLine = (customPosition + 1) / getColumns;
				if((customPosition + 1) % getColumns != 0) {
					currentLine++;
				}
				if((getItemCount() - (mHeaderView != null ? 1 : 0)) % getColumns != 0) {
					len++;
				}
				if(currentLine == len) {
					// Margins are only rewritten when they differ, and a recycled holder that
					// moved off the last line has its extra margin removed.
					if(lp.bottomMargin <= 0) {
						// Sets a 50 dp bottom margin and zeroes the other three margins.
						lp.setMargins(0, 0, 0, DisplayHelper.PxFromDp(mContext, 50.0f));
						((ViewHolder) holder).itemView.setLayoutParams(lp);
					}
				} else {
					if(lp.bottomMargin > 0) {
						lp.setMargins(0, 0, 0, 0);
						((ViewHolder) holder).itemView.setLayoutParams(lp);
					}
				}
			}
		}
	}

}
