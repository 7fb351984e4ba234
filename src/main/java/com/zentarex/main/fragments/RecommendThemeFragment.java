/*
 * Shows a vertically scrolling page of recommendation sections, each a row with a title, a "more"
 * control and three theme thumbnails. loadDataFromServer starts loader 901 through
 * onRequestLoader; onCreateLoader builds a CommonLoader behind a progress dialog. onLoadFinished
 * stores the ThemeRecommendList, and setRecommendView then builds the rows through
 * getRecommendView, addThemeItems and the asynchronous setThemeThumbImage. Clicks go to an
 * IRecommendMoreListener when one is set, otherwise straight to a detail activity or to
 * AddMoreFragment. The header spacer is sized by MainFragmentManager, and the scroll offset
 * recorded by updateFlexibleSpace(int) is reapplied once data arrives.
 */
package com.zentarex.main.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarex.main.R;
import com.zentarex.main.activity.CommonDetailActivity;
import com.zentarex.main.activity.GIFDetailActivity;
import com.zentarex.main.activity.WallPaperDetailActivity;
import com.zentarex.main.interfaces.IRecommendMoreListener;
import com.zentarex.main.interfaces.IUpdateSpaceListener;
import com.zentarex.main.loader.CommonLoader;
import com.zentarex.main.scrollview.ImageBaseFragment;
import com.zentarex.main.scrollview.ObservableScrollView;
import com.zentarex.main.scrollview.ScrollState;
import com.zentarex.main.scrollview.ScrollUtils;
import com.zentarex.util.ImageManager3;
import com.iconnect.packet.pts.RecommendItem;
import com.iconnect.packet.pts.ThemeItemClass;

import java.net.URLEncoder;

import org.apache.commons.io.FilenameUtils;

public class RecommendThemeFragment extends ImageBaseFragment<ObservableScrollView> {
	/**
	 * Passed as the first argument of IRecommendMoreListener.onMore so the listener can tell a
	 * "more" click, which comes with its RecommendItem, from a thumbnail click, which comes with
	 * the item array and the clicked item.
	 */
	public static final int ADD_MORE = 444;
	public static final int ADD_THUBM = 445;
	
	private final int resource = R.layout.fragment_recommend_layout;
	private IUpdateSpaceListener mListener;
	private IRecommendMoreListener iRecommendListener;

	/**
	 * A 720:395 width-to-height ratio that addThemeItems uses to scale a row's height to the
	 * screen width.
	 */
	private int BG_WIDTH = 720;
	private int BG_HEIGHT = 395;

	/**
	 * Margins are in dp; pxFromDp converts them to pixels before use.
	 */
	private int DEFAULT_MARGINE_W = 8;
	private int DEFAULT_MARGINE_H = 6;
	
	private com.iconnect.packet.pts.Result.ThemeRecommendList mRecommendItem;
	private LinearLayout mLinearLayout;

	private ObservableScrollView mScrollView;
	private DisplayMetrics mDisplayMetrics;
	private String mServerType;
	private int mCurrentScrollPosition = 0;
	/**
	 * Set once list 901 has been applied. Together with mRecommendItem, it keeps
	 * loadDataFromServer from requesting the list again.
	 */
	private boolean mbLoaded = false;

	public void setIRecommendMoreListener(IRecommendMoreListener l) {
		iRecommendListener = l;
	}

	public void setOnIUpdateListener(IUpdateSpaceListener l) {
		mListener = l;
	}

	private View view;
	private Bundle mBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The cached metrics supply the screen width used to size thumbnails, so the fragment must
		// already be attached to an activity.
		mDisplayMetrics = getActivity().getResources().getDisplayMetrics();
		mBundle = getArguments();
		if (mBundle != null) {
			// The server type comes only from the arguments. Without them it stays null and is
			// passed as null to MainFragmentManager and to the loader.
			mServerType = mBundle.getString("SERVER_TYPE");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(resource, container, false);
		mScrollView = (ObservableScrollView) view.findViewById(R.id.scroll);

		mScrollView.setTouchInterceptionViewGroup(
                (ViewGroup) view.findViewById(R.id.fragment_root));

		Bundle args = getArguments();
		// A saved offset is applied to the scroll view only after layout, through the global
		// layout listener, but the update listener is told the offset right away.
		if (args != null && args.containsKey("ARG_SCROLL_Y")) {
			final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
			ScrollUtils.addOnGlobalLayoutListener(mScrollView, new Runnable() {
				@Override
				public void run() {
					mScrollView.scrollTo(0, scrollY);
				}
			});
			// This reaches mListener only if setOnIUpdateListener was called before the view was
			// created.
			updateFlexibleSpace(scrollY, view);
		} else {
			updateFlexibleSpace(0, view);
		}
		mScrollView.setScrollViewCallbacks(this);

		mLinearLayout = (LinearLayout) view.findViewById(R.id.recommend_layout);

		// 커버이미지가 있는 경우와 없는 경우 FlexibleSpaceHeight 가 다름
		MainFragmentManager mFm = new MainFragmentManager();
		// The spacer height is banner plus tab height when stored banners exist, or tab plus
		// toolbar height when there are none.
		mFlexibleSpaceHeight = mFm.getHeaderViewSpaceSize(getActivity(),
				mServerType);

		View headerView = view.findViewById(R.id.view_header);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		lp.height = mFlexibleSpaceHeight;
		headerView.setLayoutParams(lp);
		return view;
	}

	/**
	 * Requests only while nothing has been loaded, so repeat calls after a successful load do
	 * nothing.
	 */
	public void loadDataFromServer() {
		if (mRecommendItem == null && mbLoaded == false) {
			onRequestLoader(false, 901, mServerType);
		}
	}

	/**
	 * Scroll callbacks required by the base class; this page ignores them.
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging, int pagePosition) {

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
    public void adjustScroll(int scrollY) {
    }
    
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

	}

	/**
	 * Only records the offset; mScrollHandler applies it after the next load.
	 */
	@Override
	public void updateFlexibleSpace(int scrollY) {
		mCurrentScrollPosition = scrollY;
	}

	@Override
	protected void updateFlexibleSpace(int scrollY, View view) {
		ObservableScrollView mObservableScrollView = (ObservableScrollView) view
				.findViewById(R.id.scroll);
		if (mListener != null) {
			mListener.setOnIUpdateSpace(scrollY, mObservableScrollView);
		}
	}

	/**
	 * Reapplies the recorded offset to the scroll view and repeats the listener notification.
	 * onLoadFinished sends this message after 50 ms, once the new rows have been added, and only
	 * when the offset is not 0.
	 */
	private Handler mScrollHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			mScrollView.setScrollY(mCurrentScrollPosition);
			updateFlexibleSpace(mCurrentScrollPosition, view);
			return false;
		}
	});

	/**
	 * Old rows are removed first, so a repeated call replaces the rows instead of appending to
	 * them. index counts only rows actually added, so the first added row is the one that hides
	 * its title line. An exception stops the loop and keeps the rows built so far.
	 */
	public void setRecommendView(com.iconnect.packet.pts.Result.ThemeRecommendList list) {
		try {
			mLinearLayout.removeAllViews();
			// 첫 번째 항목의 타이틀 라인은 숨김
			int index = 0;
			for (RecommendItem item : list.recommendItem) {
				View v = getRecommendView(item);
				if (v != null) {
					mLinearLayout.addView(v);
					if (index == 0) {
						v.findViewById(R.id.title_line).setVisibility(View.INVISIBLE);
					}
					index++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener mAddViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Thumbnails are tagged with a ThemeItemClass and the "more" layout with a
			// RecommendItem; addThemeItems and getRecommendView set these tags.
			switch(view.getId()) {
				case R.id.thumb:				
					ThemeItemClass theme = (ThemeItemClass) view.getTag();
					if (iRecommendListener != null) {
						iRecommendListener.onMore(ADD_THUBM, null, theme.items, theme.item);
					} else {
						// Wallpaper-style types open WallPaperDetailActivity, "gif_wallpaper"
						// opens GIFDetailActivity and all other types open CommonDetailActivity.
						// Each activity receives the item and its server type.
						if (theme.item.serverType.equals("bg") || 
								theme.item.serverType.equals("ktp") ||
								theme.item.serverType.equals("fb_cover") ||
								theme.item.serverType.equals("bg_maker") ||
								theme.item.serverType.equals("weibo_cover") ||
								theme.item.serverType.equals("weibo_profile") ||
								theme.item.serverType.equals("pts_sticker")
							) {
							Intent intent = new Intent(getActivity(), WallPaperDetailActivity.class);
							intent.putExtra("THEME_ITEM", theme.item);
							intent.putExtra("SERVER_TYPE", theme.item.serverType);
							startActivity(intent);			
						} else if (theme.item.serverType.equals("gif_wallpaper")) {
							Intent intent = new Intent(getActivity(), GIFDetailActivity.class);
							intent.putExtra("THEME_ITEM", theme.item);
							intent.putExtra("SERVER_TYPE", theme.item.serverType);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), CommonDetailActivity.class);
							intent.putExtra("THEME_ITEM", theme.item);
							intent.putExtra("SERVER_TYPE", theme.item.serverType);
							startActivity(intent);
						}
					}
					break;	
				case R.id.layout_more:
					RecommendItem item = (RecommendItem) view.getTag();
					if (iRecommendListener != null) {
						iRecommendListener.onMore(ADD_MORE, item, null, null);
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("TYPE", 0);
						bundle.putSerializable("RECOMMEND_ITEM", item);
						// The server type for the "more" list is taken from the first item, so
						// item.item must have at least one element.
						bundle.putString("SERVER_TYPE", item.item[0].serverType);
		            	bundle.putString("TITLE", item.title);
		            	startFragment(AddMoreFragment.class, bundle);
					}
					break;
			}
		}
	};
	
	/**
	 * Always builds exactly three thumbnails into the row's layout_themeitem, so addItem.item must
	 * hold at least three entries.
	 */
	public void addThemeItems(View view, RecommendItem addItem) {
		ImageView thumb;
		TextView titleText;
		ThemeItemClass themeItems;
		for(int index=0; index<3; index++) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.magazine_theme_item, null);
			thumb = (ImageView)v.findViewById(R.id.thumb);
			thumb.setOnClickListener(mAddViewClickListener);
			thumb.setTag(addItem);
			thumb.setScaleType(ImageView.ScaleType.FIT_XY);
			
			titleText = (TextView)v.findViewById(R.id.txt_theme); 

			int actualWidth = mDisplayMetrics.widthPixels;;
			int actualHeight = mDisplayMetrics.heightPixels; 
			
			int DEFAULT_MARGINE_W_DP = (int) pxFromDp(DEFAULT_MARGINE_W); 
			int DEFAULT_MARGINE_H_DP = (int) pxFromDp(DEFAULT_MARGINE_H);
			// The title text is hidden for image-only types.
			if(addItem.item[index].serverType.equals("bg") ||
					addItem.item[index].serverType.equals("bg_maker") ||
					addItem.item[index].serverType.equals("gif_wallpaper") ||
					addItem.item[index].serverType.equals("pts_sticker")) {
				titleText.setVisibility(View.GONE);
			}
			if(addItem.item[index].title != null) {
				titleText.setText(addItem.item[index].title);
			}

			LinearLayout ll = (LinearLayout)view.findViewById(R.id.layout_themeitem);
			ll.addView(v);
			
			// Example at 720 px width and density 2: the margins become 16 and 12 px. bannerHeight
			// is 720*395/720 = 395, itemHeight is 395-24 = 371, itemWidth is 371*3/5 = 222,
			// padding_H is (395-371)/2 = 12 and padding_w is (720-32-666)/2 = 11.
			int bannerHeight = (int) ((float) actualWidth * BG_HEIGHT / BG_WIDTH);
			
			int itemHeight = bannerHeight - (DEFAULT_MARGINE_H_DP * 2);	
			int itemWidth = itemHeight * 3 / 5;
			
			int padding_H = bannerHeight - itemHeight >= 0 ? (bannerHeight - itemHeight) / 2: 0;
			int padding_w = (actualWidth - (DEFAULT_MARGINE_W_DP * 2) - (itemWidth * 3)) / 2;

			LinearLayout.LayoutParams lp =
				new LinearLayout.LayoutParams(itemWidth, itemHeight);
			lp.setMargins(0, 0, 0, 0);
			
			// The first thumbnail takes padding_w on its right and the third on both sides, so the
			// middle one has a gap on each side while keeping zero margins itself.
			if(index == 0) {
				lp.setMargins(0, 0, padding_w, 0);
			} else if(index == 2){
				lp.setMargins(padding_w, 0, padding_w, 0);
			}
			thumb.setLayoutParams(lp);
			
			thumb.setBackgroundResource(R.drawable.image_border);

			// Icon-style items show image1Url; all other types show thumbUrl.
			if(addItem.item[index].serverType.equals("pts_iconstyle")) {
				setThemeThumbImage(v, thumb, addItem.item[index].image1Url);
			} else {
				setThemeThumbImage(v, thumb, addItem.item[index].thumbUrl);
			}
			
			
			themeItems = new ThemeItemClass();
			themeItems.item = addItem.item[index];
			themeItems.items = addItem.item;
			// Replaces the RecommendItem tag set above, so a thumbnail click always finds a
			// ThemeItemClass.
			thumb.setTag(themeItems);
			
			// Set on every pass with the same values; padding_H centres the thumbnails vertically
			// within bannerHeight.
			ll.setPadding(DEFAULT_MARGINE_W_DP, padding_H, DEFAULT_MARGINE_W_DP, padding_H);
		}
		
	}
	
    private void setThemeThumbImage( final View v, final ImageView thumb, String url) {
		try {
			// Only the file name is encoded, which keeps the path's slashes. URLEncoder turns
			// spaces into "+", so they are swapped for "%20": "a b.png" becomes "a%20b.png".
			String tempUrl = FilenameUtils.getFullPath(url) +
  					    	 URLEncoder.encode(FilenameUtils.getName(url), "utf-8").replace("+", "%20");
			
			ImageManager3.getInstance(getActivity()).loadImage(tempUrl,
																true,
					new ImageManager3.OnloadImageCompleteListener()  {				
				@Override
				public void onLoadImageComplete(final Bitmap bitmap) {
					// The item view is made visible only when a non-null bitmap arrives; a failed
					// load leaves its visibility unchanged.
					if(bitmap != null) {
						 try{
	                        thumb.setImageBitmap(bitmap);
	                        v.setVisibility(View.VISIBLE);
	                    } catch (Exception e1) {
	                       
	                    }
					}
				}
			});	
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * For example, 8 dp at density 2.0 gives 16 px.
     */
    public float pxFromDp(final float dp) {
        return dp * getActivity().getResources().getDisplayMetrics().density;
    }
    
    public View getRecommendView(RecommendItem item) {
    	View v = LayoutInflater.from(getActivity()).inflate(R.layout.magazine_item, null);
    	
    	//타이틀 처리
    	if(item.title != null) {
    		((TextView)v.findViewById(R.id.title)).setText(item.title);
    	}
    	//Subtitle 삭제
    	v.findViewById(R.id.subtitle).setVisibility(View.GONE);
    	
    	//더보기 OnClick Listener처리
    	v.findViewById(R.id.layout_more).setOnClickListener(mAddViewClickListener);
    	// The tag lets the click listener know which section's "more" control was tapped.
    	v.findViewById(R.id.layout_more).setTag(item);
    	
    	//Thubm Item Add하기
    	
    	addThemeItems(v, item);
    	
    	return v;
    }
  
	//Loader Functions
	public void onRequestLoader(boolean isLoaded,int reqType,String serverType) {
		// The request type doubles as the loader id. initLoader reuses a live loader with the same
		// id, which is why onLoadFinished destroys the loader so that a later request starts
		// fresh. Passing isLoaded true skips the request.
		if(!isLoaded) {
			Bundle bundle = new Bundle();
			bundle.putString("SERVER_TYPE", serverType);
			getLoaderManager().initLoader(reqType, bundle, this);
		}	 
	}
	
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle bundle) {
		// onLoadFinished hides this dialog.
		showProgressDialog();	
		return new CommonLoader(getActivity(), id, bundle.getString("SERVER_TYPE"));
	}
	
	@Override
	public void onLoadFinished(Loader<Object> loader, Object obj) {
		hideProgressDialog();	
		// A null result still hides the dialog but leaves mbLoaded false, so loadDataFromServer
		// can try again.
		if(obj !=null) {
			try { 	
				// The id is read before the loader is destroyed. Only id 901 is handled; loaders
				// with other ids are destroyed and their results are ignored.
				int loaderId = loader.getId();
				try{
					getLoaderManager().destroyLoader(loader.getId());
				} catch (Exception e){
					
				}
				switch(loaderId) {
					case 901: 	
						mRecommendItem = (com.iconnect.packet.pts.Result.ThemeRecommendList)obj;
						setRecommendView(mRecommendItem);
						mbLoaded = true;
						break;
				}
				
				if(mCurrentScrollPosition != 0) {
					mScrollHandler.sendEmptyMessageDelayed(0, 50L);
				}
			
			} catch(Exception e) {
				
			}
		}
	}
}
