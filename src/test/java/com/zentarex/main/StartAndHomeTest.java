package com.zentarex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iconnect.packet.pts.BannerItem;
import com.iconnect.packet.pts.MagazineItem;
import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.ThemeBannerItem;
import com.zentarex.main.activity.WallPaperDetailActivity;
import com.zentarex.main.fragments.CommonBrowserFragment;
import com.zentarex.main.fragments.CommonThemeMainFragment;
import com.zentarex.main.fragments.MainFragment;
import com.zentarex.main.fragments.SettingsFragment;
import com.zentarex.network.ServerList;
import com.zentarex.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ContentServer;

/** The start and the home screen, run from the launcher intent against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

	/**
	 * These keys hold a Packet around the stored payload; the cast throws ClassCastException if a
	 * key holds any other type.
	 */
	private static Object data(String key) {
		return ((Packet<?>) Pref.load(RuntimeEnvironment.getApplication(), key)).getData();
	}

	@Test
	public void startKeepsTheStartUpDataAndOpensTheHomeScreen() throws Exception {
		PhoneThemeShopMainActivity home = StartScreens.home(StartScreens.launch());
		// Six banners: the pager shows the first two and the last four fill the sub banner slots,
		// as the home test below checks.
		assertEquals(6, ((BannerItem[]) data("main_banner")).length);
		assertEquals("bg", ((MagazineItem[]) data("pref_key_cls_magazine_item"))[0].type_theme);
		assertEquals("bg", ((ThemeBannerItem[]) data("pref_key_cls_theme_banner"))[0].serverType);
		assertEquals(2, ((BannerItem[]) data("pref_class_category_ad")).length);
		assertTrue(((BannerItem) data("exit_banner")).img_url.endsWith("/img/exit.png"));
		assertEquals(6, Pref.load(home, "pref_int_category_ad_count"));
		assertEquals(4, Pref.load(home, "pref_int_category_ad_start_pos"));
		assertEquals("20240601", Pref.load(home, "pref_notice_yyyyMMdd"));
		assertEquals("Spring themes are here", Pref.load(home, "single_notice_text"));
		assertEquals(ServerList.URL_NOTICE, Pref.load(home, "single_notice_url"));
		assertEquals(true, Pref.load(home, "single_notice_visible"));
		assertEquals("1.0", Pref.load(home, "app_version"));
		assertTrue(home.getCurrentFragment() instanceof MainFragment);
	}

	@Test
	public void withoutTheServerTheStartSaysSoAndOpensAnEmptyHomeScreen() throws Exception {
		// Starting the server first means base() in the finally block has a running server to
		// return.
		ContentServer.shared();
		// Calling into ServerList initialises the class, so its static setup has already run when
		// the property is overridden below.
		ServerList.getUrlByServerType(null);
		// Port 1 on the loopback address normally has no listener, so every request fails at once
		// with a refused connection.
		System.setProperty(ServerList.PROP_SERVER, "http://127.0.0.1:1");
		try {
			PhoneThemeShopMainActivity home = StartScreens.home(StartScreens.launch());
			assertEquals(home.getString(R.string.network_unstable), ShadowToast.getTextOfLatestToast());
			// With no start-up data the pager has no pages and the sub banners carry no link tag.
			assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
			assertNull(home.findViewById(R.id.img_sub_banner_1).getTag());
			// A click on an untagged sub banner must leave the home screen in place.
			home.findViewById(R.id.img_sub_banner_1).performClick();
			assertTrue(home.getCurrentFragment() instanceof MainFragment);
		} finally {
			// System properties are shared by the whole JVM, so the server address must be
			// restored for the tests that run after this one.
			System.setProperty(ServerList.PROP_SERVER, ContentServer.shared().base());
		}
	}

	@Test
	public void homeShowsTheStoredBannersAndMagazineAndItsButtonsOpenTheirScreens() throws Exception {
		PhoneThemeShopMainActivity home = StartScreens.home(StartScreens.launch());
		View v = home.getCurrentFragment().getView();
		BannerItem[] banners = (BannerItem[]) data("main_banner");
		// the banners less the last four, with a dot each; the last four are the sub banners
		assertEquals(2, ((ViewPager) v.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) v.findViewById(R.id.minidot_container)).getChildCount());
		int[] subs = { R.id.img_sub_banner_1, R.id.img_sub_banner_2, R.id.img_sub_banner_3, R.id.img_sub_banner_4 };
		for (int i = 0; i < 4; i++) {
			// Sub banner i shows banner 2 + i; for example, slot 1 is banners[2] and slot 4 is
			// banners[5].
			assertEquals(banners[2 + i].link_url, v.findViewById(subs[i]).getTag());
			assertNotNull(((ImageView) v.findViewById(subs[i])).getDrawable());
		}
		// magazine: the first item on top with its three theme thumbs loaded, the other three below
		ViewGroup first = (ViewGroup) ((ViewGroup) v.findViewById(R.id.layout_theme_banner_main)).getChildAt(0);
		ViewGroup thumbs = (ViewGroup) first.findViewById(R.id.layout_themeitem);
		assertEquals(3, thumbs.getChildCount());
		assertEquals(View.VISIBLE, thumbs.getChildAt(0).getVisibility());
		assertEquals(3, ((ViewGroup) v.findViewById(R.id.layout_theme_banner_sub)).getChildCount());
		thumbs.getChildAt(0).findViewById(R.id.thumb).performClick();
		// getNextStartedActivity removes the intent it returns, so later checks only see
		// activities started after this one.
		assertEquals(WallPaperDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// a sub banner's app link and a menu tile open the browsing screen of their type
		assertEquals("pts_clock", open(home, v, R.id.img_sub_banner_2, CommonThemeMainFragment.class).getString("SERVER_TYPE"));
		assertEquals("hola_launcher", open(home, v, R.id.layout_launcher, CommonThemeMainFragment.class).getString("SERVER_TYPE"));
		assertEquals("bg", open(home, v, R.id.layout_wallpaper, CommonThemeMainFragment.class).getString("SERVER_TYPE"));

		// the notice button shows "new" until the notice has been opened
		ImageView notice = (ImageView) v.findViewById(R.id.btn_notice);
		// Drawables loaded from the same resource share one ConstantState, so comparing it
		// identifies the resource shown even though the Drawable objects differ.
		assertSame(home.getResources().getDrawable(R.drawable.btn_notice_new).getConstantState(), notice.getDrawable().getConstantState());
		assertEquals(ServerList.URL_NOTICE, open(home, v, R.id.layout_btn_notice, CommonBrowserFragment.class).getString("URL"));
		assertSame(home.getResources().getDrawable(R.drawable.btn_notice).getConstantState(), notice.getDrawable().getConstantState());
		// Opening the notice copies its stored notice value into pref_notice_user, and that match
		// is what turns "new" off.
		assertEquals("20240601", Pref.load(home, "pref_notice_user"));

		open(home, v, R.id.btn_settting, SettingsFragment.class);

		// back at the home screen asks to quit, under the exit banner; quitting ends the app
		home.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		// The exit dialog uses a custom layout; finding layout_frame in it shows the exit banner's
		// frame is there.
		assertTrue(exit.findViewById(R.id.layout_frame) != null);
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's dismissal and the activity's finish are posted, so the main looper must run
		// before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	/** The pages pager turns to over the next ms of the main thread's time. */
	private static List<Integer> pages(ViewPager pager, long ms) {
		final List<Integer> shown = new ArrayList<Integer>();
		ViewPager.SimpleOnPageChangeListener l = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				shown.add(position);
			}
		};
		// The listener is removed after each call, so repeated calls never stack listeners on the
		// pager.
		pager.addOnPageChangeListener(l);
		// idleFor advances the main looper's clock and runs every callback that falls due,
		// including the pager's timed turns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		pager.removeOnPageChangeListener(l);
		return shown;
	}

	/** A finger's tap on v at x, y of its own. */
	private static void press(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, and the up event comes 50 ms later, so the pair reads
		// as one short tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Waits up to 10 seconds of the main thread's time for pager to turn a page. */
	private static void awaitTurn(ViewPager pager) {
		// 400 steps of 25 ms is 10 s. Turns seen while waiting are thrown away; the loop only
		// stops at the first one.
		for (int i = 0; i < 400 && pages(pager, 25).isEmpty(); i++) {
		}
	}

	/** A pager of two banners turns a page every 3 seconds through both; a tap while it slides keeps that pace. */
	private static void assertTurnsEveryThreeSeconds(ViewPager pager) {
		// Starting right after a turn lines the count up with the timer.
		awaitTurn(pager);
		int p = pager.getCurrentItem();
		// At a 3 s pace, 9.5 s holds turns at about 3, 6 and 9 s but not at 12 s. The pages
		// alternate: if p is 1, the turns go 0, 1, 0.
		assertEquals(Arrays.asList(1 - p, p, 1 - p), pages(pager, 9500));
		awaitTurn(pager);
		// The last turn must have selected page 1, so the press falls on the slide to the second
		// banner.
		if (pager.getCurrentItem() == 0) {
			awaitTurn(pager);
		}
		// as it slides to the second banner
		press(pager, pager.getWidth() / 2f, pager.getHeight() / 2f);
		// One turn in 4 s keeps the 3 s pace. A tap that stopped the timer would give none, and a
		// second timer would give two.
		assertEquals(1, pages(pager, 4000).size());
	}

	@Test
	public void bannersTurnThroughAllPagesAtTheirPaceAndStopWithTheirScreen() throws Exception {
		PhoneThemeShopMainActivity home = StartScreens.home(StartScreens.launch());
		Fragment main = home.getCurrentFragment();
		ViewPager banners = (ViewPager) main.getView().findViewById(R.id.viewPager);
		assertTurnsEveryThreeSeconds(banners);

		// the wallpapers' header with a second banner
		List<ThemeBannerItem> items = new ArrayList<ThemeBannerItem>(Arrays.asList((ThemeBannerItem[]) data(Pref.KEY_CLS_THEME_BANNER)));
		// The first banner is added again so the header has exactly the two pages
		// assertTurnsEveryThreeSeconds expects. It is saved before the click so the wallpapers
		// screen reads it when it opens.
		items.add(items.get(0));
		Pref.save(home, Pref.KEY_CLS_THEME_BANNER, new Packet<ThemeBannerItem[]>(items.toArray(new ThemeBannerItem[0])));
		main.getView().findViewById(R.id.layout_wallpaper).performClick();
		StartScreens.settle(2500);
		ViewPager header = (ViewPager) home.getCurrentFragment().getView().findViewById(R.id.common_header_viewpager);
		assertTurnsEveryThreeSeconds(header);
		home.onBackPressed();
		// Once back has closed the wallpapers screen, its header must not turn for 6 s, which is
		// two full periods.
		assertEquals(0, pages(header, 6000).size());

		// the home page taken off the window and put back still takes a touch
		View page = main.getView();
		ViewGroup box = (ViewGroup) page.getParent();
		View dots = page.findViewById(R.id.minidot_container);
		// y is in the scroll view's coordinates: one pixel below the top of the dot row.
		float y = ((View) dots.getParent()).getTop() + dots.getTop() + 1;
		box.removeView(page);
		// A touch on the detached page, and another after it is re-attached, must be handled
		// without an exception.
		press(page.findViewById(R.id.scrollView), 1, y);
		box.addView(page);
		press(page.findViewById(R.id.scrollView), 1, y);

		home.getSupportFragmentManager().beginTransaction().remove(main).commit();
		// Removing the home fragment must stop its pager's timer as well.
		assertEquals(0, pages(banners, 6000).size());
	}

	/** Taps id on the home screen v: the screen it opens is a cls; back returns home. Its arguments. */
	private static android.os.Bundle open(PhoneThemeShopMainActivity home, View v, int id, Class<?> cls) {
		v.findViewById(id).performClick();
		// Running the looper lets the click's fragment transaction commit before the top fragment
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment top = home.getCurrentFragment();
		assertEquals(cls, top.getClass());
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getCurrentFragment() instanceof MainFragment);
		// The top fragment is kept from before back was pressed, so its arguments can still be
		// read after it is popped.
		return top.getArguments();
	}
}
