/*
 * Drives the theme detail screen through Robolectric against the shared ContentServer. It picks a
 * theme with the same CommonLoader list request a list screen uses, then builds
 * CommonDetailActivity with the extras a list puts. The static helpers are also used by
 * ThemeDownloadTest through a static import. open returns only after the loading layout is gone,
 * so each test reads the screen once its content or error layout shows. Tests tap views, then
 * check the started intents, the server's answers, toasts and BottomPopup. One test points
 * ServerList.PROP_SERVER at a dead address and sets it back to the shared server's base.
 */
package com.zentarex.main.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iconnect.packet.pts.Result;
import com.iconnect.packet.pts.ThemeItem;
import com.iconnect.packet.pts.ThemeTag;
import com.zentarex.main.R;
import com.zentarex.main.loader.CommonLoader;
import com.zentarex.main.popup.BottomPopup;
import com.zentarex.network.ServerList;
import com.zentarex.user.AccountManager;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.ContentServer;

/** The theme detail, opened as a theme list opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDetailTest {

	/**
	 * Polls done up to 300 times. Each miss sleeps 20 ms of real time so background threads can
	 * progress, then advances the paused main looper 50 ms so that posted callbacks run. The final
	 * assertTrue calls done once more, so the wait fails only if done is still false after about 6
	 * s real and 15 s of looper time. An exception from done ends the wait at once.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.call());
	}

	/** The theme as its list has it. */
	static ThemeItem listed(String type, int id) throws Exception {
		// Obtains the shared ContentServer before the first request, as CommonLoaderTest does in
		// its @BeforeClass.
		ContentServer.shared();
		// Request code 902 returns the type's list as a ThemeItem array, and the loop takes the
		// entry whose id matches. That way fields such as serverType are set as a list screen
		// would pass them on. A null result ends in a NullPointerException here rather than the
		// AssertionError below.
		for (ThemeItem t : (ThemeItem[]) new CommonLoader(RuntimeEnvironment.getApplication(), 902, type).loadInBackground()) {
			if (t.id == id) {
				return t;
			}
		}
		// Reached only when no listed theme has this id; the message names the type and the id.
		throw new AssertionError(type + " " + id);
	}

	static Result.ThemeDetailInfo detail(String type, int id) throws Exception {
		// Fetches the detail with code 1100 for the listed item, so a test can compare the screen
		// with server values that are not fixed, such as downloadCount.
		return (Result.ThemeDetailInfo) new CommonLoader(RuntimeEnvironment.getApplication(), 1100, listed(type, id), type).loadInBackground();
	}

	/** The detail screen with the extras a list puts, once its content shows (or its error layout). */
	static CommonDetailActivity open(String type, int id) throws Exception {
		return open(listed(type, id));
	}

	/**
	 * Takes the item as given, so a caller can list it first and change the server property before
	 * opening, as the retry test does.
	 */
	static CommonDetailActivity open(ThemeItem item) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommonDetailActivity.class)
			.putExtra("THEME_ITEM", item).putExtra("SERVER_TYPE", item.serverType);
		// setup().visible() runs the activity through resume and attaches its window, so clicks,
		// isShown and the pager's child views work.
		final CommonDetailActivity d = Robolectric.buildActivity(CommonDetailActivity.class, i).setup().visible().get();
		waitFor(() -> d.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		// Two more seconds of looper time let work posted after the loading layout hides run
		// before the caller inspects views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return d;
	}

	/**
	 * Registers a bare PackageInfo, with only packageName set, with the shadow package manager so
	 * the app's installed-package checks find pkg. ThemeDownloadTest shows that without this a
	 * download first asks to get the app.
	 */
	static void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/**
	 * Throws ClassCastException if id is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Taps v; the screen it starts (its class name) and the intent. */
	static Intent tap(Activity a, View v, Class<?> next) {
		// The click runs synchronously. getNextStartedActivity consumes the intent, so the next
		// tap sees only what this tap starts. If nothing was started, i is null and getComponent
		// throws.
		v.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(next.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void detailShowsTheServersThemeAndItsLinksOpenTheirScreens() throws Exception {
		// Read from the server first because the count is not fixed; the screen must show
		// "Downloads: " followed by that same number.
		int downloads = detail("hola_launcher", 11).themeItem.downloadCount;
		CommonDetailActivity d = open("hola_launcher", 11);
		assertEquals(View.VISIBLE, shown(d, R.id.detail_base_layout));
		assertEquals("Mina", text(d, R.id.profile_id_text));
		assertEquals("Calm colours for every screen.", text(d, R.id.profile_content_text));
		assertEquals("Downloads: " + downloads, text(d, R.id.detail_download_count));
		for (int id : new int[] { R.id.vip_icon, R.id.hd_icon, R.id.kongal_icon, R.id.txt_price, R.id.custom_theme_icon }) {
			assertEquals(View.GONE, shown(d, id));
		}

		// the preview pages open the full preview at the tapped page
		ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		// With two pages, the pager's default offscreen limit of one keeps both child views
		// created, so getChildAt(1) is the second page. Tapping it must pass POSITION 1 and both
		// image URLs.
		assertEquals(2, pager.getAdapter().getCount());
		Intent preview = tap(d, pager.getChildAt(1), CommonDetailPreviewActivity.class);
		assertEquals(1, preview.getIntExtra("POSITION", -1));
		assertEquals(2, preview.getStringArrayExtra("IMAGE_URL").length);
		assertEquals(11, ((ThemeItem) preview.getSerializableExtra("THEME_ITEM")).id);

		// tag, maker and the full package
		ViewGroup tags = (ViewGroup) d.findViewById(R.id.wallpaper_tag_layout);
		assertEquals(1, tags.getChildCount());
		Intent tag = tap(d, tags.getChildAt(0), TAGActivity.class);
		// Tags and makers both open TAGActivity: TYPE 0 with a THEME_TAG extra for a tag, and TYPE
		// 1 with maker id, name and server type for a maker.
		assertEquals(0, tag.getIntExtra("TYPE", -1));
		assertEquals("neon", ((ThemeTag) tag.getSerializableExtra("THEME_TAG")).tag_name);
		Intent maker = tap(d, d.findViewById(R.id.profile_photo_image), TAGActivity.class);
		assertEquals(1, maker.getIntExtra("TYPE", -1));
		assertEquals(1, maker.getIntExtra("MAKER_ID", -1));
		assertEquals("Mina", maker.getStringExtra("MAKER_NAME"));
		assertEquals("hola_launcher", maker.getStringExtra("SERVER_TYPE"));
		// The full package button passes themeId 100, the value CommonLoaderTest reads as this
		// theme's intExtra1.
		assertEquals(100, tap(d, d.findViewById(R.id.btn_fullpakage), PackageDetailActivity.class).getIntExtra("themeId", -1));

		// recommended wallpapers (the most downloaded ones) and the swipe theme that goes with it
		ViewGroup walls = (ViewGroup) d.findViewById(R.id.recommand_row);
		assertEquals(3, walls.getChildCount());
		ThemeItem wall = (ThemeItem) tap(d, walls.getChildAt(0), WallPaperDetailActivity.class).getSerializableExtra("THEME_ITEM");
		// Joins id and serverType so one assertion checks that the first wallpaper is theme 3 of
		// type bg.
		assertEquals("3 bg", wall.id + " " + wall.serverType);
		assertEquals("Goes well with it", text(d, R.id.txt_recommand_widget_title));
		// The widget link opens another CommonDetailActivity, for theme 15 of type omiswipe.
		Intent widget = tap(d, d.findViewById(R.id.img_recommand_widget), CommonDetailActivity.class);
		assertEquals("omiswipe", widget.getStringExtra("SERVER_TYPE"));
		assertEquals(15, ((ThemeItem) widget.getSerializableExtra("THEME_ITEM")).id);

		// like, then unlike: the button and the server agree
		String user = AccountManager.getUserId(d);
		// First pass likes, second unlikes. Each pass waits until the button's selected state
		// matches, then asks the server for the detail with this user's id (the five-argument
		// form) to confirm like_ck and like_count. The expected counts "1" then "0" assume no
		// other like on this theme at this point.
		for (boolean liked : new boolean[] { true, false }) {
			d.findViewById(R.id.like_button).performClick();
			waitFor(() -> d.findViewById(R.id.like_button).isSelected() == liked);
			Result.ThemeDetailInfo now = (Result.ThemeDetailInfo) new CommonLoader(d, 1100, listed("hola_launcher", 11), "hola_launcher", user).loadInBackground();
			assertEquals(liked, now.like_ck);
			assertEquals(liked ? "1" : "0", now.like_count);
		}

		// share: the targets get the theme's preview link; WeChat is not installed here
		d.findViewById(R.id.shared_button).performClick();
		waitFor(() -> BottomPopup.isShowing());
		d.findViewById(R.id.share_message).performClick();
		Intent sms = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(String.format(ServerList.URL_THEME_PREVIEW, 11, "hola_launcher")));
		// The share button is tapped again so the popup shows for the next target.
		d.findViewById(R.id.shared_button).performClick();
		waitFor(() -> BottomPopup.isShowing());
		d.findViewById(R.id.share_wechat).performClick();
		// With no matching package registered through install, the share_wechat target only shows
		// this toast.
		assertEquals(d.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clockPreviewsHaveDotsAndAFailedLoadRetries() throws Exception {
		CommonDetailActivity clock = open("pts_clock", 17);
		ViewGroup dots = (ViewGroup) clock.findViewById(R.id.minidot_container);
		// The clock theme's two preview pages get two dots, and moving the pager to page 1 moves
		// the selection to the second dot.
		assertEquals(2, dots.getChildCount());
		((ViewPager) clock.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());
		((ViewPager) clock.findViewById(R.id.pager)).getChildAt(0).performClick();
		// Unlike the launcher theme's pages, tapping a clock preview page starts no screen.
		assertNull(shadowOf(clock).getNextStartedActivity());

		ThemeItem item = listed("hola_launcher", 11);
		// Loopback port 1 refuses connections, so the open lands on the error layout. The property
		// is restored before the retry, so the retry reaches the shared server.
		System.setProperty(ServerList.PROP_SERVER, "http://127.0.0.1:1");
		final CommonDetailActivity d = open(item);
		System.setProperty(ServerList.PROP_SERVER, ContentServer.shared().base());
		assertEquals(View.VISIBLE, shown(d, R.id.network_error_layout));
		assertEquals(View.GONE, shown(d, R.id.detail_base_layout));
		d.findViewById(R.id.network_error_retry_button).performClick();
		// Retry reloads the detail; the base layout must come back and the error layout hide.
		waitFor(() -> d.findViewById(R.id.detail_base_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, shown(d, R.id.network_error_layout));
		assertEquals("Mina", text(d, R.id.profile_id_text));
	}

	/** The full preview as the detail opens it. */
	@Test
	public void fullPreviewOpensAtTheTappedPageDownloadsAndShares() throws Exception {
		// Registers the launcher package so the download goes straight to the installer instead of
		// first asking to get the app.
		install("com.hola.launcher");
		CommonDetailActivity d = open("hola_launcher", 11);
		Intent i = tap(d, ((ViewPager) d.findViewById(R.id.pager)).getChildAt(1), CommonDetailPreviewActivity.class);
		// Built from the exact intent the detail started, so the preview receives the detail's
		// POSITION, image URLs and theme; idle then runs its posted work.
		final CommonDetailPreviewActivity p = Robolectric.buildActivity(CommonDetailPreviewActivity.class, i).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Neon", text(p, R.id.txt_title));
		assertEquals(1, ((ViewPager) p.findViewById(R.id.pager)).getCurrentItem());
		ViewGroup dots = (ViewGroup) p.findViewById(R.id.minidot_container);
		assertTrue(dots.getChildCount() == 2 && dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());

		// The download streams the theme and starts the installer with the APK MIME type; the file
		// at its path must match the server's "launcher" file byte for byte.
		p.findViewById(R.id.btn_download).performClick();
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent inst = shadowOf(p).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", inst.getType());
		assertArrayEquals(ContentServer.shared().file("launcher"), FileUtils.readFileToByteArray(new File(inst.getData().getPath())));

		p.findViewById(R.id.btn_share).performClick();
		waitFor(() -> BottomPopup.isShowing());
		// The clipboard target copies a text containing the same preview link the message target
		// sends.
		p.findViewById(R.id.share_clipboard).performClick();
		ClipboardManager clip = (ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains(String.format(ServerList.URL_THEME_PREVIEW, 11, "hola_launcher")));
	}
}
