/*
 * Shows a grid of theme items under a header whose height, the flexible space, depends on the
 * server type and request type read from the fragment arguments in onCreate. loadDataFromServer
 * starts a CommonLoader whose id is the request type; onLoadFinished keeps the returned ThemeItem
 * array once, builds the adapter through setCommonAdapter and reapplies the last known scroll
 * offset. Tapping an item opens a detail activity chosen by its serverType, or, when the host was
 * started for a pick, saves the item's thumbnail on a background thread and returns its file Uri
 * as the activity result. Scroll positions reach the fragment through updateFlexibleSpace(int),
 * while updateFlexibleSpace(int, View) moves the list background and forwards the position to an
 * IUpdateSpaceListener.
 */
package com.zentarex.main.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.zentarex.main.BaseActivity;
import com.zentarex.main.R;
import com.zentarex.main.activity.CommonDetailActivity;
import com.zentarex.main.activity.GIFDetailActivity;
import com.zentarex.main.activity.WallPaperDetailActivity;
import com.zentarex.main.interfaces.IClickEventListener;
import com.zentarex.main.interfaces.ISendThemeListener;
import com.zentarex.main.interfaces.IUpdateSpaceListener;
import com.zentarex.main.loader.CommonLoader;
import com.zentarex.main.scrollview.ImageBaseFragment;
import com.zentarex.main.scrollview.ObservableRecyclerView;
import com.zentarex.main.scrollview.ScrollState;
import com.zentarex.main.scrollview.ScrollUtils;
import com.zentarex.util.DisplayHelper;
import com.zentarex.util.ImageManager3;
import com.iconnect.packet.pts.CategoryItem;
import com.iconnect.packet.pts.ThemeItem;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.net.URLDecoder;

/**
 * 각 메인화면을 담당하는 프래그먼트 (스크롤 기능 포함)
 */
public class CommonThemeFragment extends ImageBaseFragment<ObservableRecyclerView> {
	private final int resource = R.layout.fragment_recycler_layout;
	private ObservableRecyclerView mRecylerView;
	private Bundle mBundle;
	private int mType;
	private String mServerType;
	private View view;
	private View mHeaderView;
	private IUpdateSpaceListener mListener;
	private ThemeItem[] mThemeItems;
	private IClickEventListener iclickEventListener;
	/**
	 * Also the span of the header row, so the header always fills a whole grid row.
	 */
	private int mNumColumns = 3;
	private int mFlexibleSpaceHeight;
	/**
	 * Recorded by updateFlexibleSpace(int) and reapplied in onLoadFinished once the adapter
	 * exists.
	 */
	private int mCurrentScrollPosition = 0;		// 마지막 소비자 스크롤 위치
	private int mCategoryId = -1;
	private Intent intent;
	/**
	 * Set on the first non-null load result; together with mThemeItems it keeps loadDataFromServer
	 * from starting a second loader.
	 */
	private boolean mbLoaded = false;
	
	private static final String KTM_PACKAGE_NAME = "kr.mave.kakaothememaker.pts";
	private static final String KTM_CLASS_NAME = "kr.mave.kakaothememaker.pts.KTMSplashActivity";

	private static final String THEMEBOT_PACKAGE_NAME = "com.iconnect.app.themebot";
	private static final String THEMEBOT_CLASS_NAME = "com.iconnect.app.themebot.MainActivity";
	
	public CommonThemeFragment() {
		
	}
	
	public void setIClickEventListener(IClickEventListener listener) {
		iclickEventListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBundle = getArguments();
		if(mBundle != null ) {
			mServerType = mBundle.getString("SERVER_TYPE");
			mType = mBundle.getInt("REQ_TYPE");
			mNumColumns = mBundle.getInt("COLUMNS", 3);
			// The category id defaults to -1 and is used only when the loader id is 801.
			mCategoryId = mBundle.getInt("CATEGORYID", -1);
			
		} 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(resource, container, false);
		mRecylerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
		GridLayoutManager manager = new GridLayoutManager(getActivity(), mNumColumns);
		mRecylerView.setLayoutManager(manager);
		// 첫 번째 항목(헤더)은 한 줄 전체를 차지
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// With 3 columns the header at position 0 takes 3 spans and every item takes 1, so
				// items fill rows of three below it.
				return (position == 0) ? mNumColumns : 1;
			}
		});

		mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_recycler, null);
		MainFragmentManager mFm = new MainFragmentManager();
		// The base header height comes from MainFragmentManager for the current server type; the
		// branches below may change it.
		mFlexibleSpaceHeight = mFm.getHeaderViewSpaceSize(getActivity(), mServerType);
		// For this server type with request 902, the dummy view keeps the base height and the
		// header grows by 53.33dp, converted to pixels, to make room for the upload view added
		// beneath it.
		if ("kt30".equals(mServerType) && mType == 902) {
			View dummyView = mHeaderView.findViewById(R.id.dummy_view);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dummyView.getLayoutParams();
			lp.height = mFlexibleSpaceHeight;
			dummyView.setLayoutParams(lp); // 카카오톡 스크롤을 위해 더미 뷰 첨가

			mFlexibleSpaceHeight += DisplayHelper.PxFromDp(getActivity(), 53.33f);
			
			View uploadView = LayoutInflater.from(getActivity()).inflate(R.layout.view_upload_kakaotalk, null);
			mHeaderView.findViewById(R.id.layout_upload).setVisibility(View.VISIBLE);
			LinearLayout uploadLayout = (LinearLayout)mHeaderView.findViewById(R.id.layout_upload);
			uploadLayout.addView(uploadView);
		}
		
		// Requests 705 to 708 for this server type, and 707 or 708 for any server type, replace
		// the height with the size for the alternate header key, overriding the base size.
		if("dodol_launcher".equals(mServerType) 
				&& ( mType == 705 || mType == 706
				|| mType == 707 || mType == 708 ) ) {
			mFlexibleSpaceHeight = mFm.getHeaderViewSpaceSize(getActivity(), "dodol_launcher_pc");
		}
		
		if( mType == 707 || mType == 708 ) {
			mFlexibleSpaceHeight = mFm.getHeaderViewSpaceSize(getActivity(), "dodol_launcher_pc");
		}
		
		// Being the first grid item, the header pushes every item down by the computed height.
		mHeaderView.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFlexibleSpaceHeight));

		mRecylerView.setHasFixedSize(false);
		mRecylerView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));

		Bundle args = getArguments();
		if (args != null && args.containsKey("ARG_SCROLL_Y")) {
			final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
			ScrollUtils.addOnGlobalLayoutListener(mRecylerView, new Runnable() {
				@Override
				public void run() {
					// The offset is the scroll position modulo the header height: a scrollY of 350
					// with a 300px header gives 50, so position 0 is placed 50px above the top.
					int offset = scrollY % mFlexibleSpaceHeight;
					RecyclerView.LayoutManager layoutMgr = mRecylerView.getLayoutManager();
					if (layoutMgr != null && layoutMgr instanceof GridLayoutManager) {
						((GridLayoutManager) layoutMgr).scrollToPositionWithOffset(0, -offset);
					}
				}
			});
			// The background is positioned at once, before the deferred layout callback adjusts
			// the list.
			updateFlexibleSpace(scrollY, view);
		} else {
			updateFlexibleSpace(0, view);
		}


		// Callbacks are registered only after the initial position is applied.
		mRecylerView.setScrollViewCallbacks(this);
		return view;
	}

	/**
	 * These scroll callbacks are left empty; scroll state reaches this fragment only through
	 * updateFlexibleSpace.
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging, int firstVisiblePosition) {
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
	
	public void setOnIUpdateSpace(IUpdateSpaceListener listener) {
		this.mListener = listener;
	}

	@Override
	public void updateFlexibleSpace(int scrollY) {
		// Only records the position; no view moves until onLoadFinished applies it.
		this.mCurrentScrollPosition = scrollY;
	}

	@Override
	protected void updateFlexibleSpace(int scrollY, View view) {
		View recyclerviewBackground = view.findViewById(R.id.list_background);
		// The background sits at header height minus scroll, never below 0: with a 300px header,
		// scrollY 120 gives 180 and any scrollY of 300 or more gives 0.
		ViewHelper.setTranslationY(recyclerviewBackground, Math.max(0, -scrollY + mFlexibleSpaceHeight));



		if (mListener != null) {
			mListener.setOnIUpdateSpace(scrollY, view.findViewById(R.id.scroll));
		}
	}

	/**
	 * When isLoaded is false, a loader is created with this fragment as its callbacks and the
	 * server type passed in its argument bundle; initLoader reuses a live loader that has the same
	 * id.
	 */
	public void onRequestLoader(boolean isLoaded, int id, String severType) {
		if (!isLoaded) {
			Bundle b = new Bundle();
			b.putString("SERVER_TYPE", severType);
			getLoaderManager().initLoader(id, b, this);
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle b) {
		// The dialog opened here is closed at the start of onLoadFinished.
		showProgressDialog();
		CommonLoader loader = null;
		// Loader 801 is built with a CategoryItem carrying mCategoryId; every other id gets only
		// the id and the server type.
		if( id == 801 ) {
			CategoryItem item = new CategoryItem();
			item.id = mCategoryId;
			b.getString("SERVER_TYPE");
			loader = new CommonLoader(getActivity(), id, null, b.getString("SERVER_TYPE"), item);
		}else {
			loader =  new CommonLoader(getActivity(), id, b.getString("SERVER_TYPE"));
		}
		return loader;
	}

	public void loadDataFromServer() {
		// A detached fragment cannot reach its LoaderManager or activity, so the call does nothing
		// then.
		if (!isAdded()) {
			Log.d("tag", "not added");
			return;
		}

		// A loader starts only when no items are held and no result has arrived yet; the other two
		// cases only log.
		if (mThemeItems == null) {
			if( mbLoaded == false ) {
				onRequestLoader(false, mType, mServerType);
				Log.d("tag", "로더 동작");
			}
			else {
				Log.d("tag", "로딩 됨");
			}
		}
		else {
			Log.d("tag", "이미 로드함");
		}
	}
	
	@Override
	public void onLoadFinished(Loader<Object> loader, Object obj) {
		// The dialog closes before the null check, so it disappears even on an empty result, and a
		// null result leaves mbLoaded false so a later load can retry.
		hideProgressDialog();
		if( obj == null ) return;
		if( isAdded() == false ) return;
		mbLoaded = true;
		
		try {
			int loaderId = loader.getId();
	
			try {
				// Destroying the loader lets a later initLoader with the same id start a fresh
				// one; failures here are ignored so the adapter is still built.
				getLoaderManager().destroyLoader(loader.getId());
			}
			catch (Exception e) {
			}
	
			if (mThemeItems == null) {
				// Only these ids are cast to ThemeItem[]; any other id leaves mThemeItems null.
				switch (loaderId) {
					case 701:
					case 702:
					case 703:
					case 704:
					case 705:
					case 706:
					case 707:
					case 708:
					case 801:
					case 902:
					case 903:
						mThemeItems = (ThemeItem[]) obj;
						setCommonAdapter(mRecylerView, mThemeItems, mHeaderView, loaderId, false, new ISendThemeListener() {
	
							@Override
							public void onSendTheme(ThemeItem[] items, ThemeItem downableItem, int mPossition) {
								
								// Image-type server types open the wallpaper detail screen, "pack"
								// does nothing, "gif_wallpaper" opens the GIF screen and every
								// other type opens the common detail screen.
								if (downableItem.serverType.equals("bg") || downableItem.serverType.equals("ktp")
										|| downableItem.serverType.equals("fb_cover")
										|| "bg_maker".equals(downableItem.serverType)
										|| "weibo_cover".equals(downableItem.serverType)
										|| "weibo_profile".equals(downableItem.serverType)
										|| "pts_sticker".equals(downableItem.serverType)
								){
									// For a pick request the item is returned to the caller
									// instead, and sendImageAnotherApp sets the result and
									// finishes the activity.
									if( ((BaseActivity)getActivity()).isPickIntent(getActivity()) ) {
										sendImageAnotherApp(downableItem);
										return;
									}
									intent = new Intent(getActivity(), WallPaperDetailActivity.class);
									intent.putExtra("THEME_ITEM", downableItem);
									intent.putExtra("SERVER_TYPE", downableItem.serverType); 
								}else if (downableItem.serverType.equals("pack")) {
									return;
								}else if(downableItem.serverType.equals("gif_wallpaper")) {
									intent = new Intent(getActivity(), GIFDetailActivity.class);
									intent.putExtra("THEME_ITEM", downableItem);
								} else {
									intent = new Intent(getActivity(), CommonDetailActivity.class);
									intent.putExtra("THEME_ITEM", downableItem);
								}
								getActivity().startActivity(intent);
							}
	
						});
						break;
					default:
						break;
				}
				
				// 한번 초기화를 하고, 이후 loadDataFromServer가 불리워 졌을때라면 스크롤 위치 최신화
                if (mCurrentScrollPosition != 0) {
                    Log.d("tag", "스크롤 위치 조정함!!!");
                    // Uses the same modulo rule as the restore in onCreateView; a recorded
                    // position of 0 is skipped because the list already starts at the top.
                    int offset = mCurrentScrollPosition % mFlexibleSpaceHeight;
                    RecyclerView.LayoutManager layoutMgr = mRecylerView.getLayoutManager();
                    if (layoutMgr != null && layoutMgr instanceof GridLayoutManager) {
                        ((GridLayoutManager) layoutMgr).scrollToPositionWithOffset(0, -offset);
                    }
                }
			} 
		}
		catch (Exception e) {
		}
	}
	
	private void sendImageAnotherApp(final ThemeItem item){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The fetch and the file write run off the main thread; only the result delivery
				// is posted back to the UI thread.
				Bitmap bm = ImageManager3.getInstance(getActivity()).getBitmap(item.thumbUrl);
				if( null!=bm ) {
					File savedFile = saveBitmapASFile(bm);
					String filePath;
					try {
						filePath = URLDecoder.decode(savedFile.getAbsolutePath(), "utf-8");
						final Uri imageUri = Uri.parse(("file://" + filePath));
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Intent i = getActivity().getIntent();
								i.setData(imageUri);
								getActivity().setResult(Activity.RESULT_OK, i);
								getActivity().finish();
								
							}
						});
					} catch (Exception e) {
						// A failure while building the Uri, like a missing bitmap below, returns
						// RESULT_CANCELED and closes the activity.
						getActivity().setResult(Activity.RESULT_CANCELED);
						getActivity().finish();
					}
					
				}else {
					getActivity().setResult(Activity.RESULT_CANCELED);
					getActivity().finish();
				}
			}
		}
		).start();
	}
	
	
	/**
	 * Tries a wallpaper folder under the app's package name on external storage, then a second
	 * fixed folder; if neither can be created, the first path is still passed to saveBitmapAsFile.
	 */
	private File saveBitmapASFile(Bitmap b) {
		File sdDir = Environment.getExternalStorageDirectory();
		File savePath = new File(sdDir, "data/"+ getActivity().getPackageName() +"/wallpaper");
		if( !savePath.exists() ) {
			savePath.mkdirs();
		}
		File savedFile;
		if( savePath.exists() ) {
			savedFile = ImageManager3.getInstance(getActivity()).saveBitmapAsFile(b, savePath.getAbsolutePath());
		}  else {
			File newFilePath = new File( Environment.getExternalStorageDirectory() +"/douxinxin/wallpaper");
			if( !newFilePath.exists() ) {
				newFilePath.mkdirs();
			}
			if( newFilePath.exists() ) {
				savedFile = ImageManager3.getInstance(getActivity()).saveBitmapAsFile(b, newFilePath.getAbsolutePath());
			}else {
				savedFile = ImageManager3.getInstance(getActivity()).saveBitmapAsFile(b, savePath.getAbsolutePath());
			} 
		}
		return savedFile;
	}
	
	/**
	 * Returns false for a null name or when getPackageInfo throws NameNotFoundException; otherwise
	 * the installed package name is compared with the one requested.
	 */
	private boolean isAppExist(String packageName) {
		if (packageName == null)
			return false;
		
		PackageManager packageManager = getActivity().getPackageManager();
		boolean isExist = false;
		
		try {
			PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			ApplicationInfo applicationInfo = info.applicationInfo;
			String pkg = applicationInfo.packageName;
			isExist = pkg.equals(packageName);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isExist;
	}
}
