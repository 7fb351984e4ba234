package com.zentarex.main;

import android.app.Application;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * The application of every test run (robolectric.properties). The native graphics runtime looks
 * up its java.nio classes once, on first use; when that first use is an image decode on a
 * background thread, the lookup now and then aborts the JVM, so it is done here, on the main
 * thread, before any test code runs.
 */
public class TestApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// ARGB_8888 takes 4 bytes per pixel, so a 1×1 copy needs exactly this 4-byte buffer; a
		// smaller one throws.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
	}
}
