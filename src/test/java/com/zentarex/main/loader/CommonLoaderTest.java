/*
 * Exercises CommonLoader's request codes against the shared ContentServer, calling
 * loadInBackground directly on the test thread. The first test instead uses registerListener and
 * startLoading, as a LoaderManager would. Each result is cast to what its code returns: ThemeItem
 * arrays for lists, Result subclasses for recommendations, tabs, detail and start-up data, and
 * strings for like, unlike and download count. Tests that change server state read a baseline
 * first and assert relative to it. The last test swaps ServerList.PROP_SERVER to a stopped server
 * and restores it in a finally block.
 */
package com.zentarex.main.loader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.Loader;

import com.iconnect.packet.pts.CategoryItem;
import com.iconnect.packet.pts.RecommendItem;
import com.iconnect.packet.pts.Result;
import com.iconnect.packet.pts.ThemeItem;
import com.iconnect.packet.pts.ThemeTag;
import com.zentarex.network.ServerList;
import com.zentarex.user.AccountManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.ContentServer;

/** Every request family through CommonLoader against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommonLoaderTest {

	@BeforeClass
	public static void server() throws Exception {
		ContentServer.shared();
	}

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Runs the request synchronously on the calling thread, with no loader callbacks involved.
	 */
	private Object load(CommonLoader loader) {
		return loader.loadInBackground();
	}

	/**
	 * Joins the ids with commas, adding the separator only once the builder is non-empty. For
	 * example, ids 4 and 3 give "4,3", and an empty array gives "".
	 */
	private static String ids(Object themes) {
		StringBuilder sb = new StringBuilder();
		for (ThemeItem t : (ThemeItem[]) themes) {
			sb.append(sb.length() == 0 ? "" : ",").append(t.id);
		}
		return sb.toString();
	}

	/**
	 * Only id is set, which is enough for the codes that take a theme, such as 1100 and 1300.
	 */
	private static ThemeItem theme(int id) {
		ThemeItem t = new ThemeItem();
		t.id = id;
		return t;
	}

	@Test
	public void listsByTypeOrderCategoryAndPrice() throws Exception {
		// started as a screen's LoaderManager starts it: the result arrives on the main thread
		final Object[] got = new Object[1];
		CommonLoader loader = new CommonLoader(ctx, 902, "bg");
		// The listener keeps the result in a one-element array because the anonymous class can
		// only capture effectively final locals.
		loader.registerListener(902, new Loader.OnLoadCompleteListener<Object>() {
			@Override
			public void onLoadComplete(Loader<Object> l, Object data) {
				got[0] = data;
			}
		});
		loader.startLoading();
		// Up to 200 rounds of 25 ms sleep plus a looper idle give the background load about 5 s to
		// deliver on the main thread.
		for (int i = 0; i < 200 && got[0] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Codes 902 and 903 return the same six bg themes in different orders: 1,4,2,6,3,5 here,
		// and 3,6,1,2,5,4 below.
		assertEquals("1,4,2,6,3,5", ids(got[0]));
		ThemeItem newest = ((ThemeItem[]) got[0])[0];
		assertEquals("bg", newest.serverType);
		// Thumbnail URLs are absolute on the current server base, so they follow the PROP_SERVER
		// property.
		assertTrue(newest.thumbUrl.startsWith(System.getProperty(ServerList.PROP_SERVER) + "/img/"));
		// 86400000 ms is 24 h, so the first theme's modifyDate must fall within the last day.
		assertTrue(System.currentTimeMillis() - newest.modifyDate < 86400000L);

		assertEquals("3,6,1,2,5,4", ids(load(new CommonLoader(ctx, 903, "bg"))));
		CategoryItem sky = new CategoryItem();
		sky.id = 3;
		// Code 801 with category id 3 returns themes 4 and 3, the same category the tabs below
		// name "Sky and sea".
		assertEquals("4,3", ids(load(new CommonLoader(ctx, 801, null, "bg", sky))));
		assertEquals("11", ids(load(new CommonLoader(ctx, 704, "hola_launcher"))));
		assertEquals("12", ids(load(new CommonLoader(ctx, 705, "hola_launcher"))));
		assertEquals("6", ids(load(new CommonLoader(ctx, 707, "bg"))));
		// An unknown type gives an empty array, while an unreachable server gives null, as the
		// last test shows.
		assertEquals(0, ((ThemeItem[]) load(new CommonLoader(ctx, 902, "no_such_type"))).length);
	}

	@Test
	public void recommendRowsAndCategoryTabs() {
		Result.ThemeRecommendList rec = (Result.ThemeRecommendList) load(new CommonLoader(ctx, 901, "bg"));
		// rows of at least three: the whole type twice, then each category that has three
		assertEquals(3, rec.recommendItem.length);
		RecommendItem nature = rec.recommendItem[2];
		assertEquals("Nature", nature.title);
		assertEquals("1,2,5", ids(nature.item));

		Result.ThemeSimpleList tabs = (Result.ThemeSimpleList) load(new CommonLoader(ctx, 1103, null, "bg"));
		assertEquals(3, tabs.categoryList.length);
		assertEquals("Sky and sea", tabs.categoryList[2].name);
		assertEquals(3, tabs.categoryList[2].id);
	}

	@Test
	public void detailThenLikeAndUnlikeMoveCountAndFlag() {
		String user = AccountManager.getUserId(ctx);
		// Repeated calls return the same id, so the user the tests like with is the user the
		// screen uses.
		assertEquals(user, AccountManager.getUserId(ctx));
		Result.ThemeDetailInfo d = (Result.ThemeDetailInfo) load(new CommonLoader(ctx, 1100, theme(11), "hola_launcher"));
		assertEquals("Neon", d.themeItem.title);
		assertEquals("Mina", d.profile.name);
		assertEquals("neon", d.tag[0].tag_name);
		assertEquals("12", ids(d.recommandItem));
		assertEquals(Integer.valueOf(100), d.themeItem.intExtra1);
		// recommended wallpapers are the most downloaded bg themes, the widget the top swipe theme
		assertEquals("3", d.themeItem.recommandWallPaperLinkUrl1);
		assertEquals("15", d.themeItem.recommandWidgetLinkUrl1);
		assertFalse(d.like_ck);
		// like_count is a string, so the baseline is parsed to compare counts by arithmetic.
		int before = Integer.valueOf(d.like_count);

		assertEquals("0", load(new CommonLoader(ctx, 905, d.themeItem, "hola_launcher", user)));
		// A second like by the same user returns "-1" instead of counting twice.
		assertEquals("-1", load(new CommonLoader(ctx, 905, d.themeItem, "hola_launcher", user)));
		// likes are per user: another user's like counts, but only this user's flag shows
		assertEquals("0", load(new CommonLoader(ctx, 905, d.themeItem, "hola_launcher", "other")));
		// After likes from this user and "other", code 1200 reports like_ck true and a count two
		// above the baseline.
		d = (Result.ThemeDetailInfo) load(new CommonLoader(ctx, 1200, theme(11), "hola_launcher"));
		assertTrue(d.like_ck);
		assertEquals(String.valueOf(before + 2), d.like_count);

		// Unliking by this user drops the count to the baseline plus one and clears the flag.
		// Unliking by "other" then returns the server to its starting count for later tests.
		assertEquals("0", load(new CommonLoader(ctx, 906, d.themeItem, "hola_launcher", user)));
		d = (Result.ThemeDetailInfo) load(new CommonLoader(ctx, 1100, theme(11), "hola_launcher"));
		assertFalse(d.like_ck);
		assertEquals(String.valueOf(before + 1), d.like_count);
		assertEquals("0", load(new CommonLoader(ctx, 906, d.themeItem, "hola_launcher", "other")));
		// An unknown theme id makes the detail null.
		assertNull(load(new CommonLoader(ctx, 1100, theme(999), "bg")));
	}

	@Test
	public void tagMakerPackageAndSearchLists() {
		Bundle b = new Bundle();
		ThemeTag tag = new ThemeTag();
		tag.tag_name = "summer";
		b.putSerializable("THEME_TAG", tag);
		assertEquals("3,5", ids(load(new CommonLoader(ctx, 1101, "bg", b))));
		b = new Bundle();
		b.putSerializable("MAKER_ID", Integer.valueOf(1));
		assertEquals("1,3", ids(load(new CommonLoader(ctx, 1101, "bg", b))));
		b = new Bundle();
		// The user index is put with putInt, unlike the serialized Integer used for MAKER_ID and
		// themeId.
		b.putInt("PTS_USER_IDX", 7);
		assertEquals("16", ids(load(new CommonLoader(ctx, 1101, "omiswipe", b))));
		// a package spans server types
		b = new Bundle();
		b.putSerializable("themeId", Integer.valueOf(100));
		// With a null type the package lookup spans server types: 15 and 17 come from omiswipe and
		// pts_clock, 11 from hola_launcher, 2 from bg.
		assertEquals("15,17,11,2", ids(load(new CommonLoader(ctx, 1101, null, b))));
		b = new Bundle();
		b.putString("KEYWORD", "SUN");
		// The keyword is given in upper case and still finds theme 1.
		assertEquals("1", ids(load(new CommonLoader(ctx, 1101, "bg", b))));
	}

	@Test
	public void startUpDataAndDownloadCount() {
		Result.StartInfo s = (Result.StartInfo) load(new CommonLoader(ctx, 1000, null));
		assertEquals(6, s.mainBanner.length);
		assertEquals("1", s.magazineItem[0].type_tab);
		assertEquals("bg", s.magazineItem[0].type_theme);
		assertEquals(3, s.magazineItem[0].themeItem.length);
		assertEquals("6", s.magazineItem[3].type_tab);
		assertNotNull(s.magazineItem[3].extraUrl1);
		assertEquals("bg", s.themeBanner[0].serverType);
		assertEquals(2, s.categoryAd.length);
		assertEquals(6, s.categoryAdCount);
		assertNotNull(s.exitBanner.img_url);
		assertTrue(s.noticeVisible);
		assertEquals("20240601", s.noticeDate);
		assertEquals("1.0", s.appVersion);

		String n = (String) load(new CommonLoader(ctx, 1300, theme(20), "pts_sticker"));
		// Each call of code 1300 moves the download count by one, so the second answer is the
		// first parsed and plus one.
		assertEquals(String.valueOf(Integer.valueOf(n) + 1), load(new CommonLoader(ctx, 1300, theme(20), "pts_sticker")));
	}

	@Test
	public void stoppedServerGivesNull() throws Exception {
		// Built on port 0 and stopped at once, so its base address has no listener.
		ContentServer dead = new ContentServer(new File("stubs"), 0);
		dead.stop();
		String live = System.getProperty(ServerList.PROP_SERVER);
		System.setProperty(ServerList.PROP_SERVER, dead.base());
		try {
			assertNull(load(new CommonLoader(ctx, 902, "bg")));
			assertNull(load(new CommonLoader(ctx, 1100, theme(1), "bg")));
		} finally {
			System.setProperty(ServerList.PROP_SERVER, live);
		}
		// With the property restored, the same list request succeeds again.
		assertNotNull(load(new CommonLoader(ctx, 902, "bg")));
	}
}
