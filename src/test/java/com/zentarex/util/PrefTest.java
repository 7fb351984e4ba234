/*
 * Runs two Robolectric tests against Pref's storage on the test application's context. The first
 * saves a packet of theme banners, reads it back raw, then reads it filtered by server type. The
 * second records three executed ads, then removes them one at a time and then all at once.
 */
package com.zentarex.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.ThemeBannerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefTest {
	@Test
	public void themeBannersRoundTripAndKeepOnlyTheAskedServerType() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Before any banner packet is saved, the test expects null for a type, not an empty array.
		assertNull(Pref.getThemeBanner(ctx, "bg"));
		// Two bg rows, one pts_clock row and one with a null type, so a bg lookup should give "a"
		// then "d", in the order saved.
		String[][] rows = {{"bg", "a"}, {"pts_clock", "b"}, {null, "c"}, {"bg", "d"}};
		ThemeBannerItem[] items = new ThemeBannerItem[rows.length];
		for (int i = 0; i < rows.length; i++) {
			items[i] = new ThemeBannerItem();
			items[i].serverType = rows[i][0];
			items[i].link_url = rows[i][1];
		}
		Pref.save(ctx, Pref.KEY_CLS_THEME_BANNER, new Packet<ThemeBannerItem[]>(items));

		// The raw load is expected to keep all four items, including the one with a null type.
		assertEquals(4, ((ThemeBannerItem[]) ((Packet<?>) Pref.load(ctx, Pref.KEY_CLS_THEME_BANNER)).getData()).length);
		ThemeBannerItem[] bg = Pref.getThemeBanner(ctx, "bg");
		assertEquals(2, bg.length);
		assertEquals("a", bg[0].link_url);
		assertEquals("d", bg[1].link_url);
		// Once banners are saved, a type with no match is expected to give an empty array rather
		// than null.
		assertEquals(0, Pref.getThemeBanner(ctx, "ktp").length);
	}

	@Test
	public void executedAdsStayFoundUntilDeletedOrCleared() {
		Context ctx = RuntimeEnvironment.getApplication();
		Pref.saveExecuteAd(ctx, "a.pkg", "1");
		Pref.saveExecuteAd(ctx, "b.pkg", "2");
		Pref.saveExecuteAd(ctx, "c.pkg", "3");

		Pref.deleteAd(ctx, "a.pkg");
		assertNull(Pref.getAdIdx(ctx, "a.pkg"));
		assertEquals("2", Pref.getAdIdx(ctx, "b.pkg"));
		assertEquals("3", Pref.getAdIdx(ctx, "c.pkg"));

		Pref.deleteAllWaitAd(ctx);
		assertNull(Pref.getAdIdx(ctx, "b.pkg"));
		assertNull(Pref.getAdIdx(ctx, "c.pkg"));
	}
}
