package com.zentarex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarex.main.activity.WallPaperDetailActivity;
import com.zentarex.main.fragments.CommonBrowserFragment;
import com.zentarex.main.fragments.MainFragment;
import com.zentarex.main.fragments.SettingsFragment;
import com.zentarex.network.ServerList;
import com.zentarex.util.ImageManager3;
import com.zentarex.util.Pref;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.ContentServer;

/** The settings screen and the in-app browser, reached from the home screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndBrowserTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/** Taps id on the screen on top (or a popup over it), lets the app settle; the screen then on top. */
	private static Fragment tap(PhoneThemeShopMainActivity home, int id) throws Exception {
		View v = home.getCurrentFragment().getView().findViewById(id);
		(v != null ? v : home.findViewById(id)).performClick();
		StartScreens.settle(200);
		return home.getCurrentFragment();
	}

	private static String text(PhoneThemeShopMainActivity home, int id) {
		return ((TextView) home.getCurrentFragment().getView().findViewById(id)).getText().toString();
	}

	/** id on the screen on top reads expected, within 5 seconds (the sizes are measured off the main thread). */
	private static void assertText(String expected, PhoneThemeShopMainActivity home, int id) throws Exception {
		// Polls at most 100 × 50 ms, about 5 seconds.
		for (int i = 0; i < 100 && !expected.equals(text(home, id)); i++) {
			StartScreens.settle(50);
		}
		assertEquals(expected, text(home, id));
	}

	private static Fragment back(PhoneThemeShopMainActivity home) throws Exception {
		home.onBackPressed();
		StartScreens.settle(100);
		return home.getCurrentFragment();
	}

	/** Where the downloads go, on the device's storage (mounted: Robolectric's default says removed). */
	private static File apks(PhoneThemeShopMainActivity home) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return new File(Environment.getExternalStorageDirectory(), "data/" + home.getPackageName() + "/apk_download");
	}

	@Test
	public void settingsShowAndClearTheCachesKeepTheHintShareMailAndSwitchTheServer() throws Exception {
		PhoneThemeShopMainActivity home = StartScreens.home(StartScreens.launch());
		// 2048 bytes, so the settings read "2 KB".
		FileUtils.writeByteArrayToFile(new File(apks(home), "theme_11.apk"), new byte[2048]);
		assertEquals(SettingsFragment.class, tap(home, R.id.btn_settting).getClass());

		// the images the home screen loaded, the downloaded apk, the version the stand-in names, the server
		long images = ImageManager3.getInstance(home).getImageCachesSize(home);
		// Loose bounds, since the size depends on which images the home screen loaded.
		assertTrue(images > 1024 && images < 1024 * 1024);
		// Whole KB rounded down by integer division: for example 5000 bytes reads "4 KB".
		assertText(home.getString(R.string.cache_size, images / 1024 + " KB"), home, R.id.cache_delete_detail_count_text);
		assertText(home.getString(R.string.apks_size, "2 KB"), home, R.id.apk_delete_detail_text);
		assertEquals("1.0 " + home.getString(R.string.last_update_version), text(home, R.id.version_text));
		assertEquals(home.getString(R.string.global_server), text(home, R.id.txt_select_server));

		tap(home, R.id.settings_cache_delete_layout);
		assertText(home.getString(R.string.cache_size, "0 bytes"), home, R.id.cache_delete_detail_count_text);
		assertEquals(0, ImageManager3.getInstance(home).getImageCachesSize(home));
		assertEquals(home.getString(R.string.cache_deleted), ShadowToast.getTextOfLatestToast());
		tap(home, R.id.settings_apk_delete_layout);
		assertText(home.getString(R.string.apks_size, "0 bytes"), home, R.id.apk_delete_detail_text);
		assertEquals(0, apks(home).list().length);
		assertEquals(home.getString(R.string.apks_deleted), ShadowToast.getTextOfLatestToast());

		// the wallpaper size hint is saved and read back by the next settings screen
		assertFalse(home.getCurrentFragment().getView().findViewById(R.id.wallpaper_size_checkbox).isSelected());
		tap(home, R.id.settings_wallpaper_size_layout);
		assertEquals(true, Pref.load(home, Pref.KEY_BOOL_SET_LATEST_DIMENSION_HINT));
		back(home);
		tap(home, R.id.btn_settting);
		assertTrue(home.getCurrentFragment().getView().findViewById(R.id.wallpaper_size_checkbox).isSelected());

		// help mail with version, SDK and model
		tap(home, R.id.settings_send_email_layout);
		// The mail intent arrives wrapped in the started intent's EXTRA_INTENT.
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(ServerList.MAIL_HELP, mail.getData().getSchemeSpecificPart());
		assertEquals("version : 1.0\nos : " + Build.VERSION.SDK_INT + "\ndevice : " + Build.MODEL, mail.getStringExtra(Intent.EXTRA_TEXT));

		// sharing the app through the share popup
		tap(home, R.id.settings_shared_friend_layout);
		assertEquals(home.getString(R.string.popup_title_recommand_user), ((TextView) home.findViewById(R.id.share_title)).getText().toString());
		tap(home, R.id.share_etc);
		Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(home.getString(R.string.share_pts_desc_direct), send.getStringExtra(Intent.EXTRA_TEXT));

		// the other server: the app starts over at the start screen
		tap(home, R.id.layout_select_server);
		((LinearLayout) home.findViewById(R.id.popup_choices)).getChildAt(1).performClick();
		assertTrue(ServerList.isChinaServerConnect(home));
		assertTrue(home.isFinishing());
		assertEquals(IntroActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void versionLineMarksANewerVersionAndSizesReadInTheirUnit() throws Exception {
		// a stand-in of this test's own whose start-up data names version 1.1
		ContentServer.shared();
		File dir = mTmp.getRoot();
		String catalog = FileUtils.readFileToString(new File("stubs/catalog.json"), "UTF-8");
		// Replaces the exact text. If catalog.json is formatted differently nothing changes and
		// the version stays 1.0.
		FileUtils.writeStringToFile(new File(dir, "catalog.json"), catalog.replace("\"appVersion\": \"1.0\"", "\"appVersion\": \"1.1\""), "UTF-8");
		// A link rather than a copy, so the themes are served from the same files.
		Files.createSymbolicLink(new File(dir, "themes").toPath(), new File("stubs/themes").getAbsoluteFile().toPath());
		ContentServer newer = new ContentServer(dir, 0);
		// Points the app at the newer catalog only for the launch. The finally block restores the
		// shared server even when the launch throws.
		System.setProperty(ServerList.PROP_SERVER, newer.base());
		PhoneThemeShopMainActivity home;
		try {
			home = StartScreens.home(StartScreens.launch());
		} finally {
			System.setProperty(ServerList.PROP_SERVER, ContentServer.shared().base());
			newer.stop();
		}
		tap(home, R.id.btn_settting);
		TextView version = (TextView) home.getCurrentFragment().getView().findViewById(R.id.version_text);
		// The app runs 1.0 and the catalog names 1.1, so the line is marked.
		assertEquals("1.0 " + home.getString(R.string.new_version_exit), version.getText().toString());
		Spanned marked = (Spanned) version.getText();
		ForegroundColorSpan red = marked.getSpans(0, marked.length(), ForegroundColorSpan.class)[0];
		// The red span ends at 4, just after "1.0 ".
		assertEquals(4, marked.getSpanEnd(red));
		assertEquals(home.getResources().getColor(R.color.default_red_color), red.getForegroundColor());

		// sizes below 1 KB in bytes, then whole KB, from 1 MB on in MB with one decimal
		long[] sizes = { 700, 1536 - 700, 1572864 - 1536 };
		String[] shown = { "700 bytes", "1 KB", "1.5 MB" };
		for (int i = 0; i < sizes.length; i++) {
			FileUtils.writeByteArrayToFile(new File(apks(home), "theme_" + i + ".apk"), new byte[(int) sizes[i]]);
			back(home);
			tap(home, R.id.btn_settting);
			assertText(home.getString(R.string.apks_size, shown[i]), home, R.id.apk_delete_detail_text);
		}

		// a stored version with two dots is newer than 1.0 too
		Pref.save(home, "app_version", "1.0.1");
		back(home);
		tap(home, R.id.btn_settting);
		assertEquals("1.0 " + home.getString(R.string.new_version_exit), text(home, R.id.version_text));
	}

	/** Taps id on the screen on top and turns the device while the image cache is busy (held): what threads crash on. */
	private static List<Throwable> turnWhileTheCacheIsBusy(PhoneThemeShopMainActivity home, int id) throws Exception {
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				crashes.add(e);
			}
		});
		try {
			// Any cache work that locks ImageManager3.class has to wait, so the device turns while
			// it is held up.
			synchronized (ImageManager3.class) {
				home.getCurrentFragment().getView().findViewById(id).performClick();
				// Runs the click's fragment transaction before the recreate.
				home.getSupportFragmentManager().executePendingTransactions();
				home.recreate();
				StartScreens.settle(1000);
			}
			// After the lock is released the waiting work finishes against the recreated activity.
			// Background crashes go to the handler above.
			StartScreens.settle(1000);
		} finally {
			// Restores the old handler so that later tests report their own crashes.
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		return crashes;
	}

	@Test
	public void turningTheDeviceWhileTheSettingsMeasureOrClearTheCacheKeepsTheAppRunning() throws Exception {
		// Comparing against an empty list shows any caught exceptions in the failure message.
		assertEquals(new ArrayList<Throwable>(), turnWhileTheCacheIsBusy(StartScreens.home(StartScreens.launch()), R.id.btn_settting));
		PhoneThemeShopMainActivity home = StartScreens.home(StartScreens.launch());
		tap(home, R.id.btn_settting);
		StartScreens.settle(500);
		assertEquals(new ArrayList<Throwable>(), turnWhileTheCacheIsBusy(home, R.id.settings_cache_delete_layout));
	}

	/** Links in the page at url as the stand-in serves it. */
	private static List<String> links(String url) throws Exception {
		// Only double-quoted href values are taken, in page order.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(IOUtils.toString(new URL(url), "UTF-8"));
		List<String> out = new ArrayList<String>();
		while (m.find()) {
			out.add(m.group(1));
		}
		return out;
	}

	/** What a WebView does loading url: history entry, progress from 0 to 100, page finished; its links. */
	private static List<String> load(Fragment browser, WebView web, String url) throws Exception {
		ShadowWebView shadow = shadowOf(web);
		View progress = browser.getView().findViewById(R.id.prog_bar);
		// The shadow WebView loads nothing, so the history entry and callbacks are pushed by hand.
		shadow.pushEntryToHistory(url);
		shadow.getWebChromeClient().onProgressChanged(web, 0);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadow.getWebChromeClient().onProgressChanged(web, 60);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		shadow.getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, progress.getVisibility());
		return links(url);
	}

	@Test
	public void browserShowsThePageFollowsItsLinksAndGoesBackThroughItsHistory() throws Exception {
		PhoneThemeShopMainActivity home = StartScreens.home(StartScreens.launch());

		// the notice: back leaves the browser at once
		Fragment notice = tap(home, R.id.layout_btn_notice);
		WebView web = (WebView) notice.getView().findViewById(R.id.webView);
		assertEquals(ServerList.URL_NOTICE, shadowOf(web).getLastLoadedUrl());
		assertEquals(home.getString(R.string.notice), text(home, R.id.title_bar_text));
		load(notice, web, ServerList.URL_NOTICE);
		// Even with a second page in the history, back leaves the notice at once.
		shadowOf(web).pushEntryToHistory(ServerList.URL_FAQ);
		assertTrue(back(home) instanceof MainFragment);
		// Leaving the browser loads about:blank.
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

		// the FAQ from the settings, with back through its pages
		tap(home, R.id.btn_settting);
		Fragment faq = tap(home, R.id.settings_FAQ_layout);
		assertEquals(CommonBrowserFragment.class, faq.getClass());
		web = (WebView) faq.getView().findViewById(R.id.webView);
		assertEquals(ServerList.URL_FAQ, shadowOf(web).getLastLoadedUrl());
		assertEquals(home.getString(R.string.faq), text(home, R.id.title_bar_text));
		List<String> faqLinks = load(faq, web, ServerList.URL_FAQ);

		// a web link stays in the browser; another scheme goes to the app that takes it
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, faqLinks.get(0)));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, faqLinks.get(1)));
		Intent mail = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:" + ServerList.MAIL_HELP, mail.getDataString());

		// the next page's app link opens its screen
		List<String> springLinks = load(faq, web, faqLinks.get(0));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, springLinks.get(0)));
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(WallPaperDetailActivity.class.getName(), detail.getComponent().getClassName());

		// the title bar's back and the device's back step back a page, then leave
		faq.getView().findViewById(R.id.title_bar_left).performClick();
		// The title bar's back returns to the FAQ page and stays in the browser, as the next line
		// checks.
		assertEquals(ServerList.URL_FAQ, web.getUrl());
		assertSame(faq, home.getCurrentFragment());
		assertEquals(SettingsFragment.class, back(home).getClass());
	}
}
