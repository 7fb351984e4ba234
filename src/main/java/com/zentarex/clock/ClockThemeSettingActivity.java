/*
 * Previews a clock widget theme loaded from a named folder and lets the user pick a wallpaper page
 * and a text color before applying the theme. onCreate loads the theme settings through
 * ClockThemeManager and builds the RGB picker and swatch palette. After the first layout pass it
 * sizes the wallpaper pager and the phone frame from measured view sizes. Swatch taps and RGB
 * touches update m_szCurrentFontColor; the theme images are then recolored on a worker thread and
 * the preview is redrawn on the UI thread. apply() stops the widget service, sets the wallpaper
 * and writes the theme off the main thread, then either refreshes existing widgets or finishes
 * with a "no_widget" result.
 */
package com.zentarex.clock;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentarex.clock.data.WidgetToClockDB;
import com.zentarex.main.BaseActivity;
import com.zentarex.main.R;
import com.zentarex.main.TitleBar;
import com.zentarex.main.TitleBar.ITitleBarListener;
import com.zentarex.util.BitmapHelper;
import com.zentarex.util.DisplayHelper;

import java.util.ArrayList;

public class ClockThemeSettingActivity extends BaseActivity{
	private LinearLayout mMinidotContainer;
	private ClockThemeManager mThemeManager;
	private ImageView mWidgetPreview;
	private String mFolderName;
	private ViewPager mViewPager;
	private DisplayMetrics mDisplayMetrics;
	private ImageView mWidgetFrame;
	/**
	 * Swatches per palette row; the 16 palette entries give two rows of 8.
	 */
	private final int ROW_COLOR_COUNT = 8;		// 팔래트 라인당 색 수
	
	//컬러 관련 뷰, 자료구조
	private LinearLayout m_llColor; 			// 팔래트 레이아웃 컨테이너
	/**
	 * Swatch records, added in position order; entry 0 is the grey swatch that RGB picks
	 * overwrite.
	 */
	private ArrayList<PaletteVo> m_arPalette; 	// 팔래트 객체 리스트
	/**
	 * -1 in either coordinate means nothing has been touched yet, so the pointer overlay draws
	 * nothing.
	 */
	private int m_nCurrentRgbX = -1;			// RGB 현재 포인터 위치X
	private int m_nCurrentRgbY = -1;			// RGB 현재 포인터 위치Y
	/**
	 * Last position passed to changePaletteFocus.
	 */
	private int m_nCurrentPaletePosition = 0;	// 현재 선택된 팔래트 위치
	/**
	 * A "#rrggbb" string, set from a swatch or an RGB touch and parsed with Color.parseColor when
	 * recoloring.
	 */
	private String m_szCurrentFontColor; 		// 현재 선택된 글자 색
	/**
	 * Set by an RGB touch and cleared when the RGB panel closes, so the slow recolor runs only if
	 * a new color was picked there.
	 */
	private boolean mbChangedColor = false;		// 컬러 변경시 값

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_clock_theme_detail);
		mDisplayMetrics = getResources().getDisplayMetrics();
		Intent intent = getIntent();
		// With no launching intent there is no folder to load, so the screen cancels at once.
		if(intent == null) {
			setResult(RESULT_CANCELED, null);
			finish();
			return;
		}
		mFolderName = intent.getStringExtra("folderName");
		mThemeManager = new ClockThemeManager(this);
		mThemeManager.setThemeFolder(mFolderName);
		// If the theme settings fail to load, the user sees a toast and the screen cancels before
		// any view is built.
		if(!mThemeManager.loadIni()) {
			Toast.makeText(this, R.string.error_apply_clock_theme, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED, null);
			finish();
			return;
		}
		String textTitle = intent.getStringExtra("title");
		initTitle(textTitle);
		// The RGB picker is built before the palette list exists, so its touch handler checks
		// m_arPalette for null and empty.
		initRgbLayout();
		initColorLayout();
		/**초기 레이아웃*/
		final View rootView= findViewById(R.id.root);
		// View sizes are unknown until layout, so the pager and dots are built on the first global
		// layout pass.
		ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
		if(viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removing the listener first makes initDot and initLayout run once; initDot
					// must come first so that setSelectMinidot(0) at the end of initLayout finds
					// the dots.
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					initDot();
					initLayout();
				}
			});
		}
		
		findViewById(R.id.btn_apply).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				apply();
			}
		});
	}
	@Override
	public void onDestroy() {
		// If onCreate stopped for a missing intent, both mFolderName and mThemeManager are still
		// null, so this check also keeps removeTheme from running on a null manager.
		if(mFolderName != null) {
			mThemeManager.removeTheme();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// The first back press closes an open color panel; only a second press leaves the screen.
		if(m_llColor != null && m_llColor.getVisibility() == View.VISIBLE) {
			m_llColor.setVisibility(View.GONE);
		}else {
			super.onBackPressed();
		}
	}
	
	private void initTitle(String textTitle) {
		TitleBar titlebar = new TitleBar(this);
		// The theme's own title wins when it is non-empty; otherwise the "title" extra is shown.
		if(mThemeManager.getThemeTitle() != null && mThemeManager.getThemeTitle().length() >= 1)
			titlebar.setTitleName(mThemeManager.getThemeTitle());
		else
			titlebar.setTitleName(textTitle);
		titlebar.setTitleBarListener(new ITitleBarListener() {
			@Override
			public void onRightAction() {
				apply();
			}
			@Override
			public void onLeftAction() {
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
		FrameLayout layout = (FrameLayout) findViewById(R.id.title_layout);
		layout.addView(titlebar);
	}
	
	private void initDot() {
		mMinidotContainer = (LinearLayout) findViewById(R.id.minidot_container);
		// One dot per theme wallpaper plus one for the current device wallpaper at page 0,
		// matching WallpaperAdapter.getCount.
		int count = mThemeManager.getWallPagerCount() + 1;
		for(int i = 0; i < count; i++) {
			View dot = new View(this);
			dot.setBackgroundResource(R.drawable.selector_minidot_main_banner);
			dot.setSelected(i==0);
			// Each dot is a 4dp square with a 4dp margin on each side.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayHelper.PxFromDp(this, 4),DisplayHelper.PxFromDp(this, 4));
			lp.rightMargin = DisplayHelper.PxFromDp(this, 4);
			lp.leftMargin = DisplayHelper.PxFromDp(this, 4);
			mMinidotContainer.addView(dot, lp);
		}
	}
	
	private void apply() {
		// The widget service is stopped before applying; applyWidget restarts it only when widgets
		// are registered.
		stopService(new Intent(this, ClockWidgetManagerService.class));
		showProgressDialog();
		// Setting the wallpaper and writing the theme run off the main thread while a progress
		// dialog shows.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				ClockWidgetProvider.setStopToRefreshWidget(true);
				// Page 0 is the current device wallpaper and is left unchanged; page n maps to
				// theme wallpaper n-1.
				if(mViewPager.getCurrentItem() != 0) {
					Bitmap bmp = mThemeManager.getWallpaperBitmap(mViewPager.getCurrentItem() - 1);
					if(bmp != null) {
						BitmapHelper.setWallPaper(ClockThemeSettingActivity.this, bmp);
					}
				}
				ClockWidgetProvider.setStopToRefreshWidget(true);
				mThemeManager.applyTheme();
				// Dialog, widget refresh and result handling need the UI thread; the stop-refresh
				// flag is cleared only after applyWidget.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						applyWidget();
						ClockWidgetProvider.setStopToRefreshWidget(false);
					}
				});
			}
		});
		t.start();
	}
	
	private void applyWidget() {
		ClockWidgetProvider.resetMakeBitmapTime();
		WidgetToClockDB db = new WidgetToClockDB(this);
		db.open();
		ArrayList<WidgetToClockDB.WidgetToClockRow> widgets = db.getAll();
		db.close();
		ClockWidgetProvider.resetMakeBitmapTime();
		
		// With widgets present, the service restarts, all widgets refresh and the screen stays
		// open with RESULT_CANCELED; with none, it returns RESULT_OK plus "no_widget" and
		// finishes.
		if(widgets.size() > 0) {
			startService(new Intent(this, ClockWidgetManagerService.class));
			ClockWidgetProvider.refreshAllWidget(this);
			Toast.makeText(this, R.string.toast_apply_widget_theme, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED , null);
		}else {
			Intent i = new Intent();
			i.putExtra("no_widget", true);
			setResult(RESULT_OK, i);
			finish();
		}
	}
	
	private void initLayout() {		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setClipToPadding(false);
		// Keeps up to three pages on each side of the current one alive, so the peeking neighbors
		// stay drawn.
		mViewPager.setOffscreenPageLimit(3);		
	
		mWidgetFrame = (ImageView) findViewById(R.id.img_widget_frame);
		
		//타겟 레이아웃 크기 잣아내기
		int x = mWidgetFrame.getHeight() * 534 / 955;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(x, mViewPager.getHeight());
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.BELOW, R.id.minidot_container);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mWidgetFrame.setLayoutParams(lp);
		Log.d("tag", "lpw " +lp.width + "  " +lp.height);
		mWidgetFrame.getDrawable().getBounds();
		// Insets of the screen area inside the frame art, scaled the same way: 24/534 of the width
		// at each side and 93/955 of the height at the top. For a 534x955 frame that is 24 and 93.
		// The height here is still the one measured before setLayoutParams.
		int gabX = x*24/534;
		int gabY = mWidgetFrame.getHeight()*93/955;
		int gabH = 0;
		// A negative margin of 80% of the space beside the frame pulls the neighbor pages in; with
		// a 1080 pager and x=534, (546*0.8) gives 436, so the margin is -436.
		int padding = (int)((mViewPager.getWidth() - x)*(0.8));
		mViewPager.setPageMargin(-padding);
		WallpaperAdapter adpater = new WallpaperAdapter(x, mWidgetFrame.getHeight(), gabX, gabY, gabH);
		mViewPager.setAdapter(adpater);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// Keeps the dot row in step with the visible page.
				setSelectMinidot(position);
			}
		});
		mWidgetPreview = (ImageView)findViewById(R.id.widget_preview);
		mWidgetPreview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Themes that forbid color changes get a toast; otherwise a tap on the preview
				// toggles the color panel.
				if(mThemeManager.isPossibleChangeColor() == false) {
					Toast.makeText(ClockThemeSettingActivity.this, R.string.use_only_default_color, Toast.LENGTH_SHORT).show();
				}else {
					if(m_llColor.getVisibility() == View.GONE)
						m_llColor.setVisibility(View.VISIBLE);
					else
						m_llColor.setVisibility(View.GONE);
				}
			}
		});
		addRecycleView(mWidgetPreview);
		addRecycleView(mWidgetFrame);
		// Draws the first preview and marks the first dot, which matches pager page 0.
		showWidgetPreviewsImage();
		setSelectMinidot(0);
	}
	
	/**
	 * 하단 팔래트 UI 초기화 및 초기 데이터 바인딩
	 * */
	@SuppressWarnings("deprecation")
	private void initColorLayout() {
		//RGB 레이아웃을 숨기고 팔레트를 표시
		showRgbLayout(false);
		// The color panel starts hidden and is shown by tapping the preview.
		m_llColor = (LinearLayout) findViewById(R.id.llColor);
		m_llColor.setOnClickListener(null);
		
		//초기 팔레트 정보 모으기
		if(m_arPalette == null) m_arPalette = new ArrayList<PaletteVo>();
		else m_arPalette.clear();
		
		//팔레트 콘테이너 정리
		LinearLayout llPalette = (LinearLayout) findViewById(R.id.llPalette);
		llPalette.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		llPalette.removeAllViews();
		
		// Fifteen hex colors plus the "rgb" entry, which opens the RGB picker instead of setting a
		// color.
		String[] szPalette = {"#808080", "#df3327", "#f26522", "#f7941d", "#ffcc00", "#fff799", "#ced31f", "#89be2e",
							  "#9e005d", "#440e62", "#1b1464", "#003471", "#0076a3", "#9fefff", "#ffffff", "rgb"};
		
		//데이터 수만큼 팔레트 구성
		int nPaletteSize = szPalette.length;
		// Row count is the rounded-up quotient, for example ceil(16/8) = 2.
		for(int nIdx1 = 0; nIdx1 < Math.ceil((float)nPaletteSize/(float)ROW_COLOR_COUNT); nIdx1++) {
			LinearLayout llLine = new LinearLayout(this);
			llLine.setGravity(Gravity.CENTER_VERTICAL);
			llLine.setPadding(DisplayHelper.PxFromDp(this, 6), DisplayHelper.PxFromDp(this, 3), 
												DisplayHelper.PxFromDp(this, 6), DisplayHelper.PxFromDp(this, 3));
			llPalette.addView(llLine, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			// Every row gets 8 equal-weight cells even when fewer colors remain, so swatches line
			// up in columns.
			for(int nIdx2=0; nIdx2<ROW_COLOR_COUNT; nIdx2++) {
				LinearLayout llBoader = new LinearLayout(this);
				llBoader.setGravity(Gravity.CENTER);
				llLine.addView(llBoader, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				
				// Flat index across rows, for example row 1 and column 7 give 15, the "rgb" cell.
				int nPosition = (nIdx1*ROW_COLOR_COUNT)+nIdx2;
				if(nPosition < nPaletteSize) {
					try {
						String szColor = szPalette[nPosition].trim();
						PaletteImage ivPalette = new PaletteImage(this, szColor);
						ivPalette.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(m_arPalette != null && m_arPalette.size() > 0) {
									// The tag holds the swatch position and is used directly as an
									// index into m_arPalette.
									String szColor = m_arPalette.get((Integer) v.getTag()).getColor();
									
									if(!szColor.equals("rgb")) {
										//현재 글자 색 저장
										changeFontColorSet(szColor);										
										//지정된 객체<펠래트>의 포커스 이동
										changePaletteFocus((Integer) v.getTag());
										
										//이미지 색 변환
										changeImageColor(Color.parseColor(szColor));
									}else {
										//RGB 팔레트 레이아웃 변경
										showRgbLayout(true);
									}
								}
							}
						});
						llBoader.addView(ivPalette, new LayoutParams(DisplayHelper.PxFromDp(this, 36), DisplayHelper.PxFromDp(this, 36)));
						// The tag is read only at click time, so setting it after the listener is
						// enough.
						ivPalette.setTag(new Integer(nPosition));
						m_arPalette.add(new PaletteVo(ivPalette, nPosition, szColor));
					}catch(Exception e) {
						
					}
				}
			}
		}
	}
	/**
	 * 텍스트 컬러 변경시 이미지 변경
	 * */
	private void changeImageColor(final int color) {
		// Recoloring the theme images runs on a worker thread; the preview is redrawn on the UI
		// thread once it finishes.
		showProgressDialog();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				mThemeManager.changeImageColor(color);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						showWidgetPreviewsImage();
					}
				});
			}
		});
		t.start();
	}
	
	/**RGB 팔레트 초기화 및 초기 데이터 & 이벤트 바인딩*/
	private void initRgbLayout() {
		//RGB 팔레트 닫기 버튼 이벤트 등록
		ImageView ivRgbClose = (ImageView) findViewById(R.id.ivRgbClose);
		// Closing returns to the swatch grid and recolors only if a touch picked a color while the
		// panel was open.
		ivRgbClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRgbLayout(false);
				// 이미지 로드  
				if(mbChangedColor == true) changeImageColor(Color.parseColor(m_szCurrentFontColor));
				mbChangedColor = false;
			}
		});
		
		//RGB 칼라 테이블 작업
		//레퍼런스 이미지 컬러로드 & 리사이징
		int nMarginTop = DisplayHelper.PxFromDp(this, 6);
		int nMarginLeft = DisplayHelper.PxFromDp(this, 12);
		Bitmap bmRgb = ((BitmapDrawable) getResources().getDrawable(R.drawable.color_palette01)).getBitmap();
		Bitmap bmRightRgb = ((BitmapDrawable) getResources().getDrawable(R.drawable.color_palette02)).getBitmap();
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The left gradient is stretched to the screen width minus the 12dp margins on both sides
		// and the width of the right strip, so both fit side by side.
		int nRgbWidth = display.getWidth() - (nMarginLeft*2) - bmRightRgb.getWidth(); 
		
		Bitmap bmLeftRgb = Bitmap.createScaledBitmap(bmRgb, nRgbWidth, bmRgb.getHeight(), true);
		final Bitmap bmColorPoint = ((BitmapDrawable) getResources().getDrawable(R.drawable.color_palette_select)).getBitmap();
		
		// The composite picker bitmap is screen-wide, with a 6dp band above and below the
		// gradients.
		final Bitmap bmAllRgb = Bitmap.createBitmap(display.getWidth(), bmRgb.getHeight()+(nMarginTop*2), Config.ARGB_8888);
		Canvas canvas = new Canvas(bmAllRgb);
		canvas.drawBitmap(bmLeftRgb, nMarginLeft, nMarginTop, new Paint());
		canvas.drawBitmap(bmRightRgb, nRgbWidth+nMarginLeft, nMarginTop, new Paint());
		
		//포인터 객체 기록용 페인트
		final Paint pntPoint = new Paint();
		// A transparent overlay draws the pointer image centered on the last touched point.
		final View vPoint = new View(this) {
			protected void onDraw(Canvas canvas) {
				if(m_nCurrentRgbX != -1 && m_nCurrentRgbY != -1) {
					canvas.drawBitmap(bmColorPoint, m_nCurrentRgbX-(bmColorPoint.getWidth()/2), m_nCurrentRgbY-(bmColorPoint.getHeight()/2), pntPoint);
				}
				super.onDraw(canvas);
			} 
		};
		// A plain View skips onDraw by default; this makes the pointer overlay draw.
		vPoint.setWillNotDraw(false);
		vPoint.setLayoutParams(new LayoutParams(bmAllRgb.getWidth(), bmAllRgb.getHeight()));
				
		final ImageView ivRgb = new ImageView(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				int nX = (int)event.getX();
				int nY = (int)event.getY();
				
				// 테이블 안에서만 작동하게 한다.
				if(nX > nMarginLeft && nX < bmAllRgb.getWidth()-nMarginLeft && nY > nMarginTop && nY < bmAllRgb.getHeight()-nMarginTop) {					
					m_nCurrentRgbX = nX;
					m_nCurrentRgbY = nY;
					// The touched pixel's color is read straight from the composite bitmap.
					int nColor = ((BitmapDrawable)this.getDrawable()).getBitmap().getPixel(nX, nY);
					
					switch (event.getAction()) {
					// ACTION_DOWN has no break, so it moves focus to swatch 0 and then falls
					// through to record the color like ACTION_MOVE. Any other action returns here,
					// after the pointer position has already been updated.
					case MotionEvent.ACTION_DOWN: //누를때		
						if(m_arPalette != null && m_arPalette.size() > 0) {
							changePaletteFocus(0);
						}
					case MotionEvent.ACTION_MOVE: //누르고 이동할때
						break;			
					default:
						return true;
					}
					
					// Swatch 0 takes the picked color, so the grid shows the custom choice in
					// place of the grey.
					mbChangedColor = true;
					// 팔래트의 색변경
					changeFontColorSet(convertARGB(nColor));
					try{
						if(m_arPalette != null && m_arPalette.size() > 0) {
							m_arPalette.get(0).setColor(m_szCurrentFontColor);
							m_arPalette.get(0).getIvPalette().setColor(m_szCurrentFontColor);
						}
					} catch(Exception ex) {}
					// Only the overlay is redrawn; the composite image does not change.
					vPoint.invalidate();
				}
				
				return true;
			}
		};
		ivRgb.setImageBitmap(bmAllRgb);
		RelativeLayout rlRgbBoader = (RelativeLayout) findViewById(R.id.rlRgbBoader);
		rlRgbBoader.addView(ivRgb);
		rlRgbBoader.addView(vPoint);
	}
	
	private void changePaletteFocus(int nPosition) {
		// Marks the swatch whose position matches as selected and clears every other one, so at
		// most one is highlighted.
		if(m_arPalette != null || m_arPalette.size() > 0) {
			for(int nIdx=0; nIdx<m_arPalette.size(); nIdx++) {
				if(m_arPalette.get(nIdx).getPosition() == nPosition) {
					m_arPalette.get(nIdx).getIvPalette().setSelect(true);
				}else {
					m_arPalette.get(nIdx).getIvPalette().setSelect(false);
				}
			}	
			m_nCurrentPaletePosition = nPosition;
		}
	}
		
	public void showWidgetPreviewsImage() {
		// Reloads the theme settings before drawing. The clock is then rendered at the current
		// time into a new bitmap of the theme's default widget size.
		mThemeManager.loadIni();
		
		int width = mThemeManager.getDefaultWidgetWidthSize();
		int height = mThemeManager.getDefaultWidgetHeightSize();
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		
		Time t = new Time();
		t.setToNow();
		ClockWidgetDrawer.makeImage(mThemeManager, c, t);
		mWidgetPreview.setImageBitmap(bmp);
		mWidgetPreview.invalidate();
	}

	/**
	 * Clears every dot, then selects the one at the position if it exists; an out-of-range
	 * position leaves none selected.
	 */
	public void setSelectMinidot(int position) {
		if(mMinidotContainer != null) {
			int count = mMinidotContainer.getChildCount();
			for(int i = 0; i < count; i++)
				mMinidotContainer.getChildAt(i).setSelected(false);
			if(mMinidotContainer.getChildAt(position) != null)
				mMinidotContainer.getChildAt(position).setSelected(true);
		}
	}
	
	/**
	 * The RGB picker and the swatch grid share one area, so showing one hides the other.
	 */
	private void showRgbLayout(boolean isVisible) {
		final LinearLayout llRgb = (LinearLayout) findViewById(R.id.llRgb);
		final LinearLayout llPalette = (LinearLayout) findViewById(R.id.llPalette);
		if(isVisible) {
			llRgb.setVisibility(View.VISIBLE);
			llPalette.setVisibility(View.GONE);
		}else {
			llRgb.setVisibility(View.GONE);
			llPalette.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * 커스텀 팔래트 객체 데이터 클래스<br>
	 * 팔레트 뷰 및 팔레트 로케이션, 현재 색값을 저장하고 있다가 클릭시에 처리
	 * */
	private class PaletteVo {
		private PaletteImage m_ivPalette;
		private int m_nPosition;
		/**
		 * For entry 0 this is overwritten by RGB picks; the click handler reads it to decide
		 * between a color and the "rgb" picker.
		 */
		private String m_szColor;
		private PaletteVo(PaletteImage ivPalette, int nPosition, String szColor) { 
			m_ivPalette = ivPalette; 
			m_nPosition = nPosition;
			m_szColor = szColor;
		}
		private PaletteImage getIvPalette() { return m_ivPalette;}
		private int getPosition() { return m_nPosition; }
		private void setColor(String szColor) { m_szColor = szColor;}
		private String getColor() { return m_szColor; }
	}
	
	/**
	 * 캔버스를 사용한 팔래트 객체 클래스<br>
	 * 해당 뷰는 기본적으로 팔래트를 구성하고 선택 여부에 따라 선택이미지를 출력한다.
	 * */
	private class PaletteImage extends View {
		/**
		 * Selection state; when set, the selection overlay is drawn on top of the swatch.
		 */
		private boolean m_isValue = false;
		private String m_szColor;
		public PaletteImage(Context context, String szColor) {
			super(context);
			m_szColor = szColor;
		}
		public void setSelect(boolean isValue) {
			m_isValue = isValue;
			invalidate();
		}
		public void setColor(String szColor) {
			m_szColor = szColor;
			invalidate();
		}
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// An 18dp grey circle centered at (18,18) fills the 36dp cell; the 15dp color circle
			// on top leaves a 3dp grey ring.
			int nBoaderDp = DisplayHelper.PxFromDp(ClockThemeSettingActivity.this, 18);
			int nPaletteDp = DisplayHelper.PxFromDp(ClockThemeSettingActivity.this, 15);
			
			Paint pntBoader = new Paint();
			pntBoader.setColor(Color.parseColor("#888888"));
			pntBoader.setAntiAlias(true);
			canvas.drawCircle(nBoaderDp, nBoaderDp, nBoaderDp, pntBoader);
			
			if(m_szColor != null) {
				// The "rgb" entry draws the picker icon instead of a filled circle.
				if(!m_szColor.equals("rgb")) {
					Paint pntPalette = new Paint();
					pntPalette.setColor(Color.parseColor(m_szColor));
					pntPalette.setAntiAlias(true);
					canvas.drawCircle(nBoaderDp, nBoaderDp, nPaletteDp, pntPalette);
				}else { //RGB 팔레트 아이콘 출력
					Bitmap bmPalette_2_8 = ((BitmapDrawable) getResources().getDrawable(R.drawable.textcolor_2_8)).getBitmap();
					canvas.drawBitmap(bmPalette_2_8, 0, 0, new Paint());
				}
			}
			
			if(m_isValue) {
				Bitmap bmPaletteSelect = ((BitmapDrawable) getResources().getDrawable(R.drawable.textcolor_select)).getBitmap();
				canvas.drawBitmap(bmPaletteSelect, 0, 0, new Paint());
			}
		}
	}
	
	private void changeFontColorSet(String szColor) {
		m_szCurrentFontColor = szColor;
	}
	
	/**
	 * Drops alpha and writes each channel as two lowercase hex digits; for example, red 10, green
	 * 255 and blue 0 give "a" padded to "0a", then "ff" and "0" padded to "00", so "#0aff00".
	 */
	private String convertARGB(int nColor) {
		String szColor = "";
		
		String szRed = Integer.toHexString(Color.red(nColor));
		if(szRed.length() == 1) szRed = "0"+szRed;
		
		String szGreen = Integer.toHexString(Color.green(nColor));
		if(szGreen.length() == 1) szGreen = "0"+szGreen;
		
		String szBlue = Integer.toHexString(Color.blue(nColor));
		if(szBlue.length() == 1) szBlue = "0"+szBlue;
		
		szColor = "#"+szRed+""+szGreen+""+szBlue;
		return szColor;
	}
	
	
	public class WallpaperAdapter extends PagerAdapter {
		/**
		 * Insets of the screen area inside the frame, as computed in initLayout.
		 */
		public int gabX, gabY;
		public int width, height, gabH;
		
		public WallpaperAdapter(int width, int height, int x, int y, int gabH) {
			gabX = x;
			gabY = y;
			this.width = width;
			this.height = height;
			this.gabH = gabH;
		}
		
		@Override
		public int getCount() {
			// Page 0 is the current device wallpaper, followed by each theme wallpaper.
			return mThemeManager.getWallPagerCount() + 1;
		}
		
		@Override 
		public Object instantiateItem(ViewGroup container, int position) {
			View v = LayoutInflater.from(ClockThemeSettingActivity.this).inflate(R.layout.view_clockwidget_wallpaper, null);
			ImageView iv = (ImageView)v.findViewById(R.id.wallpaper);
			// The image fills the frame's screen area; a 534x955 frame with insets 24, 93 and 0
			// gives 486x862.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width - gabX * 2, height - gabY - gabH);
			iv.setLayoutParams(lp);
			// Margins are set on the same params object after it is attached, so they still apply
			// at the next layout.
			lp.setMargins(0, 0, 0, gabH);
			// Page 0 shows the wallpaper currently set on the device.
			if(position == 0) {
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(ClockThemeSettingActivity.this);
				Drawable wallpaperDrawable = wallpaperManager.getDrawable();
				iv.setImageDrawable(wallpaperDrawable);
			}else {
				Drawable d = mThemeManager.getWallpaperDrawable(position - 1);
				iv.setImageDrawable(d);
			}
			ClockThemeSettingActivity.this.addRecycleView(iv);
			container.addView(v);
			
			return v;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's own root view is used as its key object.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
	}
}
