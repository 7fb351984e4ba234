/*
 * Drives ClockThemeSettingActivity on the "Mint" clock zip from ContentServer, unpacked with
 * ThemePath the way a download is. The tests check the title, the pages, the preview, and
 * recolouring from the palette and the RGB picker. They also check that back closes the colour
 * panel, and what apply does with and without a placed widget. Recolouring and applying run on a
 * worker thread behind a progress dialog, so the tests call settle before reading results.
 */
package com.zentarex.clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iconnect.packet.pts.ThemePath;
import com.zentarex.main.R;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ClockThemeSettingActivityTest {
	private final Application ctx = RuntimeEnvironment.getApplication();

	/** Opens the screen on the stand-in's "Mint" clock zip, copied and unpacked with ThemePath as a download does. */
	private ClockThemeSettingActivity open() throws Exception {
		// The zip is written to the cache dir, copied into THEME_PATH_PTS_CLOCK and unzipped. The
		// folderName extra is the zip's file name without its extension.
		File zip = new File(ctx.getCacheDir(), "clock_digital.zip");
		FileUtils.writeByteArrayToFile(zip, ContentServer.shared().file("clock_digital"));
		assertTrue(ThemePath.unZipTheme("pts_clock", ThemePath.copyFile(zip.getPath(), ThemePath.THEME_PATH_PTS_CLOCK)));
		Intent i = new Intent(ctx, ClockThemeSettingActivity.class).putExtra("folderName", ThemePath.getOnlyFileName(zip.getPath()));
		ClockThemeSettingActivity a = Robolectric.buildActivity(ClockThemeSettingActivity.class, i.putExtra("title", "Clock")).setup().get();
		// Runs the work that setup posted to the main looper, so the preview is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Lets the screen's worker thread finish: its progress dialog goes once it has posted back. */
	private static void settle() throws Exception {
		// Polls up to 400 times at 25 ms, about 10 s in all. Each pass idles the main looper so
		// the worker's posted result can run. It stops once no dialog is showing.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d == null || !d.isShowing()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("worker did not finish");
	}

	private static Bitmap preview(Activity a) {
		// Throws ClassCastException if the preview does not hold a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.widget_preview)).getDrawable()).getBitmap();
	}

	@Test
	public void previewShowsTheDownloadedClockAndAPaletteColourRecoloursIt() throws Exception {
		ClockThemeSettingActivity a = open();
		assertEquals("Mint", ((TextView) a.findViewById(R.id.title_bar_text)).getText().toString());
		assertEquals(3, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
		Bitmap b = preview(a);
		// The preview is expected to be 160px wide.
		assertEquals(160, b.getWidth());
		assertTrue(ClockThemeManagerTest.count(b, 0xffffff) > 20);	// the time, in the theme's white

		// Tapping the preview opens the colour panel.
		a.findViewById(R.id.widget_preview).performClick();
		View panel = a.findViewById(R.id.llColor);
		assertEquals(View.VISIBLE, panel.getVisibility());
		ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.llPalette)).getChildAt(0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();	// #df3327
		settle();
		b = preview(a);
		// Every white pixel of the time is expected to be recoloured.
		assertEquals(0, ClockThemeManagerTest.count(b, 0xffffff));
		assertTrue(ClockThemeManagerTest.count(b, 0xdf3327) > 20);

		row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.llPalette)).getChildAt(1);
		((ViewGroup) row.getChildAt(7)).getChildAt(0).performClick();	// "rgb" opens the picker
		assertEquals(View.VISIBLE, a.findViewById(R.id.llRgb).getVisibility());
		ImageView picker = (ImageView) ((ViewGroup) a.findViewById(R.id.rlRgbBoader)).getChildAt(0);
		// The colour is read from the picker's bitmap at the same point the touch lands in the
		// view.
		int picked = ((BitmapDrawable) picker.getDrawable()).getBitmap().getPixel(40, 20) & 0xffffff;
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 20, 0));
		a.findViewById(R.id.ivRgbClose).performClick();
		settle();
		// Checking that picked differs from the palette red shows the preview really changed
		// again.
		assertTrue(picked != 0xdf3327 && ClockThemeManagerTest.count(preview(a), picked) > 20);

		// With the panel open, back closes it and leaves the screen open.
		a.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(a.isFinishing());
	}

	@Test
	public void applyWithoutWidgetSetsTheChosenWallpaperAndReturnsNoWidget() throws Exception {
		ClockThemeSettingActivity a = open();
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);	// page 0 is the current wallpaper
		a.findViewById(R.id.btn_apply).performClick();
		settle();
		// With no widget placed, apply finishes the screen with RESULT_OK and a "no_widget" flag.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("no_widget", false));
		// The system wallpaper is expected to be the page chosen above.
		Bitmap set = shadowOf(WallpaperManager.getInstance(ctx)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(0x1abc9c, set.getPixel(20, 35) & 0xffffff);	// the theme's first wallpaper, wallpaper0.png
	}

	@Test
	public void applyWithAPlacedWidgetRefreshesItWithTheClock() throws Exception {
		// A widget is placed before the screen opens. Services it started are then cleared, so
		// only those started by apply are seen.
		int id = shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(ClockWidgetProvider.class, R.layout.clock_widget);
		shadowOf(ctx).clearStartedServices();
		ClockThemeSettingActivity a = open();
		a.findViewById(R.id.btn_apply).performClick();
		settle();
		// With a widget placed, apply keeps the screen open, leaves RESULT_CANCELED and starts
		// ClockWidgetManagerService.
		assertFalse(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals(ClockWidgetManagerService.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());
		// The widget is expected to show the 160px clock with its white time.
		Bitmap b = ClockWidgetTest.widgetBitmap(id);
		assertEquals(160, b.getWidth());
		assertTrue(ClockThemeManagerTest.count(b, 0xffffff) > 20);
	}
}
