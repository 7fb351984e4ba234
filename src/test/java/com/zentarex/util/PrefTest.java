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
		assertNull(Pref.getThemeBanner(ctx, "bg"));
		String[][] rows = {{"bg", "a"}, {"pts_clock", "b"}, {null, "c"}, {"bg", "d"}};
		ThemeBannerItem[] items = new ThemeBannerItem[rows.length];
		for (int i = 0; i < rows.length; i++) {
			items[i] = new ThemeBannerItem();
			items[i].serverType = rows[i][0];
			items[i].link_url = rows[i][1];
		}
		Pref.save(ctx, Pref.KEY_CLS_THEME_BANNER, new Packet<ThemeBannerItem[]>(items));

		assertEquals(4, ((ThemeBannerItem[]) ((Packet<?>) Pref.load(ctx, Pref.KEY_CLS_THEME_BANNER)).getData()).length);
		ThemeBannerItem[] bg = Pref.getThemeBanner(ctx, "bg");
		assertEquals(2, bg.length);
		assertEquals("a", bg[0].link_url);
		assertEquals("d", bg[1].link_url);
		assertEquals(0, Pref.getThemeBanner(ctx, "ktp").length);
	}
}
