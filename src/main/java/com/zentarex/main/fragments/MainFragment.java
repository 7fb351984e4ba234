/*
 * Builds the home screen: an auto-advancing banner pager with indicator dots, four sub-banner
 * images, four category tiles and magazine sections, all filled from values already saved in Pref
 * rather than fetched here. onCreateView wires the views, attaches a scroll listener that fades in
 * the title bar, then calls initMainBanner, initSubMenuUi, initMiniDot and initMagazineItems in
 * that order. mHandler, mRunable and the page-change listener share mCurrentBannerPos to move the
 * pager every 3000 ms, and onDestroyView removes the pending callback. Clicks open theme lists,
 * detail activities, scheme links, the browser or the notice page.
 */
package com.zentarex.main.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentarex.main.BaseFragment;
import com.zentarex.main.R;
import com.zentarex.main.activity.CommonDetailActivity;
import com.zentarex.main.activity.GIFDetailActivity;
import com.zentarex.main.activity.WallPaperDetailActivity;
import com.zentarex.main.adapter.MainBannerPagerAdapter;
import com.zentarex.network.ServerList;
import com.zentarex.util.BrowserUtil;
import com.zentarex.util.DisplayHelper;
import com.zentarex.util.ImageManager3;
import com.zentarex.util.PTSSchemeParser;
import com.zentarex.util.Pref;
import com.zentarex.util.ServerTypeNameMatcher;
import com.zentarex.view.ViewPagerCustomDuration;
import com.iconnect.packet.pts.BannerItem;
import com.iconnect.packet.pts.MagazineItem;
import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.ThemeItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.io.FilenameUtils;

public class MainFragment extends BaseFragment implements View.OnClickListener{
	
	private View mThisView;
	private ViewPagerCustomDuration mViewPager;
	private MainBannerPagerAdapter mMainBannerPagerAdapter;
	private LinearLayout mMinidotContainer;
	/**
	 * Four fixed slots; initMainBanner never gives mSubBannerItems more than four entries, so
	 * index i stays in range.
	 */
	private ImageView mSubBanner[] = new ImageView[4];
	
	private ScrollView mScrollView;
	private View mViewAlpha;
	private TextView mTvTitle;
	
	/**
	 * Both arrays are split from the saved "main_banner" packet and stay null when nothing was
	 * saved.
	 */
	private BannerItem mMainBannerItems[];
	private BannerItem mSubBannerItems[];
	
	/**
	 * Shared by initMiniDot, the page-change listener and mRunable, so manual swipes and the timer
	 * continue from the same page.
	 */
	private int mCurrentBannerPos = 0;
	
	/**
	 * Last alpha applied, kept so the scroll listener can skip setAlpha when the value has not
	 * changed.
	 */
	private float mPrevAlpha = 0.0f;
	
	private LinearLayout mLayoutThemeMain;
	private LinearLayout mLayoutThemeSub;
	private LinearLayout mLayoutThemeSub2;
	
	/**
	 * Compared against the parsed type_tab in getMagazineItemView; any other value yields a view
	 * with only its title set.
	 */
	private int TYPE_THUMB_3 = 1; // 3개 그대로 출력
	private int TYPE_EXTRA_3 = 6; // 3개가 extra 용 이미지
	
	/**
	 * In dp; converted with PxFromDp before use as thumbnail padding and in the three-per-row
	 * width math.
	 */
	private float DEFAULT_MARGIN_TOP = 12.33f;
	private float DEFAULT_MARGIN_IMAGE_GAB = 6.67f;
	
	private int BG_WIDTH = 720;
	private int BG_HEIGHT = 395;
	private int PACK_WIDTH = 695;
	private int PACK_HEIGHT = 262;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mThisView = inflater.inflate(R.layout.activity_main, container, false);

    	mThisView.findViewById(R.id.layout_wallpaper).setOnClickListener(this);
    	mThisView.findViewById(R.id.layout_launcher).setOnClickListener(this);
    	mThisView.findViewById(R.id.layout_util).setOnClickListener(this);
    	mThisView.findViewById(R.id.layout_widget).setOnClickListener(this);
    	mThisView.findViewById(R.id.layout_btn_notice).setOnClickListener(this);
    	mThisView.findViewById(R.id.btn_settting).setOnClickListener(this);
    	
    	mLayoutThemeMain = (LinearLayout)mThisView.findViewById(R.id.layout_theme_banner_main);
    	mLayoutThemeSub = (LinearLayout)mThisView.findViewById(R.id.layout_theme_banner_sub);
    	mLayoutThemeSub2 = (LinearLayout)mThisView.findViewById(R.id.layout_theme_banner_sub2);
    	
    	mSubBanner[0] = (ImageView)mThisView.findViewById(R.id.img_sub_banner_1);
    	mSubBanner[1] = (ImageView)mThisView.findViewById(R.id.img_sub_banner_2);
    	mSubBanner[2] = (ImageView)mThisView.findViewById(R.id.img_sub_banner_3);
    	mSubBanner[3] = (ImageView)mThisView.findViewById(R.id.img_sub_banner_4);
    	for( ImageView iv: mSubBanner )
    		iv.setOnClickListener(this);
    	
    	mTvTitle = (TextView)mThisView.findViewById(R.id.txt_title);
    	mViewAlpha = mThisView.findViewById(R.id.layout_alpha);
    	
      	// Both start fully transparent; only the scroll listener raises them.
      	mViewAlpha.setAlpha(0.0f);
      	mTvTitle.setAlpha(0.0f);
    	
		mViewPager = (ViewPagerCustomDuration) mThisView.findViewById(R.id.viewPager);
		mViewPager.setScrollDuration(1000);
		
	   	mMinidotContainer = (LinearLayout)mThisView.findViewById(R.id.minidot_container);
	   	
	   	// 스크롤 위치에 따라 상단 알파값 변경
	   	mScrollView = (ScrollView)mThisView.findViewById(R.id.scrollView);
	    
	    // Alpha is scrollY divided by 200dp in pixels, capped at 0.95. Example: if rateH is 400
	    // px, scrollY 200 gives 0.5 and scrollY 1000 gives 2.5, capped to 0.95.
	    final float rateH = DisplayHelper.PxFromDp(getActivity(), 200.0f);
	    final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {		            
	    	
	    	@Override
	    	public void onScrollChanged() {
	    		float currentH = mScrollView.getScrollY();
	    		float rate = currentH / rateH; 
	    		if( rate > 0.95f )
	    			rate = 0.95f;
	    		if( rate != mPrevAlpha )
	    		{
	    			mViewAlpha.setAlpha(rate);
	    			mTvTitle.setAlpha(rate);
	    		}
	    		mPrevAlpha = rate;
	    	}
	    };
	    // The scroll listener is attached lazily on the first touch, and attached again if the
	    // observer it was added to is no longer alive. Returning false leaves the touch to the
	    // ScrollView, so scrolling still works.
	    mScrollView.setOnTouchListener(new View.OnTouchListener() {
            private ViewTreeObserver observer;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	
                if(observer == null) {
                    observer = mScrollView.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                }else if (!observer.isAlive()) {
                    observer = mScrollView.getViewTreeObserver();
                    observer.removeOnScrollChangedListener(onScrollChangedListener);
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                }
                return false;
            }
        });
	    
	    // Order matters: initMainBanner sets the pager adapter that initMiniDot reads through
	    // getAdapter().getCount().
	    initMainBanner();
	    initSubMenuUi();
	    initMiniDot();
	    initMagazineItems();
	    
    	return mThisView;    	
	}

    @Override
    public void onDestroyView() {
    	// mRunable reposts itself, so without this removal it would keep moving the pager after
    	// the view is torn down.
    	mHandler.removeCallbacks(mRunable);
    	super.onDestroyView();
    }
    
    /**
     * Lays out the saved magazine items: one item goes to the main area; two to four give items[0]
     * to main and the rest to sub; more than four give items[0] to main, 1 to 3 to sub and the
     * rest to sub2. Example: six items give main 0, sub 1 to 3, sub2 4 and 5. Any exception,
     * including a failed type_tab parse, is logged and stops the remaining items.
     */
    private void initMagazineItems() {

    	try {
    		Packet mainBannerPacket = 
    				(Packet) Pref.load(getActivity(), "pref_key_cls_magazine_item");    		
	    	if( mainBannerPacket != null ) {
	    		MagazineItem items[] = (MagazineItem[]) mainBannerPacket.getData();
	    		if( items == null )
	    			Log.d("tag", "매거진 아이템 널임");
	    		else if( items.length > 1 )
	    		{
	    			View v = getMagazineItemView(items[0]);
	    			if( v != null ) {
	    				Log.d("tag", "메인 매거진 아이템 추가");
	    				mLayoutThemeMain.addView(v);
	    			}
	    			
	    			if( items.length > 4 ) {
	    				// 첫번째 아이템부터 최대 3개까지 서브 아이템
		    			for( int i=1; i<4; ++i ) {
		    				v = getMagazineItemView(items[i]);
		    				if( v != null )
		    					mLayoutThemeSub.addView(v);
		    			}
		    			// 나머지는 서브2 아이템 (서브2는 세로로 늘어볼 영역임)
		    			for( int i=4; i<items.length; ++i ) {
		    				v = getMagazineItemView(items[i]);
		    				if( v != null ) {
		    					// sub2 is made visible only once it actually gets a child view.
		    					mLayoutThemeSub2.setVisibility(View.VISIBLE);
		    					mLayoutThemeSub2.addView(v);
		    				}
		    			}
	    			}
	    			else {
		    			// 첫번째 아이템부터 최대 3개까지 서브 아이템
		    			for( int i=1; i<items.length; ++i ) {
		    				v = getMagazineItemView(items[i]);
		    				if( v != null )
		    					mLayoutThemeSub.addView(v);
		    			}
	    			}
	    		}
	    		else if( items.length == 1 ) {
	    			View v = getMagazineItemView(items[0]);
	    			if( v != null )
	    				mLayoutThemeMain.addView(v);
	    		}
    		
	    	}
	    	else {
	    		Log.d("tag", "매거진 아이템 널임~~");
	    	}
	    	
    	}catch(Exception e) {
    		Log.d("tag", "예외 발생!!!!!!");
    		
    	}
	    	
    }
    
    /**
     * Returns null only for a null item. Integer.valueOf throws on a non-numeric type_tab, which
     * ends the caller's loop through its catch.
     */
    private View getMagazineItemView(MagazineItem item_param) {
    	if( item_param == null )
    		return null;
    	
    	View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_magazine_item, null);
    	
    	// 제목 표시
    	if( item_param.title != null ) {
    		v.findViewById(R.id.title).setVisibility(View.VISIBLE);
    		((TextView)v.findViewById(R.id.title)).setText(item_param.title);
    	}
    	else {
    		v.findViewById(R.id.title).setVisibility(View.GONE);
    	}
    	
    	// hide subtitle
    	v.findViewById(R.id.subtitle).setVisibility(View.GONE);
    	
    	
    	// 여기서 타입 설정!
    	int type = Integer.valueOf(item_param.type_tab);
		if( type == TYPE_THUMB_3 )
		{
			// 서버타입 타이틀 표시 (wallpaper... 이런...)
			String title = ServerTypeNameMatcher.getMagazineThemeName(getActivity(), item_param.type_theme);
			if( title != null )
			{
				v.findViewById(R.id.txt_theme_type).setVisibility(View.VISIBLE);
				((TextView)v.findViewById(R.id.txt_theme_type)).setText(title);
				
				// The badge colour is chosen only when a first theme item exists. Otherwise the
				// badge keeps its text and default background. Unlisted theme types hide the
				// badge.
				if( item_param.themeItem != null && item_param.themeItem.length > 0 && item_param.themeItem[0] != null )
				{
					if( "bg".equals(item_param.type_theme) || "gif_wallpaper".equals(item_param.type_theme)
							|| "ktp".equals(item_param.type_theme) )
						v.findViewById(R.id.txt_theme_type).setBackgroundResource(R.drawable.btn_pink_server_type);
					else if( "hola_launcher".equals(item_param.type_theme) || "qihu_launcher".equals(item_param.type_theme))
						v.findViewById(R.id.txt_theme_type).setBackgroundResource(R.drawable.btn_blue_server_type);
					else if( "omiswipe".equals(item_param.type_theme) )
						v.findViewById(R.id.txt_theme_type).setBackgroundResource(R.drawable.btn_purple_server_type);
					else if( "pts_clock".equals(item_param.type_theme) )
						v.findViewById(R.id.txt_theme_type).setBackgroundResource(R.drawable.btn_yellow_server_type);
					else
						v.findViewById(R.id.txt_theme_type).setVisibility(View.GONE);
				}
			}
			else
				v.findViewById(R.id.txt_theme_type).setVisibility(View.GONE);

			// Adds at most three thumbnails, without per-item titles.
			addThemeItems(v, item_param.themeItem, 3, false, item_param.type_theme);
    	}
    	else if( type == TYPE_EXTRA_3 )
    	{
    		// Uses the item's three extra image, URL and title fields instead of its theme items.
    		addExtraItems(v, item_param, 3, false, true);
    	}
		
		return v;
    }
    
    /**
     * The notice icon shows as new unless the date the user last opened matches the saved notice
     * date; the notice click copies that date over.
     */
    private void initMainBanner()
    {
    	// 공지사항 새로운거 없으면 스킨 변경
    	String notice = (String) Pref.load(getActivity(), "pref_notice_user");
		if( notice == null )
			((ImageView)mThisView.findViewById(R.id.btn_notice)).setImageResource(R.drawable.btn_notice_new);
		else {
			String compare = (String) Pref.load(getActivity(), "pref_notice_yyyyMMdd");
			if( notice.equals(compare) )
				((ImageView)mThisView.findViewById(R.id.btn_notice)).setImageResource(R.drawable.btn_notice);
			else
				((ImageView)mThisView.findViewById(R.id.btn_notice)).setImageResource(R.drawable.btn_notice_new);
		}

		
    	// 저장된 요청 있으면 가져오기
	    try{
	    	Packet mainBannerPacket = 
			(Packet) Pref.load(getActivity(), "main_banner");
	    	ArrayList<BannerItem> banner = new ArrayList<BannerItem>();
	    	ArrayList<BannerItem> banner2 = new ArrayList<BannerItem>();
	    	if( mainBannerPacket != null ) {
	    		BannerItem items[] = (BannerItem[]) mainBannerPacket.getData();
	    		{
	    			if( items != null ) {
	    				// 마지막 4개는 서브 배너, 나머지는 메인 배너
	    				int x = Math.max(0, items.length - 4);
		    			for( int i=0; i<x; ++i )
		    				banner.add(items[i]);
		    			for( int i=x; i<items.length; ++i )
		    				banner2.add(items[i]);
	    				
	    			mMainBannerItems = banner.toArray(new BannerItem[banner.size()]);
	    			mSubBannerItems = banner2.toArray(new BannerItem[banner2.size()]);
	    			}
	    		}
	    	}
	    }catch(Exception e) {
	    	
	    }
	    
	    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mViewPager.getLayoutParams();
		int w = DisplayHelper.getDeviceWidth(getActivity());
		// Keeps a 1080:650 ratio: width 1080 gives height 650, width 720 gives 433.
		int h = (w * 650) / 1080;
		lp.width = w;
		lp.height = h;
		mViewPager.setLayoutParams(lp);
    	
		// 배너 설정
	    mMainBannerPagerAdapter = new MainBannerPagerAdapter(this, mMainBannerItems);
		mViewPager.setAdapter(mMainBannerPagerAdapter);
		boolean visibleNotice = (Boolean) Pref.load(getActivity(), "single_notice_visible");
				
		if( visibleNotice ) {
			mThisView.findViewById(R.id.img_ico_magazine_new_1).setVisibility(View.VISIBLE);
			mThisView.findViewById(R.id.img_ico_magazine_new_2).setVisibility(View.VISIBLE);
		}
		else {
			mThisView.findViewById(R.id.img_ico_magazine_new_1).setVisibility(View.GONE);
			mThisView.findViewById(R.id.img_ico_magazine_new_2).setVisibility(View.GONE);
		}
			
		// ( 매거진 인듯, notice 인듯)
		String txt1 = (String) Pref.load(getActivity(), "single_notice_text");
		String txt2 =  (String) Pref.load(getActivity(), "single_notice_url");
		
		if( txt1 != null ) {
			((TextView) mThisView.findViewById(R.id.txt_main_banner_title_1)).setText(txt1);
			mThisView.findViewById(R.id.txt_main_banner_title_1).setVisibility(View.VISIBLE);
		}
		else {
			mThisView.findViewById(R.id.txt_main_banner_title_1).setVisibility(View.GONE);
		}
		
		if( txt2 != null ) {
			((TextView) mThisView.findViewById(R.id.txt_main_banner_title_2)).setText(txt2);
			mThisView.findViewById(R.id.txt_main_banner_title_2).setVisibility(View.VISIBLE);
		}
		else
			mThisView.findViewById(R.id.txt_main_banner_title_2).setVisibility(View.GONE);
    	
		try {
			// Half the screen width minus 6dp and 24.66dp, with height at 320/512 of that.
			// Example: if the dp terms come to 12 and 49 px, width 1080 gives 540 − 12 − 49 = 479
			// and height 479 × 320 / 512 = 299.
			int image_width = DisplayHelper.getDeviceWidth(getActivity()) / 2;
			image_width -= DisplayHelper.PxFromDp(getActivity(), 6.0f);
			image_width -= DisplayHelper.PxFromDp(getActivity(), 24.66f);
			int image_height = (image_width*320) / 512;
			
			LinearLayout.LayoutParams lp_left = (LinearLayout.LayoutParams)mThisView.findViewById(R.id.img_sub_banner_1).getLayoutParams();
			LinearLayout.LayoutParams lp_right = (LinearLayout.LayoutParams)mThisView.findViewById(R.id.img_sub_banner_2).getLayoutParams();
		
			lp_left.height = image_height;
			lp_right.height = image_height;
			
			lp_left.width = image_width;
			lp_right.width = image_width;
			
			mThisView.findViewById(R.id.img_sub_banner_1).setLayoutParams(lp_left);
			mThisView.findViewById(R.id.img_sub_banner_2).setLayoutParams(lp_right);
			// Slots 3 and 4 reuse the params objects of slots 1 and 2, so each pair shares one
			// instance and the same size.
			mThisView.findViewById(R.id.img_sub_banner_3).setLayoutParams(lp_left);
			mThisView.findViewById(R.id.img_sub_banner_4).setLayoutParams(lp_right);
			
			// Walks the saved sub banner items, at most four, into the four-slot mSubBanner array.
			// If no packet was saved, mSubBannerItems is still null here, and the catch ends the
			// loop.
			for( int i=0; i<mSubBannerItems.length; ++i ) {
				mSubBanner[i].setPadding(1, 1, 1, 1);
				mSubBanner[i].setBackgroundResource(R.drawable.image_border);
				// The link stored as the tag is what onClick reads and passes to PTSSchemeParser.
				mSubBanner[i].setTag(mSubBannerItems[i].link_url);
				ImageManager3.getInstance(getActivity()).displayImage(mSubBannerItems[i].img_url, mSubBanner[i]);
			}
		} catch(Exception e) {
			
		}
    }
    
    /**
     * Sizes the four category tiles: subtract the two dp gaps from the screen width, halve it,
     * then take 138/512 of it as height. Example: 1080 − 12 − 49 = 1019, halved to 509, height 509
     * × 138 / 512 = 137.
     */
    private void initSubMenuUi()
    {
		int w = DisplayHelper.getDeviceWidth(getActivity());
		w -= DisplayHelper.PxFromDp(getActivity(), 6.0f);
		w -= DisplayHelper.PxFromDp(getActivity(), 24.66f);
		w /= 2;
		int h = (w * 138) / 512;
		LinearLayout.LayoutParams lp_left = (LinearLayout.LayoutParams)mThisView.findViewById(R.id.layout_wallpaper).getLayoutParams();
		LinearLayout.LayoutParams lp_right = (LinearLayout.LayoutParams)mThisView.findViewById(R.id.layout_launcher).getLayoutParams();
	
		lp_left.height = h;
		lp_right.height = h;
		
		lp_left.width = w;
		lp_right.width = w;
		
		mThisView.findViewById(R.id.layout_wallpaper).setLayoutParams(lp_left);
		mThisView.findViewById(R.id.layout_launcher).setLayoutParams(lp_right);
		mThisView.findViewById(R.id.layout_util).setLayoutParams(lp_left);
		mThisView.findViewById(R.id.layout_widget).setLayoutParams(lp_right);
    }
    
    /**
     * With no pages, no dots are built and no timer starts. With more than one page, the start
     * page is random in 0 to count − 2, so the last page is never first; five pages give
     * nextInt(4), that is 0 to 3.
     */
    private void initMiniDot()
    {
    	int count = mViewPager.getAdapter().getCount();
		if( count > 0 ) {
			Random rand = new Random();
			if( count == 1 )
				mCurrentBannerPos = 0;
			else
				mCurrentBannerPos = rand.nextInt(count - 1);
			
	 		mViewPager.setCurrentItem(mCurrentBannerPos);
	 		
			for( int i=0; i<count; ++i ) {
				View view = new View(getActivity());
				view.setBackgroundResource(R.drawable.selector_minidot_main_banner);
				// One dot per page, with only the start page's dot selected; onPageSelected later
				// moves the selection.
				view.setSelected(i==mCurrentBannerPos);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								DisplayHelper.PxFromDp(getActivity(), 4.0f),
								DisplayHelper.PxFromDp(getActivity(), 4.0f));
				lp.rightMargin = DisplayHelper.PxFromDp(getActivity(), 4.0f);
				lp.leftMargin = DisplayHelper.PxFromDp(getActivity(), 4.0f);
				mMinidotContainer.addView(view, lp);
			}
	 		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					mCurrentBannerPos = position;
					setSelectMinidot(position);
				}
			});
	 		// 타이머 돌리기
	 		mViewPager.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A drag cancels the pending advance and releasing reschedules it 3000 ms
					// later, so the timer pauses while the user swipes.
					switch( event.getAction() ){
					
					case MotionEvent.ACTION_MOVE:
						if( mHandler != null )
							mHandler.removeCallbacks(mRunable);
						break;
					case MotionEvent.ACTION_UP:
						if( mHandler != null ) {
							mHandler.removeCallbacks(mRunable);
							mHandler.postDelayed(mRunable, 3000);
						}
						break;
					}
					// Stops the parent from taking the gesture so horizontal swipes reach the
					// pager; returning false still lets the pager handle the touch.
					mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
	 		// First scheduling of the auto-advance; mRunable reposts itself after this.
	 		mHandler.postDelayed(mRunable, 3000);
		}
    }
    
	/**
	 * Clears every dot, then selects the one at position; a position with no child leaves no dot
	 * selected.
	 */
	public void setSelectMinidot(int position) {
		try {
			if( mMinidotContainer != null ) {
				int count = mMinidotContainer.getChildCount();
				for( int i=0; i<count; ++i ) {
					if( mMinidotContainer.getChildAt(i) != null )
						mMinidotContainer.getChildAt(i).setSelected(false);
				}
				if( mMinidotContainer.getChildAt(position) != null )
					mMinidotContainer.getChildAt(position).setSelected(true);
			}
		} catch( Exception e) {
			
		}
	}
	
    
    /**
     * Category tiles open CommonThemeMainFragment with a server type, sub banners run their tagged
     * link, and the notice button opens the notice page.
     */
    @Override
	public void onClick(View v) {
		switch( v.getId() ) {
			case R.id.btn_settting:
				startFragmentForAnimation(SettingsFragment.class, null);
				break;
			case R.id.layout_wallpaper:
				loadThemeList("bg");
				break;
			case R.id.layout_launcher:
				// The launcher type depends on which server region ServerList reports as
				// connected.
				if( ServerList.isChinaServerConnect(getActivity()) )
					loadThemeList("qihu_launcher");
				else
					loadThemeList("hola_launcher");
				break;
			case R.id.layout_util:
				loadThemeList("omiswipe");
				break;
			case R.id.layout_widget:
				loadThemeList("pts_clock");
				break;
			case R.id.img_sub_banner_1:
			{
				String url = (String) v.getTag();
				if( url != null )
					PTSSchemeParser.parseAndRun(this, Uri.parse(url));
				break;
			}
			case R.id.img_sub_banner_2:
			{
				String url = (String) v.getTag();
				if( url != null )
					PTSSchemeParser.parseAndRun(this, Uri.parse(url));
				break;
			}
			case R.id.img_sub_banner_3:
			{
				String url = (String) v.getTag();
				if( url != null )
					PTSSchemeParser.parseAndRun(this, Uri.parse(url));
				break;
			}
			case R.id.img_sub_banner_4:
			{
				String url = (String) v.getTag();
				if( url != null )
					PTSSchemeParser.parseAndRun(this, Uri.parse(url));
				break;
			}
			case R.id.layout_btn_notice: {
				// 공지사항
				// 사용자 프레프 저장하기
				String yMd = (String) Pref.load(getActivity(), "pref_notice_yyyyMMdd");
				if( yMd != null )
					Pref.save(getActivity(), "pref_notice_user", yMd);
				
				((ImageView)mThisView.findViewById(R.id.btn_notice)).setImageResource(R.drawable.btn_notice);
				
				Bundle b = new Bundle();
		        b.putString("TITLE", getActivity().getString(R.string.notice));
		        b.putString("URL", ServerList.URL_NOTICE);
				startFragmentForAnimation(CommonBrowserFragment.class, b);
				break;
			}
		}
	}
    
    /**
     * Shared by initMiniDot, the pager touch listener and onDestroyView. mHandler is declared
     * later, but run reads it only when called, after every field initializer has run.
     */
    private Runnable mRunable = new Runnable() {
		
		@Override
		public void run() {
			// Steps forward one page per run and reposts itself every 3000 ms, so it keeps going
			// until the handler callbacks are removed. After the adapter's last page it wraps to
			// the first.
			if (mViewPager!= null) {
				if(mCurrentBannerPos >= mViewPager.getAdapter().getCount() - 1)
					mCurrentBannerPos = 0;
				else
					mCurrentBannerPos++;
		 		mViewPager.setCurrentItem(mCurrentBannerPos, true);
		 		mHandler.postDelayed(mRunable, 3000);
		 	}
	 	}

	};
	
	/**
	 * Built during field initialization, so it uses the Looper of the thread that constructs the
	 * fragment.
	 */
	private Handler mHandler  = new Handler();
    
    /**
     * Opens the theme list for one server type; the key SERVER_TYPE is what
     * CommonThemeMainFragment receives.
     */
    private void loadThemeList(String serverType)
    {
    	Bundle b = new Bundle();
    	b.putString("SERVER_TYPE", serverType);
    	startFragmentForAnimation(CommonThemeMainFragment.class, b);
    }
    
    /**
     * Only the file name part of the URL is encoded, with spaces as %20 instead of +. Example:
     * path "a/" with name "b c.png" becomes "a/b%20c.png". The item view is made visible only once
     * a bitmap arrives, and load or encoding errors are ignored.
     */
    private void setThemeThumbImage(final View v, final ImageView thumb, String url)
    {
    	try {
    	
			String decUrl = FilenameUtils.getFullPath(url);
			String name = FilenameUtils.getName(url);
			name = URLEncoder.encode(name, "utf-8").replace("+", "%20");
			decUrl += name;
    		ImageManager3.getInstance(getActivity()).loadImage(decUrl, true, new ImageManager3.OnloadImageCompleteListener() {
				
				@Override
				public void onLoadImageComplete(Bitmap bitmap) {
					if( bitmap != null ) {
						try {
							thumb.setImageBitmap(bitmap);
							v.setVisibility(View.VISIBLE);
							addRecycleView(thumb);
							thumb.setBackgroundResource(R.drawable.image_border);
						} catch(Exception e) {
							
						}
					}
				}
			});
    	} catch (Exception e) {}
    }
    
    /**
     * Picks the detail screen from serverType, which addThemeItems sets on each item. The "pack"
     * type returns without launching anything.
     */
    private void onMoveToThemeDetail(ThemeItem item)
    {
		Intent intent;
		if( item.serverType.equals("bg") ||
				item.serverType.equals("ktp") ||
				item.serverType.equals("fb_cover") ||
				"bg_maker".equals(item.serverType) ||
				"weibo_cover".equals(item.serverType) ||
				"weibo_profile".equals(item.serverType) ||
				"pts_sticker".equals(item.serverType)  
				)
		{
			intent = new Intent(getActivity() , WallPaperDetailActivity.class);
			intent.putExtra("THEME_ITEM", item);
			// Only the wallpaper branch also passes the server type as an extra.
			intent.putExtra("SERVER_TYPE", item.serverType);
		}
		else if( item.serverType.equals("pack") )
		{
		    return;
		}
		else if( item.serverType.equals("gif_wallpaper"))
		{
			intent = new Intent(getActivity() , GIFDetailActivity.class);
			intent.putExtra("THEME_ITEM", item);
		}
		else
		{
			intent = new Intent(getActivity() , CommonDetailActivity.class);
			intent.putExtra("THEME_ITEM", item);
		}
		getActivity().startActivity(intent);
    }
	
	/**
	 * The thumb's tag is the ThemeItem that addThemeItems attached.
	 */
	private View.OnClickListener mThemeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThemeItem item = (ThemeItem) v.getTag();
				onMoveToThemeDetail(item);
			}
	};
	
	/**
	 * The link is first tried as an app scheme; only when parseAndRun returns false is it opened
	 * in the browser.
	 */
	private View.OnClickListener mLinkClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			LinkItem item = (LinkItem) v.getTag();
			
			if( !PTSSchemeParser.parseAndRun(MainFragment.this, Uri.parse(item.url)) )
				BrowserUtil.openBrowser(getActivity(), item.url);
		}
	};
	
	/**
	 * Adds up to size thumbnails and stops at the first missing or null item. It writes serverType
	 * into each item so the click handler can route it.
	 */
	private void addThemeItems(View v, ThemeItem items[], int size, boolean isShowTitle, String serverType)
	{
		if( items != null ) {
			for( int i=0; i<size; ++i ) {
				if( items.length <= i || items[i] == null )
					break;
				
				View vv = LayoutInflater.from(getActivity()).inflate(R.layout.magazine_theme_item, null);
				
				if( isShowTitle ) {
					if( "bg".equals(serverType) ||
						"bg_maker".equals(serverType) ) {
						vv.findViewById(R.id.txt_theme).setVisibility(View.GONE);
					}
					else {
						vv.findViewById(R.id.txt_theme).setVisibility(View.VISIBLE);
						((TextView)vv.findViewById(R.id.txt_theme)).setText(items[i].title);
					}
				}
				else {
					vv.findViewById(R.id.txt_theme).setVisibility(View.GONE);
				}
				
				ImageView thumb = (ImageView) vv.findViewById(R.id.thumb);
				items[i].serverType = serverType;
				thumb.setTag(items[i]);
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				thumb.setOnClickListener(mThemeClickListener);
				int deviceW = DisplayHelper.getDeviceWidth(getActivity());
				int gabTop = DisplayHelper.PxFromDp(getActivity(), DEFAULT_MARGIN_TOP);
				int gabW   = DisplayHelper.PxFromDp(getActivity(), DEFAULT_MARGIN_IMAGE_GAB);
				
				int bw = 0;
				// 한 줄에 3개, 좌우 여백과 이미지 사이 간격을 뺀 폭
				int imageWidth = deviceW - (gabW * 2) - (gabTop * 2) - 6;
				int w = imageWidth / 3;
				int h = (w / 3) * 5;
				
				LinearLayout ll = (LinearLayout)v.findViewById(R.id.layout_themeitem);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
				// The padding depends on the column: the first column has gabTop on its left, the
				// middle has gabW on both sides, and the last has gabTop on its right.
				if( i%3 == 0 )
					vv.setPadding(gabTop, gabW, bw, 0);
				else if( i%3 == 1 )
					vv.setPadding(gabW, gabW, gabW, 0);
				else
					vv.setPadding(bw, gabW, gabTop, 0);
					
				thumb.setLayoutParams(lp);
				ll.addView(vv);
				// The image loads asynchronously; the view is added now but becomes visible only
				// when its bitmap loads.
				setThemeThumbImage(vv, thumb, items[i].thumbUrl);
			}
		}
		
	}
	
	/**
	 * Builds up to size link thumbnails from the three extra slots and stops at the first slot
	 * lacking a link or an image URL. The stored title falls back to the magazine title when the
	 * slot title is null.
	 */
	private void addExtraItems(View v, MagazineItem item, int size, 
			boolean isfull, boolean isShowtitle)
	{
		String imageUrls[] = new String[]{
				item.extraImage1, item.extraImage2, item.extraImage3
		};
		
		String link[] = new String[]{
				item.extraUrl1, item.extraUrl2, item.extraUrl3
		};
		
		String title[] = new String[] {
				item.extraTitle1, item.extraTitle2, item.extraTitle3
		};
		
		
		for( int i=0; i<size; ++i ) {
			if( link[i] == null || imageUrls[i] == null )
				break;
			
			View vv = LayoutInflater.from(getActivity()).inflate(R.layout.magazine_theme_item, null);
			if( isShowtitle ) {
				vv.findViewById(R.id.txt_theme).setVisibility(View.VISIBLE);
				((TextView)vv.findViewById(R.id.txt_theme)).setText(title[i]);
			}
			else {
				vv.findViewById(R.id.txt_theme).setVisibility(View.GONE);
			}
			
			ImageView thumb = (ImageView) vv.findViewById(R.id.thumb);

			thumb.setOnClickListener(mLinkClickListener);
			LinkItem linkItem = new LinkItem();
			linkItem.url = new String(link[i]);
			if( title[i] != null )
				linkItem.title = new String(title[i]);
			else if( item.title != null )
				linkItem.title = new String(item.title);
			
			thumb.setTag(linkItem);
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int deviceW = DisplayHelper.getDeviceWidth(getActivity());
			int gabTop = DisplayHelper.PxFromDp(getActivity(), DEFAULT_MARGIN_TOP);
			int gabW   = DisplayHelper.PxFromDp(getActivity(), DEFAULT_MARGIN_IMAGE_GAB);
			
			int bw = 0;
			// 한 줄에 3개, 좌우 여백과 이미지 사이 간격을 뺀 폭
			int imageWidth = deviceW - (gabW * 2) - (gabTop * 2) - 6;
			int w = imageWidth / 3;
			int h = (w / 3) * 5;
			
			LinearLayout ll = (LinearLayout)v.findViewById(R.id.layout_themeitem);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			if( i%3 == 0 )
				vv.setPadding(gabTop, gabW, bw, 0);
			else if( i%3 == 1 )
				vv.setPadding(gabW, gabW, gabW, 0);
			else
				vv.setPadding(bw, gabW, gabTop, 0);
				
			thumb.setLayoutParams(lp);
			ll.addView(vv);
			setThemeThumbImage(vv, thumb, imageUrls[i]);
		}
		
	}
	
	/**
	 * Tag holder read by mLinkClickListener; only url is used when clicked.
	 */
	private class LinkItem
	{
		public String url;
		public String title;
	}

}
