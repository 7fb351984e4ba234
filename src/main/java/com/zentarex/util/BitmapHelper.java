package com.zentarex.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap file work for the clock themes, the picker and the crop screen.
 */
public class BitmapHelper {
	/**
	 * A folder under the external storage root, with a trailing slash for appending file names.
	 */
	public static final String ICONNECT_DEFAULT_PATH = Environment.getExternalStorageDirectory() + "/douxinxin/";

	/** The image at its own pixel size; null when missing or not an image. */
	public static Bitmap bitmapFromOriginalFile(Context context, String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Drawable bitmaoTodrawable(Context context, Bitmap bmp) {
		// Setting the screen's density keeps the drawable at the bitmap's own pixel size on this
		// screen.
		bmp.setDensity(context.getResources().getDisplayMetrics().densityDpi);
		return new BitmapDrawable(context.getResources(), bmp);
	}

	/** Rewrites the PNG at path in color, keeping each pixel's alpha. A missing file is skipped. */
	public static void changeBitmapColor(Context context, String path, int color) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp == null) {
			return;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			// Keeps the alpha byte and takes RGB from color: 0x80112233 with 0xffaabbcc becomes
			// 0x80aabbcc.
			pixels[i] = (pixels[i] & 0xff000000) | (color & 0x00ffffff);
		}
		Bitmap out = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		// Overwrites the source file in place.
		saveToFilePath(path, out);
		bmp.recycle();
		out.recycle();
	}

	/** One line of text in a bitmap just big enough for it; fontName is a font family, null the default. */
	public static Bitmap textAsBitmap(String text, int textSize, int color, String fontName, int fontStyle) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(color);
		paint.setTypeface(Typeface.create(fontName, fontStyle));
		// Rounded to whole pixels. Empty text measures 0 wide and gives null.
		int width = (int) (paint.measureText(text) + 0.5f);
		int height = (int) (paint.descent() - paint.ascent() + 0.5f);
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The baseline goes at -ascent so the tops of the glyphs sit inside the bitmap.
		new Canvas(bmp).drawText(text, 0, -paint.ascent(), paint);
		return bmp;
	}

	/** -1 when the file is not an image. */
	public static int getBitmapWidth(String path) {
		return decodeBounds(path).outWidth;
	}

	public static int getBitmapHeight(String path) {
		return decodeBounds(path).outHeight;
	}

	private static BitmapFactory.Options decodeBounds(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the size. outWidth and outHeight stay -1 when the file cannot be decoded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts;
	}

	public static boolean setWallPaper(Context context, Bitmap bmp) {
		try {
			WallpaperManager.getInstance(context).setBitmap(bmp);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Writes bmp as PNG, making the folders on the way. */
	public static boolean saveToFilePath(String path, Bitmap bmp) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// True only when the PNG was written in full.
				return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/** The image decoded at the largest power-of-two reduction that still covers width x height. */
	public static Bitmap loadScaledBitmapFromPath(Context context, String path, int width, int height) {
		BitmapFactory.Options opts = decodeBounds(path);
		int sample = 1;
		// 4000x3000 for 1000x700 goes 2000x1500, then 1000x750, so sample is 4. An unreadable
		// file's -1 sizes leave it at 1.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
