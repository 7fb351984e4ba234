package com.zentarex.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.ContentServer;

/**
 * The README's start command, mvn -q test -Dtest=StartScreens (the plain test run leaves it out by
 * its name): starts the content server stand-in, launches the app with the launcher intent, follows
 * it to the home screen, presses back there and writes each screen it reaches as a PNG to target/screens/. Its helpers
 * start the app the same way for the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartScreens {

	/** Lets the main thread run, for about ms, what the background threads hand it. */
	static void settle(long ms) throws InterruptedException {
		// The real sleep lets network and decoding threads make progress. idleFor moves the main
		// looper's clock by the same 25 ms, so their posted results run. ms rounds up to a
		// multiple of 25, and 0 does nothing.
		for (long t = 0; t < ms; t += 25) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	/** The activity the launcher intent names, started with it, the stand-in serving. */
	static IntroActivity launch() throws Exception {
		ContentServer.shared();
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// This checks that the manifest's launcher entry resolves to IntroActivity.
		assertEquals(IntroActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
	}

	/** What activity started next, waited for up to 5 seconds; then the home screen it opens, started. */
	static PhoneThemeShopMainActivity home(Activity intro) throws Exception {
		Intent next = null;
		// 200 steps of 25 ms is about 5 s. If nothing has started by then, next is null and the
		// line after fails.
		for (int i = 0; i < 200 && (next = shadowOf(intro).getNextStartedActivity()) == null; i++) {
			settle(25);
		}
		assertEquals(PhoneThemeShopMainActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric does not start the next activity by itself, so the captured intent is
		// replayed into a new home activity.
		PhoneThemeShopMainActivity home = Robolectric.buildActivity(PhoneThemeShopMainActivity.class, next).setup().get();
		// Two seconds give the home screen time to load its server data and images.
		settle(2000);
		return home;
	}

	static void png(View v, int height, String name) throws Exception {
		// The view must already be laid out; a width of 0 makes createBitmap throw
		// IllegalArgumentException. An existing file with the same name is overwritten.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), height, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Screens render at the class's qualifiers, so each PNG has the same size on every run:
	 * 360×640 dp at hdpi (1.5×) is 540×960 px.
	 */
	@Test
	public void startToHome() throws Exception {
		IntroActivity intro = launch();
		View decor = intro.getWindow().getDecorView();
		png(decor, decor.getHeight(), "1-intro.png");
		PhoneThemeShopMainActivity home = home(intro);
		decor = home.getWindow().getDecorView();
		png(decor, decor.getHeight(), "2-home.png");
		// The scroll view's only child is the whole page, which is taller than the window, so it
		// is drawn at its own height.
		View page = ((ViewGroup) home.findViewById(R.id.scrollView)).getChildAt(0);
		png(page, page.getHeight(), "3-home-whole-page.png");
		home.onBackPressed();
		settle(1000);
		decor = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		png(decor, decor.getHeight(), "4-exit-popup.png");
	}
}
