package com.zentarex.main.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iconnect.packet.pts.ThemeItem;
import com.iconnect.packet.pts.ThemePath;
import com.iconnect.packet.pts.ThemeTag;
import com.zentarex.main.R;
import com.zentarex.main.loader.CommonLoader;
import com.zentarex.main.sticker.StickerEditActivity;
import com.zentarex.network.ServerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.ContentServer;

/** The wallpaper detail with its preview and crop screens, and the tag, maker and package lists, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TagAndWallpaperScreensTest {

	/**
	 * Each round sleeps 25 ms of real time so the server, image and file threads can progress,
	 * then idles the main looper 25 ms so their posted callbacks run. For example, 100 gives 4
	 * rounds; any ms that is not a multiple of 25 rounds up, and 0 runs none.
	 */
	private static void settle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 25) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	/** Lets the server, image and file threads answer until done says so (10 s at most). */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 400 rounds of 25 ms each, so the wait is capped at 10 seconds; it stops as soon
		// as done returns true.
		for (int i = 0; i < 400 && !done.call(); i++) {
			settle(25);
		}
		// Checked once more after the loop so a timeout fails the test here instead of letting it
		// run on with an unready screen.
		assertTrue(done.call());
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) throws Exception {
		ContentServer.shared();
		// setClass changes the given intent itself, which lets an intent taken from a tap be
		// replayed as a real start; visible attaches the window so views get drawn, and the 1500
		// ms settle covers the first load.
		T a = Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().visible().get();
		settle(1500);
		return a;
	}

	/** Theme id of type as the type's theme list holds it. */
	private static ThemeItem theme(String type, int id) throws Exception {
		ContentServer.shared();
		// Calls loadInBackground on the test thread, so the list is fetched synchronously with no
		// loader manager involved.
		for (ThemeItem t : (ThemeItem[]) new CommonLoader(RuntimeEnvironment.getApplication(), 902, type).loadInBackground()) {
			if (t.id == id) {
				return t;
			}
		}
		throw new AssertionError(type + " " + id);
	}

	/** The wallpaper detail as a theme list opens it, loaded. */
	private static WallPaperDetailActivity detail(ThemeItem t) throws Exception {
		// THEME_ITEM and SERVER_TYPE are the two extras a theme list passes when it opens a
		// detail.
		final WallPaperDetailActivity a = start(WallPaperDetailActivity.class,
			new Intent().putExtra("THEME_ITEM", t).putExtra("SERVER_TYPE", t.serverType));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.detail_base_layout).getVisibility() == View.VISIBLE;
			}
		});
		// The detail counts as loaded only once the base layout is visible and the main image has
		// a drawable.
		waitFor(drawn(a, R.id.detaile_main_image));
		return a;
	}

	/**
	 * The condition finds the view again on every call, so it follows the view's current drawable
	 * while waitFor polls it.
	 */
	private static Callable<Boolean> drawn(final Activity a, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) a.findViewById(id)).getDrawable() != null;
			}
		};
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Callable<Boolean> selected(final View v, final boolean selected) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return v.isSelected() == selected;
			}
		};
	}

	/** Taps v: the activity it starts (for a result when code is not 0), checked to be a cls. */
	private static IntentForResult tap(Activity a, View v, Class<?> cls, int code) {
		v.performClick();
		// With code 0 the plain start is wrapped with request code 0 so both cases are checked the
		// same way; any other code reads the started-for-result queue.
		IntentForResult next = code == 0 ? new IntentForResult(shadowOf(a).getNextStartedActivity(), 0, null)
			: shadowOf(a).getNextStartedActivityForResult();
		assertEquals(cls.getName(), next.intent.getComponent().getClassName());
		assertEquals(code, next.requestCode);
		return next;
	}

	@Test
	public void wallpaperDetailLoadsOnRetryAndShowsTheThemeItsLikeShareAndRecommendations() throws Exception {
		ThemeItem sunset = theme("bg", 1);
		// Set before start so the detail's first request fails and shows its network error layout.
		System.setProperty(ServerList.PROP_SERVER, "http://127.0.0.1:1");
		final WallPaperDetailActivity a;
		try {
			a = start(WallPaperDetailActivity.class, new Intent().putExtra("THEME_ITEM", sunset).putExtra("SERVER_TYPE", "bg"));
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return a.findViewById(R.id.network_error_layout).getVisibility() == View.VISIBLE;
				}
			});
		} finally {
			System.setProperty(ServerList.PROP_SERVER, ContentServer.shared().base());
		}
		// The retry runs with the server restored, so it loads the detail that the first try could
		// not.
		a.findViewById(R.id.network_error_retry_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.detail_base_layout).getVisibility() == View.VISIBLE;
			}
		});
		waitFor(drawn(a, R.id.detaile_main_image));
		assertEquals("Downloads: " + sunset.downloadCount, text(a, R.id.detail_download_count));
		assertEquals("Mina", text(a, R.id.profile_id_text));

		// the three most downloaded other wallpapers; a tap opens that one's detail
		ViewGroup row = (ViewGroup) a.findViewById(R.id.recommand_row);
		assertEquals(3, row.getChildCount());
		Intent rec = tap(a, row.getChildAt(0), WallPaperDetailActivity.class, 0).intent;
		// The first recommendation is theme 3, the most downloaded wallpaper other than the one
		// shown.
		assertEquals(3, ((ThemeItem) rec.getSerializableExtra("THEME_ITEM")).id);

		View like = a.findViewById(R.id.like_button);
		// Each tap flips like's selected state after the server answers: the first tap sets it and
		// shows the liked toast, the second clears it.
		like.performClick();
		waitFor(selected(like, true));
		assertEquals(a.getString(R.string.theme_liked), ShadowToast.getTextOfLatestToast());
		like.performClick();
		waitFor(selected(like, false));

		a.findViewById(R.id.shared_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.share_clipboard) != null;
			}
		});
		a.findViewById(R.id.share_clipboard).performClick();
		String shared = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
		// The clipboard text is the assertion message, so a failure shows what was actually
		// copied.
		assertTrue(shared, shared.contains("\"Sunset\"") && shared.contains("/preview?id=1&serverType=bg"));
	}

	@Test
	public void previewButtonsReturnTheCodesTheDetailActsOn() throws Exception {
		// Marks external storage as mounted so the SAVE result can write into the gallery folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final WallPaperDetailActivity a = detail(theme("bg", 3));
		IntentForResult preview = tap(a, a.findViewById(R.id.detaile_main_image), WallPaperDetailPreViewActivity.class,
			WallPaperDetailActivity.PREVIEW);
		int[] ids = {R.id.btn_save, R.id.btn_set_wallpaper, R.id.like_button};
		int[] codes = {WallPaperDetailActivity.SAVE, WallPaperDetailActivity.PREVIEW, WallPaperDetailActivity.JJIM};
		for (int i = 0; i < ids.length; i++) {
			// A fresh preview is started for each button because every button finishes the preview
			// it is pressed in.
			Activity p = start(WallPaperDetailPreViewActivity.class, preview.intent);
			waitFor(drawn(p, R.id.preview_image));
			p.findViewById(ids[i]).performClick();
			assertTrue(p.isFinishing());
			assertEquals(codes[i], shadowOf(p).getResultCode());
			// Hands the preview's result code back to the detail as if the preview had returned
			// it, so the detail acts on SAVE, PREVIEW and JJIM in turn.
			shadowOf(a).receiveResult(preview.intent, codes[i], null);
			settle(100);
		}
		// save: the shown image in the gallery folder; set: the crop screen; like: liked
		final File gallery = new File(Environment.getExternalStorageDirectory(), "data/com.zentarex.main/wallpaper");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gallery.list() != null && gallery.list().length == 1;
			}
		});
		assertTrue(ShadowToast.showedToast("The wallpaper has been saved to your gallery."));
		// The PREVIEW result code is what made the detail start the crop screen for the same
		// theme.
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(WallPaperCropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(3, ((ThemeItem) crop.getSerializableExtra("THEME_ITEM")).id);
		waitFor(selected(a.findViewById(R.id.like_button), true));

		// a save that cannot be written (a file where its folder goes) says so
		for (File f : gallery.listFiles()) {
			f.delete();
		}
		// The folder's files are deleted first because File.delete fails on a folder that is not
		// empty; a plain file then takes the folder's path, so the next save cannot create it.
		assertTrue(gallery.delete() && gallery.createNewFile());
		shadowOf(a).receiveResult(preview.intent, WallPaperDetailActivity.SAVE, null);
		waitFor(() -> a.getString(R.string.file_save_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPictureTheServerLacksEndsTheLoadingAndItsDownloadSaysItFailed() throws Exception {
		final WallPaperDetailActivity a = start(WallPaperDetailActivity.class,
			new Intent().putExtra("THEME_ITEM", theme("weibo_profile", 25)).putExtra("SERVER_TYPE", "weibo_profile"));
		// The latest dialog no longer showing means the loading dialog was dismissed even though
		// the picture was not served.
		waitFor(() -> a.findViewById(R.id.detail_base_layout).getVisibility() == View.VISIBLE
			&& !ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.download_button).performClick();
		waitFor(() -> a.getString(R.string.file_save_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadCropsAndSetsSavesToTheGalleryOrOpensTheStickerEditorByType() throws Exception {
		// bg: crop and set; once set, the detail offers to share the app
		WallPaperDetailActivity bg = detail(theme("bg", 4));
		IntentForResult set = tap(bg, bg.findViewById(R.id.download_button), WallPaperCropActivity.class, 3002);
		final Activity crop = start(WallPaperCropActivity.class, set.intent);
		waitFor(drawn(crop, R.id.img_crop));
		crop.findViewById(R.id.btn_done).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return crop.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// The shadow WallpaperManager holding a system bitmap shows the crop's done button set the
		// wallpaper.
		assertNotNull(shadowOf(WallpaperManager.getInstance(crop)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		shadowOf(bg).receiveResult(set.intent, Activity.RESULT_OK, null);
		settle(200);
		// share_etc exists only after the detail receives RESULT_OK for request 3002.
		assertNotNull(bg.findViewById(R.id.share_etc));

		// ktp (profile image) and fb_cover: the image saved to the gallery
		String[] types = {"ktp", "fb_cover"};
		int[] ids = {9, 21};
		int[] toasts = {R.string.save_success_message, R.string.file_save_success};
		for (int i = 0; i < 2; i++) {
			// Reset on each pass so a count of exactly one scanned path belongs to this type's
			// download alone.
			ShadowMediaScannerConnection.reset();
			detail(theme(types[i], ids[i])).findViewById(R.id.download_button).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowMediaScannerConnection.getSavedPaths().size() == 1;
				}
			});
			assertTrue(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()).length() > 0);
			assertEquals(bg.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}

		// pts_sticker: the stickers downloaded and unpacked as the applied ones, then the editor
		final WallPaperDetailActivity sticker = detail(theme("pts_sticker", 19));
		sticker.findViewById(R.id.download_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so the poll can check it repeatedly without
				// consuming it.
				Intent next = shadowOf(sticker).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(StickerEditActivity.class.getName());
			}
		});
		String[] stickers = new File(ThemePath.THEME_PATH_STICKER_APPLY).list();
		Arrays.sort(stickers);
		// The list is sorted first because File.list gives no fixed order.
		assertEquals("[fruit1.png, fruit2.png, fruit3.png]", Arrays.toString(stickers));

		// gif_wallpaper: its detail as the lists open it (THEME_ITEM only) loads and sets it through the crop
		final Activity gif = start(GIFDetailActivity.class, new Intent().putExtra("THEME_ITEM", theme("gif_wallpaper", 7)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gif.findViewById(R.id.detail_base_layout).getVisibility() == View.VISIBLE;
			}
		});
		tap(gif, gif.findViewById(R.id.download_button), WallPaperCropActivity.class, 3002);
	}

	/** How many themes are listed, and which theme and screen a tap on the first opens. */
	private static String listed(Activity a) throws Exception {
		final RecyclerView list = (RecyclerView) a.findViewById(R.id.theme_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// The RecyclerView is measured and laid out by hand so it binds its first view holder;
		// without this findViewHolderForAdapterPosition(0) returns null.
		list.measure(1000, 4000);
		list.layout(0, 0, 1000, 4000);
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		ThemeItem t = (ThemeItem) next.getSerializableExtra("THEME_ITEM");
		// For example "2 1 .activity.WallPaperDetailActivity" means two themes listed, the first
		// has id 1, and tapping it opened the wallpaper detail.
		return list.getAdapter().getItemCount() + " " + t.id + " " + next.getComponent().getShortClassName();
	}

	@Test
	public void tagMakerAndPackageListThemesAndOpenTheirDetail() throws Exception {
		// from the wallpaper detail: its tag "warm" and its maker
		WallPaperDetailActivity a = detail(theme("bg", 1));
		// The tag layout's first child is the theme's first tag; the intent its tap starts is
		// replayed as a real TAGActivity.
		Activity tag = start(TAGActivity.class, tap(a, ((ViewGroup) a.findViewById(R.id.wallpaper_tag_layout)).getChildAt(0),
			TAGActivity.class, 0).intent);
		assertEquals("#warm", text(tag, R.id.title_bar_text));
		assertEquals("2 1 .activity.WallPaperDetailActivity", listed(tag));
		Activity maker = start(TAGActivity.class, tap(a, a.findViewById(R.id.profile_photo_image), TAGActivity.class, 0).intent);
		assertEquals("Mina", text(maker, R.id.title_bar_text));
		assertEquals("2 1 .activity.WallPaperDetailActivity", listed(maker));

		// package 100 of any type, as the theme detail's full package button opens it
		Activity pkg = start(PackageDetailActivity.class, new Intent().putExtra("themeId", 100));
		assertEquals("4 15 .activity.CommonDetailActivity", listed(pkg));
	}
}
