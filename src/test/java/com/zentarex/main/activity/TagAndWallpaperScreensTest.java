package com.zentarex.main.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.iconnect.packet.pts.ThemeItem;
import com.iconnect.packet.pts.ThemeTag;
import com.zentarex.main.R;
import com.zentarex.main.loader.CommonLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.ContentServer;

/** Tag, maker and package lists, and the wallpaper preview and crop, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TagAndWallpaperScreensTest {

	private static void settle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 25) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) throws Exception {
		ContentServer.shared();
		T a = Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().visible().get();
		settle(1500);
		return a;
	}

	/** How many themes are listed, and which theme and screen a tap on the first opens. */
	private static String listed(Activity a) {
		RecyclerView list = (RecyclerView) a.findViewById(R.id.theme_list);
		list.measure(1000, 4000);
		list.layout(0, 0, 1000, 4000);
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		ThemeItem t = (ThemeItem) next.getSerializableExtra("THEME_ITEM");
		return list.getAdapter().getItemCount() + " " + t.id + " " + next.getComponent().getShortClassName();
	}

	@Test
	public void packageTagAndMakerListThemesAndOpenTheirDetail() throws Exception {
		Activity pkg = start(PackageDetailActivity.class, new Intent().putExtra("themeId", 100));
		assertEquals("4 15 .activity.CommonDetailActivity", listed(pkg));

		ThemeTag tag = new ThemeTag();
		tag.tag_name = "summer";
		Activity tags = start(TAGActivity.class, new Intent().putExtra("SERVER_TYPE", "bg").putExtra("THEME_TAG", tag));
		assertEquals("#summer", ((TextView) tags.findViewById(R.id.title_bar_text)).getText().toString());
		assertEquals("2 3 .activity.WallPaperDetailActivity", listed(tags));

		Activity maker = start(TAGActivity.class, new Intent().putExtra("TYPE", 1).putExtra("SERVER_TYPE", "hola_launcher")
			.putExtra("MAKER_ID", 1).putExtra("MAKER_NAME", "Mina"));
		assertEquals("Mina", ((TextView) maker.findViewById(R.id.title_bar_text)).getText().toString());
		assertEquals("1 11 .activity.CommonDetailActivity", listed(maker));
	}

	@Test
	public void previewButtonsReturnTheDetailsCodesAndCropSetsTheWallpaper() throws Exception {
		ContentServer.shared();
		ThemeItem bg = ((ThemeItem[]) new CommonLoader(RuntimeEnvironment.getApplication(), 902, "bg").loadInBackground())[0];
		int[] ids = {R.id.btn_save, R.id.btn_set_wallpaper, R.id.like_button};
		int[] codes = {WallPaperDetailActivity.SAVE, WallPaperDetailActivity.PREVIEW, WallPaperDetailActivity.JJIM};
		for (int i = 0; i < ids.length; i++) {
			Activity p = start(WallPaperDetailPreViewActivity.class, new Intent().putExtra("KEY_URL_IMAGE", bg.image1Url));
			p.findViewById(ids[i]).performClick();
			assertTrue(p.isFinishing());
			assertEquals(codes[i], shadowOf(p).getResultCode());
		}

		Activity crop = start(WallPaperCropActivity.class, new Intent().putExtra("THEME_ITEM", bg));
		crop.findViewById(R.id.btn_done).performClick();
		settle(1000);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertNotNull(shadowOf(WallpaperManager.getInstance(crop)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}
}
