/*
 * Checks ClockThemeManager end to end on disk. Each test writes a theme folder under
 * DEFAULT_THEME_PATH, made of a theme.ini and generated PNGs of solid colours. It loads the folder
 * and draws it with ClockWidgetDrawer.makeImage into a bitmap of the widget's size. It then checks
 * the colours of chosen pixels, ini values, recolouring through changeImageColor, and applyTheme's
 * folder handling. The theme and count helpers are also used by the other clock tests in this
 * package.
 */
package com.zentarex.clock;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.format.Time;

import com.zentarex.clock.data.ClockThemeItem;
import com.zentarex.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ClockThemeManagerTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Writes a theme folder under DEFAULT_THEME_PATH: theme.ini (null keeps it), then PNGs (name, w, h, colour, bar or null). */
	static String theme(String folder, String ini, Object... pngs) throws Exception {
		// mkdirs also lets theme be called again on an existing folder, to add more PNGs to it.
		File dir = new File(ClockThemeManager.DEFAULT_THEME_PATH, folder);
		dir.mkdirs();
		// A null ini keeps any theme.ini already in the folder.
		if (ini != null) {
			FileOutputStream out = new FileOutputStream(new File(dir, "theme.ini"));
			out.write(ini.getBytes("UTF-8"));
			out.close();
		}
		// The varargs are read five at a time: name, width, height, colour, bar. A length that is
		// not a multiple of five throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pngs.length; i += 5) {
			Bitmap b = Bitmap.createBitmap((Integer) pngs[i + 1], (Integer) pngs[i + 2], Bitmap.Config.ARGB_8888);
			Rect bar = (Rect) pngs[i + 4];
			// With no bar, the whole image gets the colour. With a bar, only that rectangle does
			// and the rest is transparent. For example, Rect(29, 5, 32, 30) on a 60x60 image is a
			// 3px strip from y 5 to 29, above the centre (30, 30): a hand pointing to 12.
			if (bar == null) {
				b.eraseColor((Integer) pngs[i + 3]);
			} else {
				b.eraseColor(Color.TRANSPARENT);
				for (int x = bar.left; x < bar.right; x++)
					for (int y = bar.top; y < bar.bottom; y++)
						b.setPixel(x, y, (Integer) pngs[i + 3]);
			}
			FileOutputStream png = new FileOutputStream(new File(dir, (String) pngs[i]));
			b.compress(Bitmap.CompressFormat.PNG, 100, png);
			png.close();
		}
		// Returns the folder name so it can be passed straight to setThemeFolder.
		return folder;
	}

	/**
	 * Fails the test at once if theme.ini cannot be read.
	 */
	private ClockThemeManager load(String folder) {
		ClockThemeManager m = new ClockThemeManager(ctx);
		m.setThemeFolder(folder);
		assertTrue(m.loadIni());
		return m;
	}

	private static Bitmap draw(ClockThemeManager m, Time t) {
		// The bitmap takes the theme's default widget size, which the tests below expect to match
		// widget_bg.png. A null time means now.
		Bitmap bmp = Bitmap.createBitmap(m.getDefaultWidgetWidthSize(), m.getDefaultWidgetHeightSize(), Bitmap.Config.ARGB_8888);
		if (t == null) {
			t = new Time();
			t.setToNow();
		}
		ClockWidgetDrawer.makeImage(m, new Canvas(bmp), t);
		return bmp;
	}

	/** How many pixels of b have this colour (alpha left out). */
	static int count(Bitmap b, int color) {
		// The mask drops alpha, so color must be given without alpha. 0xff0000 counts red pixels,
		// while Color.RED (0xffff0000) would never match.
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if ((b.getPixel(x, y) & 0xffffff) == color) n++;
		return n;
	}

	@Test
	public void analogThemeTurnsHandsAboutTheDialCentreAndRecoloursThem() throws Exception {
		// The dial point (20, 20) and the 60x60 dial put the dial centre at (50, 50), where both
		// hands turn.
		String f = theme("analog", "WIDGETTYPE=0\nANALOG_DIAL_POINT=20, 20\nCUSTOM_DIAL_POSITION=1,2,3\n",
				"widget_bg.png", 100, 100, Color.WHITE, null,
				"clock_dial.png", 60, 60, Color.GRAY, null,
				"clock_hand_hour.png", 60, 60, Color.RED, new Rect(29, 5, 32, 30),
				"clock_hand_minute.png", 60, 60, Color.BLUE, new Rect(29, 5, 32, 30));
		ClockThemeManager m = load(f);
		assertEquals(100, m.getDefaultWidgetWidthSize());
		// Even with the three-value CUSTOM_DIAL_POSITION in the ini, the custom position point is
		// expected to stay (0, 0).
		assertEquals(new Point(0, 0), m.getClockThemeItem().analogCustomPositionItemInfo.point);
		Time t = new Time();
		// Time.set takes second, minute, hour, day, month, year, so this is 15:00:00 on 1 January
		// 2024.
		t.set(0, 0, 15, 1, 0, 2024);
		Bitmap b = draw(m, t);
		// (5, 5) lies outside the dial, which starts at (20, 20), so only the white background
		// shows there.
		assertEquals(Color.WHITE, b.getPixel(5, 5));
		assertEquals(Color.RED, b.getPixel(65, 50));	// 3 o'clock: hour hand to the right
		assertEquals(Color.BLUE, b.getPixel(50, 35));	// 0 minutes: minute hand up
		// (50, 65) is on the dial below its centre, where neither hand points at 15:00.
		assertEquals(Color.GRAY, b.getPixel(50, 65));

		m.changeImageColor(Color.GREEN);
		// A freshly loaded manager draws the hour hand green, so the recolouring is expected to be
		// written to the theme's files.
		assertEquals(Color.GREEN, draw(load(f), t).getPixel(65, 50));
	}

	@Test
	public void digitThemeDrawsTheTimeAndPicksBackgroundAndCoverByHour() throws Exception {
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// WIDGET_BG_TIME1 lists hours h+5 and h+6, while WIDGET_BG_TIME2 lists h+7, h and h+1, so
		// the current hour should pick widget_bg_time2 (cyan). COVER_TIME1 lists only h+9, so the
		// plain overlay (magenta) is expected instead of the black cover. The space in "h+7, h" is
		// expected to be tolerated.
		String f = theme("digits", "WIDGETTYPE=1\nUSE_24_HOUR=true\nCHANGE_COLOR_FROM_USER=true\nCHANGE_HOUR_COLOR=true\n"
				+ "SHOW_HOUR=true\nHOUR_POINT=0,50\nSHOW_MINUTE=true\nMINUTE_POINT=100,50\n"
				+ "CHANGE_WIDGET_FROM_TIME=true\nWIDGET_BG_COUNT=2\nWIDGET_BG_TIME1=" + (h + 5) % 24 + "," + (h + 6) % 24
				+ "\nWIDGET_BG_TIME2=" + (h + 7) % 24 + ", " + h + "," + (h + 1) % 24
				+ "\nUSE_OVERLAY=true\nCHANGE_COVER_FROM_TIME=true\nCOVER_COUNT=1\nCOVER_TIME1=" + (h + 9) % 24 + "\n",
				"widget_bg.png", 200, 100, Color.GRAY, null,
				"widget_bg_time1.png", 200, 100, Color.YELLOW, null,
				"widget_bg_time2.png", 200, 100, Color.CYAN, null,
				"overlay.png", 10, 10, Color.MAGENTA, null,
				"cover_time1.png", 10, 10, Color.BLACK, null);
		// Ten 20x20 digit images, each in its own colour, are added to the same folder. The null
		// ini keeps the theme.ini written above.
		for (int k = 0; k < 10; k++) {
			theme(f, null, "number" + k + ".png", 20, 20, digit(k), null);
		}
		ClockThemeManager m = load(f);
		Bitmap b;
		Calendar c;
		// Redraws until the minute read before drawing equals the one read after it, so the
		// expected digits match the time the drawer used.
		do {
			c = Calendar.getInstance();
			b = draw(m, null);
		} while (c.get(Calendar.MINUTE) != Calendar.getInstance().get(Calendar.MINUTE));
		int hour = c.get(Calendar.HOUR_OF_DAY), min = c.get(Calendar.MINUTE);
		assertEquals(Color.CYAN, b.getPixel(150, 5));
		assertEquals(Color.MAGENTA, b.getPixel(2, 2));
		// HOUR_POINT 0,50 with 20px digits puts the tens digit at x 0 to 19 and the units at x 20
		// to 39. The minute digits sit likewise from x 100.
		assertEquals(digit(hour / 10), b.getPixel(5, 55));
		assertEquals(digit(hour % 10), b.getPixel(25, 55));
		assertEquals(digit(min / 10), b.getPixel(105, 55));
		assertEquals(digit(min % 10), b.getPixel(125, 55));

		m.changeImageColor(Color.GREEN);
		String dir = ClockThemeManager.DEFAULT_THEME_PATH + "/" + f + "/";
		assertEquals(Color.GREEN, BitmapFactory.decodeFile(dir + "number7.png").getPixel(3, 3));
		// After recolouring, the digit files on disk are expected to be green, while widget_bg.png
		// keeps its grey.
		assertEquals(Color.GRAY, BitmapFactory.decodeFile(dir + "widget_bg.png").getPixel(3, 3));
	}

	private static int digit(int k) {
		// The red channel runs from 10 for 0 to 190 for 9, so every digit's colour differs.
		return Color.rgb(10 + k * 20, 0, 100);
	}

	@Test
	public void dateEndSuffixFollowsTheDayNumberAndReadsAsItsOrdinal() throws Exception {
		// Day digits are 20px wide from DAY_POINT x 10. The st suffix is red and the th suffix
		// blue, both 10px wide.
		String f = theme("date", "WIDGETTYPE=1\nSHOW_DAY=true\nDAY_POINT=10,10\nALIGN_CENTER_DATE=true\n"
				+ "SHOW_DATE_END=true\nDATE_END_POINT=0,0\n",
				"widget_bg.png", 100, 40, Color.WHITE, null,
				"st.png", 10, 20, Color.RED, null,
				"th.png", 10, 20, Color.BLUE, null);
		for (int k = 0; k < 10; k++) {
			theme(f, null, "day" + k + ".png", 20, 20, digit(k), null);
		}
		ClockThemeManager m = load(f);
		Bitmap b = drawOnDay(m, 9);	// leading zero hidden: the 9 sits a digit right of the day point
		assertEquals(digit(9), b.getPixel(35, 15));
		// Day 9's suffix, th, is expected just right of its last digit, at x 50 and on.
		assertEquals(Color.BLUE, b.getPixel(55, 15));
		b = drawOnDay(m, 21);
		// For day 21 the tens digit takes x 10 to 29, so the units digit 1 sits at x 30 to 49,
		// followed by the red st.
		assertEquals(digit(1), b.getPixel(35, 15));
		assertEquals(Color.RED, b.getPixel(55, 15));
	}

	/** Draws m on that day of this month (9 to 21): the drawer reads the clock, so the zone moves by whole days. */
	private Bitmap drawOnDay(ClockThemeManager m, int day) {
		// The original zone is saved so the finally block can restore it for later tests.
		TimeZone zone = TimeZone.getDefault();
		int today = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_MONTH);
		// The offset moves UTC by whole days. For example, with today the 15th and day 9, the
		// offset is -6 × 86400000 ms, so the local date is the 9th at the same UTC hour.
		TimeZone.setDefault(new SimpleTimeZone((day - today) * 86400000, "day" + day));
		try {
			return draw(m, null);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void fontThemeReadsColoursAndDrawsTheDateFormatInTheChosenColour() throws Exception {
		// The ini gives a title with a space and accents, a red HH:mm text of size 40, a colour
		// with alpha separated by a space, and an unreadable colour for the week.
		String f = theme("font", "TITLE=Horloge \u00e9t\u00e9\nWIDGETTYPE=2\nCHANGE_COLOR_FROM_USER=true\n"
				+ "SHOW_DATE_FORMAT1=true\nCHANGE_COLOR_DATE_FORMAT1=true\nSTRING_DATE_FORMAT1=HH:mm\n"
				+ "COLOR_DATE_FORMAT1=#FF0000\nPOINT_DATE_FORMAT1=10,10\nSIZE_DATE_FORMAT1=40\nSTYLE_DATE_FORMAT1=1\n"
				+ "COLOR_DATE_FORMAT2=#80 00FF00\nCOLOR_WEEK=abc\n",
				"widget_bg.png", 200, 80, Color.BLACK, null);
		ClockThemeManager m = load(f);
		ClockThemeItem item = m.getClockThemeItem();
		// "#FF0000" becomes opaque 0xffff0000, and "#80 00FF00" becomes 0x8000ff00. The unreadable
		// "abc" falls back to white. The month, with no colour key, stays 0.
		assertEquals(0xffff0000, item.dateFormatItemInfo1.colorCode);
		assertEquals(0x8000ff00, item.dateFormatItemInfo2.colorCode);
		assertEquals(Color.WHITE, item.weekItemInfo.colorCode);
		assertEquals(0, item.monthItemInfo.colorCode);
		assertTrue(count(draw(m, null), 0xff0000) > 20);

		m.changeImageColor(Color.BLUE);
		m = load(f);
		// The reloaded title is expected without its space.
		assertEquals("Horloge\u00e9t\u00e9", m.getThemeTitle());
		assertTrue(m.isPossibleChangeColor());
		assertEquals(Color.BLUE, m.getClockThemeItem().dateFormatItemInfo1.colorCode);
		Bitmap b = draw(m, null);
		// Recolouring to blue leaves no red pixel, and the time is drawn in blue.
		assertEquals(0, count(b, 0xff0000));
		assertTrue(count(b, 0x0000ff) > 20);
	}

	@Test
	public void applyThemeAlternatesTempFoldersAndSavesTheFolder() throws Exception {
		// This unrelated folder checks that applyTheme clears other folders under
		// DEFAULT_THEME_PATH.
		new File(ClockThemeManager.DEFAULT_THEME_PATH, "stray").mkdirs();
		ClockThemeManager m = new ClockThemeManager(ctx);
		m.setThemeFolder(theme("dl1", "TITLE=One\n"));
		// The first apply is expected to move dl1 into temp1, save "temp1" in Pref, and delete
		// both dl1 and the stray folder.
		m.applyTheme();
		assertEquals("temp1", Pref.load(ctx, Pref.KEY_STR_CLOCK_WIDGET_THEME_FOLDER));
		assertFalse(new File(ClockThemeManager.DEFAULT_THEME_PATH, "dl1").exists());
		assertFalse(new File(ClockThemeManager.DEFAULT_THEME_PATH, "stray").exists());
		// A new manager with no setThemeFolder call loads the folder saved in Pref.
		m = new ClockThemeManager(ctx);
		assertTrue(m.loadIni());
		assertEquals("One", m.getThemeTitle());

		m.setThemeFolder(theme("dl2", "TITLE=Two\n"));
		// The second apply goes to "temp", alternating with temp1, and temp1 is expected to keep
		// its files.
		m.applyTheme();
		assertEquals("temp", Pref.load(ctx, Pref.KEY_STR_CLOCK_WIDGET_THEME_FOLDER));
		m = new ClockThemeManager(ctx);
		assertTrue(m.loadIni());
		assertEquals("Two", m.getThemeTitle());
		assertTrue(new File(ClockThemeManager.DEFAULT_THEME_PATH, "temp1/theme.ini").exists());
	}
}
