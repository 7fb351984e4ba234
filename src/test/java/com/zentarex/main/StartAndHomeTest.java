package com.zentarex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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

import stubs.ContentServer;

/** Job 1, the start, and job 2, the home screen, run from the launcher intent against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

	private static Object data(String key) {
		return ((Packet<?>) Pref.load(RuntimeEnvironment.getApplication(), key)).getData();
	}

	@Test
	public void startKeepsTheStartUpDataAndOpensTheHomeScreen() throws Exception {
		PhoneThemeShopMainActivity home = StartScreens.home(StartScreens.launch());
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
		ContentServer.shared();
		ServerList.getUrlByServerType(null);
		System.setProperty(ServerList.PROP_SERVER, "http://127.0.0.1:1");
		try {
			PhoneThemeShopMainActivity home = StartScreens.home(StartScreens.launch());
			assertEquals(home.getString(R.string.network_unstable), ShadowToast.getTextOfLatestToast());
			assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
			assertNull(home.findViewById(R.id.img_sub_banner_1).getTag());
		} finally {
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
		assertEquals(WallPaperDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// a sub banner's app link and a menu tile open the browsing screen of their type
		assertEquals("pts_clock", open(home, v, R.id.img_sub_banner_2, CommonThemeMainFragment.class).getString("SERVER_TYPE"));
		assertEquals("hola_launcher", open(home, v, R.id.layout_launcher, CommonThemeMainFragment.class).getString("SERVER_TYPE"));
		assertEquals("bg", open(home, v, R.id.layout_wallpaper, CommonThemeMainFragment.class).getString("SERVER_TYPE"));

		// the notice button shows "new" until the notice has been opened
		ImageView notice = (ImageView) v.findViewById(R.id.btn_notice);
		assertSame(home.getResources().getDrawable(R.drawable.btn_notice_new).getConstantState(), notice.getDrawable().getConstantState());
		assertEquals(ServerList.URL_NOTICE, open(home, v, R.id.layout_btn_notice, CommonBrowserFragment.class).getString("URL"));
		assertSame(home.getResources().getDrawable(R.drawable.btn_notice).getConstantState(), notice.getDrawable().getConstantState());
		assertEquals("20240601", Pref.load(home, "pref_notice_user"));

		open(home, v, R.id.btn_settting, SettingsFragment.class);

		// back at the home screen asks to quit, under the exit banner; quitting ends the app
		home.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertTrue(exit.findViewById(R.id.layout_frame) != null);
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	/** Taps id on the home screen v: the screen it opens is a cls; back returns home. Its arguments. */
	private static android.os.Bundle open(PhoneThemeShopMainActivity home, View v, int id, Class<?> cls) {
		v.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment top = home.getCurrentFragment();
		assertEquals(cls, top.getClass());
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getCurrentFragment() instanceof MainFragment);
		return top.getArguments();
	}
}
