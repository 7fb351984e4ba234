package com.zentarex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iconnect.packet.pts.ThemeItem;
import com.zentarex.main.activity.CommonDetailActivity;
import com.zentarex.main.activity.WallPaperDetailActivity;
import com.zentarex.main.fragments.CommonBrowserFragment;
import com.zentarex.main.fragments.CommonThemeMainFragment;
import com.zentarex.util.PTSSchemeParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubs.ContentServer;

/** Links in the app's own scheme in banners, magazine items and pages open the screen they name. */
@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {

	/** The detail screen intent started next: its class and theme id. */
	private static void detail(Activity a, Class<?> cls, int id, String type) {
		// Takes the oldest started intent not yet read, so calls must follow the taps in order. If
		// nothing was started, the lookup fails on a null intent.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(id, ((ThemeItem) i.getSerializableExtra("THEME_ITEM")).id);
		assertEquals(type, i.getStringExtra("SERVER_TYPE"));
	}

	/**
	 * The next start is a plain ACTION_VIEW of url, handed to whatever app takes it rather than to
	 * one of this app's screens.
	 */
	private static void web(Activity a, String url) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(url, i.getDataString());
	}

	private static Fragment top(PhoneThemeShopMainActivity home) {
		// Runs the posted fragment transactions first. Without this the screen shown before the
		// tap would be returned.
		shadowOf(Looper.getMainLooper()).idle();
		return home.getCurrentFragment();
	}

	@Test
	public void bannerMagazineAndPageLinksOpenTheScreenTheyName() throws Exception {
		PhoneThemeShopMainActivity home = StartScreens.home(StartScreens.launch());
		String base = ContentServer.shared().base();
		View v = home.getCurrentFragment().getView();
		// main banners: a web page goes to the browser, an app link to the theme's detail
		ViewPager banners = (ViewPager) v.findViewById(R.id.viewPager);
		banners.getChildAt(0).performClick();
		web(home, base + "/page/event_spring");
		banners.getChildAt(1).performClick();
		detail(home, CommonDetailActivity.class, 11, "hola_launcher");
		// sub banners: a wallpaper's detail, the in-app browser with the page and title it names
		v.findViewById(R.id.img_sub_banner_4).performClick();
		detail(home, WallPaperDetailActivity.class, 3, "bg");
		v.findViewById(R.id.img_sub_banner_1).performClick();
		Fragment browser = top(home);
		assertEquals(CommonBrowserFragment.class, browser.getClass());
		assertEquals(base + "/page/notice", browser.getArguments().getString("URL"));
		assertEquals("Notice", browser.getArguments().getString("TITLE"));
		// a link on a page: the app's own opens its screen, a web link stays in the page
		WebView page = (WebView) browser.getView().findViewById(R.id.webView);
		// True means the WebView does not load the link itself and the app opens the screen.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "pts://detail?serverType=bg&themeId=1"));
		detail(home, WallPaperDetailActivity.class, 1, "bg");
		// False leaves the load to the WebView, and the next line checks that no screen was
		// started.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "/page/faq"));
		assertNull(shadowOf(home).getNextStartedActivity());
		// Leaves the browser so that v, the home screen, is on top again for the magazine taps.
		home.onBackPressed();

		// the magazine's extra links: a theme type's list, a web page
		ViewGroup week = (ViewGroup) ((ViewGroup) v.findViewById(R.id.layout_theme_banner_sub)).getChildAt(2)
				.findViewById(R.id.layout_themeitem);
		week.getChildAt(0).findViewById(R.id.thumb).performClick();
		Fragment list = top(home);
		assertEquals(CommonThemeMainFragment.class, list.getClass());
		assertEquals("bg", list.getArguments().getString("SERVER_TYPE"));
		home.onBackPressed();
		week.getChildAt(1).findViewById(R.id.thumb).performClick();
		web(home, base + "/page/tutorial_wallpaper");
	}

	@Test
	public void appLinksParseToTheirScreenAndOtherScreensHandListsToTheMainScreen() throws Exception {
		String base = ContentServer.shared().base();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("serverType", "gif_wallpaper");
		params.put("themeId", "8");
		// Round trip through createLink, so a link built from the map parses back to the same type
		// and id.
		assertTrue(PTSSchemeParser.parseAndRunFromActivity(other, Uri.parse(PTSSchemeParser.createLink("detail", params))));
		detail(other, com.zentarex.main.activity.GIFDetailActivity.class, 8, "gif_wallpaper");

		// a list (or browser) link from another screen goes to the main screen, which opens it
		Uri list = Uri.parse("pts://list?serverType=pts_clock");
		assertTrue(PTSSchemeParser.parseAndRunFromActivity(other, list));
		Intent handed = shadowOf(other).getNextStartedActivity();
		assertEquals(PhoneThemeShopMainActivity.class.getName(), handed.getComponent().getClassName());
		assertEquals(list, handed.getData());
		// The main screen started with the handed intent opens the list itself.
		PhoneThemeShopMainActivity main = Robolectric.buildActivity(PhoneThemeShopMainActivity.class, handed).setup().get();
		assertEquals("pts_clock", top(main).getArguments().getString("SERVER_TYPE"));

		// links that name nothing are left to the caller; the check sends web links to the browser
		for (String link : new String[] { "pts://detail?serverType=bg&themeId=x", "pts://list", "pts://shop",
				base + "/page/faq", "market://details?id=x" }) {
			// A non-numeric id, a list without a type, an unknown host, a web link and a market
			// link all return false, and nothing is started.
			assertFalse(link, PTSSchemeParser.parseAndRunFromActivity(other, Uri.parse(link)));
		}
		assertNull(shadowOf(other).getNextStartedActivity());
		// Unlike parseAndRunFromActivity, the check hands web links to the browser. Other schemes
		// still return false.
		assertTrue(PTSSchemeParser.parseAndRunCheck(other, Uri.parse(base + "/page/faq")));
		web(other, base + "/page/faq");
		assertFalse(PTSSchemeParser.parseAndRunCheck(other, Uri.parse("market://details?id=x")));
	}
}
