/*
 * Checks that ImageManager3 fetches an image over HTTP, then serves it from memory, then from disk
 * once the server is gone, and gives null once its caches are deleted. load starts an asynchronous
 * load and polls until the listener has run, idling the main looper so a callback posted there is
 * delivered. mLoaded and mDone carry the result from the callback back to the test.
 */
package com.zentarex.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ImageManager3Test {
	private Bitmap mLoaded;
	private boolean mDone;

	private Bitmap load(ImageManager3 images, String url) throws Exception {
		mDone = false;
		images.loadImage(url, true, new ImageManager3.OnloadImageCompleteListener() {
			@Override
			public void onLoadImageComplete(Bitmap bitmap) {
				mLoaded = bitmap;
				mDone = true;
			}
		});
		// At most 200 rounds of 20 ms, about four seconds, moving the looper clock ahead as far as
		// real time has passed.
		for (int i = 0; i < 200 && !mDone; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(mDone);
		return mLoaded;
	}

	@Test
	public void loadsFromTheServerThenFromItsCachesUntilTheyAreDeleted() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ImageManager3 images = ImageManager3.getInstance(context);
		// a server of this test's own, so it can be taken away
		ContentServer server = new ContentServer(new File("stubs"), 0);
		String url = server.base() + "/img/bg_sunset.png";
		File png = new File("stubs/img/bg_sunset.png");

		Bitmap first = load(images, url);
		Bitmap expected = BitmapFactory.decodeFile(png.getPath());
		assertEquals(expected.getWidth(), first.getWidth());
		assertEquals(expected.getPixel(0, 0), first.getPixel(0, 0));
		// The disk cache size equals the PNG's length, so it holds the bytes as served.
		assertEquals(png.length(), images.getImageCachesSize(context));

		// the memory cache shows it at once
		ImageView view = new ImageView(context);
		images.displayImage(url, view);
		// assertSame shows the view got the very bitmap from the first load, not a new decode.
		assertSame(first, ((BitmapDrawable) view.getDrawable()).getBitmap());

		// without the server and the memory cache, the disk cache still has it
		server.stop();
		// With the server stopped and memory cleared, the disk cache is the only source left;
		// assertNotSame shows a new decode.
		images.clearCache();
		Bitmap again = load(images, url);
		assertNotSame(first, again);
		assertEquals(expected.getPixel(0, 0), again.getPixel(0, 0));

		images.deleteCaches(context);
		images.clearCache();
		assertEquals(0, images.getImageCachesSize(context));
		// With both caches and the server gone, the load still calls back, but with null.
		assertNull(load(images, url));
	}
}
