/*
 * Robolectric tests that drive the app from its home screen into the browsing screen of a theme
 * type, and check its tabs, header banner, scroll sync, search popup, bottom bar, list order, ad
 * cells and the screens a tap opens. browse opens a type from a home tile. tab and list find a
 * page and its RecyclerView. cells reads every bound cell, and tapCell and touch stand in for
 * fingers. Each UI step is followed by StartScreens.settle so that posted work and loads finish
 * before anything is read. The last two tests build MainFragmentNavigationAdapter and
 * ThemeRecyclerAdapter directly, and the ad placement they check comes from values saved with
 * Pref.
 */
package com.zentarex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.iconnect.packet.pts.BannerItem;
import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.ThemeBannerItem;
import com.iconnect.packet.pts.ThemeItem;
import com.zentarex.main.activity.CommonDetailActivity;
import com.zentarex.main.activity.GIFDetailActivity;
import com.zentarex.main.activity.WallPaperDetailActivity;
import com.zentarex.main.adapter.MainFragmentNavigationAdapter;
import com.zentarex.main.adapter.ThemeRecyclerAdapter;
import com.zentarex.main.fragments.AddMoreFragment;
import com.zentarex.main.fragments.CategoryDetaileFragment;
import com.zentarex.main.fragments.CategoryThemeFragment;
import com.zentarex.main.fragments.CommonThemeFragment;
import com.zentarex.main.fragments.CommonThemeMainFragment;
import com.zentarex.main.fragments.MainFragmentManager;
import com.zentarex.main.fragments.RecommendThemeFragment;
import com.zentarex.util.PTSSchemeParser;
import com.zentarex.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ContentServer;

/** Browsing a theme type, its lists and pick mode, from the home screen's menu tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class BrowseAndListsTest {

	/** Taps a home menu tile: the browsing screen it opens, its tabs built and the start tab loaded. */
	private static CommonThemeMainFragment browse(PhoneThemeShopMainActivity home, int tile) throws Exception {
		// The tile is looked up in the current fragment's view, so the home screen must be on top.
		// The later cast throws ClassCastException if the tile opened any other fragment.
		home.getCurrentFragment().getView().findViewById(tile).performClick();
		StartScreens.settle(2500);
		return (CommonThemeMainFragment) home.getCurrentFragment();
	}

	private static ViewPager pager(CommonThemeMainFragment f) {
		// The tabs' ViewPager. Its adapter count is the number of tabs and its current item is the
		// selected tab's index.
		return (ViewPager) f.getView().findViewById(R.id.pager);
	}

	/** Selects tab i as a swipe does: the page, once it has loaded. */
	private static View tab(CommonThemeMainFragment f, int i) throws Exception {
		// setCurrentItem goes through the pager just as a swipe's end does. The settle lets the
		// newly shown page load before getCurrentPagerAdapter reports its view.
		pager(f).setCurrentItem(i);
		StartScreens.settle(1500);
		return f.getCurrentPagerAdapter().getView();
	}

	private static RecyclerView list(View page) {
		// Prefers R.id.scroll when the page has one and otherwise uses R.id.theme_list. Whichever
		// is found is cast, so it must be a RecyclerView.
		return (RecyclerView) page.findViewById(page.findViewById(R.id.scroll) != null ? R.id.scroll : R.id.theme_list);
	}

	/** Each cell of a theme list bound as the list binds it, after the header: its title, "ad" for an ad cell. */
	private static List<String> cells(RecyclerView rv) {
		RecyclerView.Adapter a = rv.getAdapter();
		List<String> out = new ArrayList<String>();
		// The loop starts at 1 when position 0 is the header, so the result holds themes and ads
		// only. Every position is bound through a fresh holder rather than read from laid-out
		// children, so off-screen cells are counted too.
		for (int p = ((ThemeRecyclerAdapter) a).isHeader(0) ? 1 : 0; p < a.getItemCount(); p++) {
			RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(p));
			a.bindViewHolder(h, p);
			// An ad cell is recognised by its empty download count. Any other cell contributes its
			// thumb_text title.
			String dl = ((TextView) h.itemView.findViewById(R.id.txt_download_count)).getText().toString();
			out.add(dl.length() == 0 ? "ad" : ((TextView) h.itemView.findViewById(R.id.thumb_text)).getText().toString());
		}
		return out;
	}

	/** Taps the list cell at adapter position p as a finger does (it must be on screen): the activity started. */
	private static Intent tapCell(Activity a, RecyclerView rv, int p) {
		// findViewHolderForAdapterPosition returns null for a cell that is not laid out, which
		// ends in a NullPointerException here. The intent returned is null when the tap starts
		// nothing, as the package list check relies on.
		rv.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.thumb).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** A finger's tap on the screen where v is: it reaches whatever is on top there. */
	private static void touch(Activity a, View v) {
		// The event goes to the decor view at v's centre in window coordinates, not to v itself.
		// Whatever view covers that point gets it, such as the bottom bar drawn over the list.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View decor = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		// DOWN and UP are sent 50 ms apart at the same point, so the pair reads as a tap. The idle
		// then runs the click the UP posts on the main looper.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * This test overrides the class's 640dp screen height with 400dp.
	 */
	@Test
	@Config(qualifiers = "w360dp-h400dp-hdpi")
	public void browsingATypeShowsItsTabsHeaderAndBottomBarSearchesAndCarriesTheScroll() throws Exception {
		PhoneThemeShopMainActivity home = StartScreens.home(StartScreens.launch());
		CommonThemeMainFragment f = browse(home, R.id.layout_wallpaper);
		View v = f.getView();
		// four tabs, the start tab "New" selected and loaded
		assertEquals(4, pager(f).getAdapter().getCount());
		// The start tab is index 2, "New".
		assertEquals(2, pager(f).getCurrentItem());
		// 8 = one header + six themes + one ad, the seven cells listed for this tab in the next
		// test.
		assertEquals(8, list(f.getCurrentPagerAdapter().getView()).getAdapter().getItemCount());
		// the type's header banner, a tap opens its (web) link in the browser
		assertEquals(View.VISIBLE, v.findViewById(R.id.layout_header_view).getVisibility());
		ViewPager header = (ViewPager) v.findViewById(R.id.common_header_viewpager);
		assertEquals(1, header.getAdapter().getCount());
		header.getChildAt(0).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(ContentServer.shared().base() + "/page/event_spring", web.getDataString());

		// scrolling the tab moves the header and the tab strip and carries over to the other tabs
		View strip = v.findViewById(R.id.common_main_sliding_tabs);
		// The strip's starting offset is stored because only its change, -60 after a 60-pixel
		// scroll, is asserted.
		float stripTop = strip.getTranslationY();
		list(f.getCurrentPagerAdapter().getView()).scrollBy(0, 60);
		StartScreens.settle(200);
		assertEquals(stripTop - 60, strip.getTranslationY(), 0.5f);
		assertEquals(-60, v.findViewById(R.id.layout_header_view).getTranslationY(), 0.5f);
		// The other tabs are checked after switching to them: the recommend tab through its scroll
		// view's scrollY, the rest through their RecyclerView offset. The strip keeps the same
		// offset after the switches.
		assertEquals(60, tab(f, 1).findViewById(R.id.scroll).getScrollY());
		assertEquals(60, list(tab(f, 3)).computeVerticalScrollOffset());
		assertEquals(60, list(tab(f, 0)).computeVerticalScrollOffset());
		assertEquals(stripTop - 60, strip.getTranslationY(), 0.5f);

		// search: the keyword's themes of the type
		v.findViewById(R.id.title_bar_right).performClick();
		// The search popup sits in its own window, so every root view is scanned and the last one
		// holding search_keyword is kept. If none holds it, popup stays null and the next line
		// throws.
		View popup = null;
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View root = WindowManagerGlobal.getInstance().getRootView(name);
			popup = root.findViewById(R.id.search_keyword) != null ? root : popup;
		}
		((EditText) popup.findViewById(R.id.search_keyword)).setText("summer");
		popup.findViewById(R.id.search_button).performClick();
		StartScreens.settle(1000);
		Fragment search = home.getCurrentFragment();
		assertEquals(AddMoreFragment.class, search.getClass());
		// TYPE 1 marks a search result list. The "more" list in the next test carries TYPE 0.
		assertEquals(1, search.getArguments().getInt("TYPE"));
		assertEquals("bg", search.getArguments().getString("SERVER_TYPE"));
		assertEquals(Arrays.asList("Ocean", "Desert"), cells(list(search.getView())));
		home.onBackPressed();
		StartScreens.settle(300);

		// the bottom bar, shown over the list, switches the type: its own tabs from the start tab
		View bar = v.findViewById(R.id.layout_bottom_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// touch is used rather than performClick so the tap has to reach the bar where it overlays
		// the list.
		touch(home, v.findViewById(R.id.bottom_menu_gif_wallpaper));
		StartScreens.settle(1500);
		assertTrue(v.findViewById(R.id.bottom_menu_gif_wallpaper).isSelected());
		// The animated wallpaper type has three tabs and starts at index 1, not 2 as the wallpaper
		// type does.
		assertEquals(3, pager(f).getAdapter().getCount());
		assertEquals(1, pager(f).getCurrentItem());
		assertEquals(Arrays.asList("Rain", "Fire"), cells(list(f.getCurrentPagerAdapter().getView())));

		// a launcher type: its own header banner (an app link), its bottom bar to the other launcher
		home.onBackPressed();
		StartScreens.settle(300);
		f = browse(home, R.id.layout_launcher);
		v = f.getView();
		// The launcher type has three tabs, one fewer than the wallpaper type.
		assertEquals(3, pager(f).getAdapter().getCount());
		((ViewPager) v.findViewById(R.id.common_header_viewpager)).getChildAt(0).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(CommonDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(11, ((ThemeItem) detail.getSerializableExtra("THEME_ITEM")).id);
		touch(home, v.findViewById(R.id.bottom_menu_qihu_launcher));
		StartScreens.settle(1500);
		assertTrue(v.findViewById(R.id.bottom_menu_qihu_launcher).isSelected());
		assertEquals(Arrays.asList("Red", "Jade"), cells(list(f.getCurrentPagerAdapter().getView())));

		// a type without a banner of its own has no header, and its tabs leave the same space on top
		ThemeBannerItem[] banners = (ThemeBannerItem[]) ((Packet<?>) Pref.load(home, Pref.KEY_CLS_THEME_BANNER)).getData();
		Pref.save(home, Pref.KEY_CLS_THEME_BANNER, new Packet<ThemeBannerItem[]>(new ThemeBannerItem[] { banners[0] }));
		home.onBackPressed();
		StartScreens.settle(300);
		f = browse(home, R.id.layout_util);
		assertEquals(View.GONE, f.getView().findViewById(R.id.layout_header_view).getVisibility());
		// With no header, the list's first child is as tall as the overlay, so the tabs keep the
		// same space at the top.
		assertEquals(f.getView().findViewById(R.id.overlay).getHeight(),
				list(f.getCurrentPagerAdapter().getView()).getChildAt(0).getHeight());
	}

	@Test
	public void listsAreOrderedCarryTheAdsAndOpenTheirScreens() throws Exception {
		PhoneThemeShopMainActivity home = StartScreens.home(StartScreens.launch());
		CommonThemeMainFragment f = browse(home, R.id.layout_wallpaper);
		// new: newest first, hot: most downloaded first; the category ad at the stored start (4)
		RecyclerView news = list(f.getCurrentPagerAdapter().getView());
		// The ad lands at cell 4, the stored start position, between the fourth and fifth themes.
		assertEquals(Arrays.asList("Sunset", "Snow", "Forest", "City night", "ad", "Ocean", "Desert"), cells(news));
		// Adapter position 1 is the first cell after the header, here "Sunset", whose theme id is
		// 1.
		Intent detail = tapCell(home, news, 1);
		assertEquals(WallPaperDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, ((ThemeItem) detail.getSerializableExtra("THEME_ITEM")).id);
		assertEquals("bg", detail.getStringExtra("SERVER_TYPE"));
		// Tab 3, Popular, lists the same seven cells in download order.
		assertEquals(Arrays.asList("Ocean", "City night", "Sunset", "Forest", "ad", "Desert", "Snow"), cells(list(tab(f, 3))));

		// recommend: rows of three; a thumb opens its detail, "more" lists the row's themes
		View recommend = tab(f, 1);
		ViewGroup rows = (ViewGroup) recommend.findViewById(R.id.recommend_layout);
		// Three recommend rows of three thumbs each.
		assertEquals(3, rows.getChildCount());
		ViewGroup thumbs = (ViewGroup) rows.getChildAt(0).findViewById(R.id.layout_themeitem);
		assertEquals(3, thumbs.getChildCount());
		thumbs.getChildAt(0).findViewById(R.id.thumb).performClick();
		detail = shadowOf(home).getNextStartedActivity();
		assertEquals(3, ((ThemeItem) detail.getSerializableExtra("THEME_ITEM")).id);
		rows.getChildAt(0).findViewById(R.id.layout_more).performClick();
		StartScreens.settle(500);
		Fragment more = home.getCurrentFragment();
		assertEquals(AddMoreFragment.class, more.getClass());
		// TYPE 0 marks a row's "more" list, and it holds the same cells as the Popular tab.
		assertEquals(0, more.getArguments().getInt("TYPE"));
		assertEquals(Arrays.asList("Ocean", "City night", "Sunset", "Forest", "ad", "Desert", "Snow"), cells(list(more.getView())));
		home.onBackPressed();
		StartScreens.settle(300);

		// the category tab: the type's categories; one opens its themes
		RecyclerView categories = list(tab(f, 0));
		// The category list holds four items, and position 1 is tapped.
		assertEquals(4, categories.getAdapter().getItemCount());
		categories.findViewHolderForAdapterPosition(1).itemView.performClick();
		StartScreens.settle(1000);
		Fragment category = home.getCurrentFragment();
		assertEquals(CategoryDetaileFragment.class, category.getClass());
		assertEquals(Arrays.asList("Sunset", "Forest", "Desert"), cells(list(category.getView())));
		home.onBackPressed();
		StartScreens.settle(300);

		// an animated wallpaper opens its own detail screen
		f.getView().findViewById(R.id.bottom_menu_gif_wallpaper).performClick();
		StartScreens.settle(1500);
		detail = tapCell(home, list(f.getCurrentPagerAdapter().getView()), 1);
		assertEquals(GIFDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, ((ThemeItem) detail.getSerializableExtra("THEME_ITEM")).id);

		// a package in the package list opens nothing
		home.onBackPressed();
		StartScreens.settle(300);
		// The list is opened through its app link rather than a tile, then settled as long as
		// browse waits.
		PTSSchemeParser.parseAndRunFromActivity(home, Uri.parse("pts://list?serverType=pack"));
		StartScreens.settle(2500);
		f = (CommonThemeMainFragment) home.getCurrentFragment();
		// A null result means that tapping a package cell started no activity.
		assertNull(tapCell(home, list(f.getCurrentPagerAdapter().getView()), 1));
	}

	@Test
	public void anotherAppsImagePickGetsTheTappedWallpaperBack() throws Exception {
		// The first launch is finished so the pick intent builds a second main activity of its
		// own.
		StartScreens.home(StartScreens.launch()).finish();
		Context ctx = RuntimeEnvironment.getApplication();
		Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
		pick.setComponent(ctx.getPackageManager().resolveActivity(pick, 0).activityInfo.getComponentName());
		assertEquals(PhoneThemeShopMainActivity.class.getName(), pick.getComponent().getClassName());
		PhoneThemeShopMainActivity app = Robolectric.buildActivity(PhoneThemeShopMainActivity.class, pick).setup().get();
		StartScreens.settle(500);
		CommonThemeMainFragment f = browse(app, R.id.layout_wallpaper);
		tapCell(app, list(f.getCurrentPagerAdapter().getView()), 1);
		StartScreens.settle(1500);
		// In pick mode, tapping a wallpaper finishes the activity with RESULT_OK and a non-empty
		// file. It does not open the detail screen.
		assertTrue(app.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(app).getResultCode());
		File image = new File(shadowOf(app).getResultIntent().getData().getPath());
		assertTrue(image.length() > 0);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void eachTypeHasItsTabsAndAStartTabAmongThemAndTheTabsGetWhatTheyRead() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		MainFragmentManager fm = new MainFragmentManager();
		String[][] tabs = {
				{ "bg", "Categories", "Recommended wallpapers", "New", "Popular" },
				{ "dodol_launcher", "Categories", "Recommended", "New", "Popular" },
				{ "hola_launcher", "Categories", "New", "Popular" },
				{ "pts_clock", "Categories", "New", "Popular" },
				{ "kt30", "Categories", "New", "Popular" } };
		// Each start index points into that type's row of titles (counted after the type name):
		// "New" for the first four types and "Popular", index 2, for kt30.
		int[] start = { 2, 2, 1, 1, 2 };
		for (int t = 0; t < tabs.length; t++) {
			String type = tabs[t][0];
			// The category id "3" is passed here and comes back as CATEGORYID on the first tab.
			MainFragmentNavigationAdapter a = new MainFragmentNavigationAdapter(null,
					fm.getFragmentInfo(ctx, type, null, "3"), type, null, null, null);
			assertEquals(type, tabs[t].length - 1, a.getCount());
			for (int i = 0; i < a.getCount(); i++) {
				assertEquals(type, tabs[t][i + 1], a.getPageTitle(i));
			}
			assertEquals(type, start[t], fm.getDefaultStartPosition(type));
			assertEquals(CategoryThemeFragment.class, a.getItem(0).getClass());
			assertEquals(3, a.getItem(0).getArguments().getInt("CATEGORYID"));
			// the lists get their request, their type and the type's columns under CommonThemeFragment's names
			Fragment hot = a.getItem(a.getCount() - 1);
			assertEquals(CommonThemeFragment.class, hot.getClass());
			// The last tab is the popular list, and its request type is 903 for every type.
			assertEquals(903, hot.getArguments().getInt("REQ_TYPE"));
			assertEquals(type, hot.getArguments().getString("SERVER_TYPE"));
			assertEquals(fm.getNumberColumns(type), hot.getArguments().getInt("COLUMNS"));
			// Only the four-tab types have a RecommendThemeFragment at index 1.
			assertEquals(a.getCount() == 4, a.getItem(1) instanceof RecommendThemeFragment);
		}
	}

	@Test
	public void categoryAdsTakeTheStartPositionAndEveryCountAfterAndTheThemesGoOn() throws Exception {
		// Called only for the setup it performs; its return value is not used.
		ContentServer.shared();
		Context ctx = RuntimeEnvironment.getApplication();
		BannerItem[] ads = { new BannerItem(), new BannerItem() };
		for (int i = 0; i < ads.length; i++) {
			ads[i].showtime = "ad" + i;
			ads[i].adType = "pts";
		}
		Pref.save(ctx, Pref.KEY_CLASS_CATEGORY_AD, new Packet<BannerItem[]>(ads));
		// Ads every 6 positions starting at position 4, counted among the cells after the header.
		Pref.save(ctx, Pref.KEY_INT_CATEGORY_AD_COUNT, 6);
		Pref.save(ctx, Pref.KEY_INT_CATEGORY_AD_START_POS, 4);
		ThemeItem[] themes = new ThemeItem[14];
		for (int i = 0; i < themes.length; i++) {
			themes[i] = new ThemeItem();
			themes[i].serverType = "hola_launcher";
			themes[i].title = "t" + i;
		}
		RecyclerView rv = new RecyclerView(ctx);
		rv.setLayoutManager(new GridLayoutManager(ctx, 2));
		// A non-null header view is passed, so isHeader(0) holds and cells skips position 0.
		rv.setAdapter(new ThemeRecyclerAdapter(ctx, themes, new View(ctx), false, 902));
		// after the header: four themes, an ad, five themes, the next ad, the rest
		assertEquals(Arrays.asList("t0", "t1", "t2", "t3", "ad", "t4", "t5", "t6", "t7", "t8", "ad",
				"t9", "t10", "t11", "t12", "t13"), cells(rv));
		// Adapter position 11 is cell 10 plus the header, the second ad. Bound as view type 3, it
		// shows the second ad's showtime, "ad1".
		RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 3);
		rv.getAdapter().bindViewHolder(h, 11);
		assertEquals("ad1", ((TextView) h.itemView.findViewById(R.id.thumb_text)).getText().toString());

		// ads every 3 from 2, no header: each of nine themes once, the ads where the placement puts them
		Pref.save(ctx, Pref.KEY_INT_CATEGORY_AD_COUNT, 3);
		Pref.save(ctx, Pref.KEY_INT_CATEGORY_AD_START_POS, 2);
		// With null instead of a header view there is no header, so cells counts from position 0.
		rv.setAdapter(new ThemeRecyclerAdapter(ctx, Arrays.copyOf(themes, 9), null, false, 902));
		// Ads sit at cells 2, 5, 8 and 11, every 3 from 2, with the nine themes in order around
		// them.
		assertEquals(Arrays.asList("t0", "t1", "ad", "t2", "t3", "ad", "t4", "t5", "ad", "t6", "t7", "ad", "t8"), cells(rv));

		// wallpapers cut for profile images carry no ads
		for (ThemeItem t : themes) {
			t.serverType = "ktp";
		}
		// 15 = 14 themes + the header, with no ads added for this type.
		assertEquals(15, new ThemeRecyclerAdapter(ctx, themes, new View(ctx), false, 902).getItemCount());
	}
}
