package com.zentarex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.zentarex.main.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL (http, or file:// for local pictures) on background threads. Downloaded
 * bytes are kept in a disk cache in the app's cache dir ("images"), decoded bitmaps in a memory
 * cache. Listeners are called on the main thread, with null when the image cannot be had.
 */
public class ImageManager3 {

	public interface OnloadImageCompleteListener {
		public void onLoadImageComplete(Bitmap bitmap);
	}

	private static final String CACHE_DIR = "images";
	private static ImageManager3 sInstance;

	private final Context mContext;
	private final LruCache<String, Bitmap> mMemoryCache;
	/**
	 * At most three loads run at once; the rest wait in the queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	/**
	 * All listener calls go through the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized ImageManager3 getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context gets a new instance. The old memory cache and pool are
		// then no longer used.
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new ImageManager3(app);
		}
		return sInstance;
	}

	private ImageManager3(Context context) {
		mContext = context;
		// One eighth of the heap limit, in KB to match sizeOf: a 256 MB limit gives 32768 KB.
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	private static File cacheDir(Context context) {
		return new File(context.getCacheDir(), CACHE_DIR);
	}

	/**
	 * The full-size image at url, from the caches or the network. Blocks: not for the main thread.
	 */
	public Bitmap getBitmap(String url) {
		// maxSize 0 uses its own cache key, "0|url", apart from the screen-width copies.
		return load(url, 0, true);
	}

	/**
	 * The image in file, or null when there is none.
	 */
	public Bitmap getBitmap(File file) {
		return decode(file, 0);
	}

	/**
	 * The image at url scaled down to about the screen width; with useMemoryCache it is also
	 * kept in (and taken from) the memory cache.
	 */
	public void loadImage(String url, boolean useMemoryCache, OnloadImageCompleteListener listener) {
		loadAsync(url, thumbSize(), useMemoryCache, listener);
	}

	/**
	 * The image at url in full size; big, so it is not kept in memory.
	 */
	public void loadFullSizeImage(String url, OnloadImageCompleteListener listener) {
		// Never stored in the memory cache.
		loadAsync(url, 0, false, listener);
	}

	public void displayImage(String url, ImageView imageView) {
		display(url, imageView, null);
	}

	/**
	 * Like displayImage; loadingView shows until the image is in.
	 */
	public void displayImageWithLoadingImage(String url, ImageView imageView, View loadingView) {
		display(url, imageView, loadingView);
	}

	public void displayImageNodelay(String url, ImageView imageView) {
		display(url, imageView, null);
	}

	/**
	 * Puts the image at url behind view; nothing happens without a url.
	 */
	public void displayViewPagerBackGround(final View view, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		loadAsync(url, thumbSize(), true, new OnloadImageCompleteListener() {
			@Override
			public void onLoadImageComplete(Bitmap bitmap) {
				if (bitmap != null) {
					view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
				}
			}
		});
	}

	/**
	 * Saves bitmap as a PNG named after the time (yyyyMMdd_HHmmss, "-n" added when taken) in dir.
	 */
	public File saveBitmapAsFile(Bitmap bitmap, String dir) {
		// Locale.US keeps the digits ASCII whatever the device's language.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(dir, name + ".png");
		// Takes the first free name: name.png, then name-1.png, name-2.png and so on.
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, name + "-" + i + ".png");
		}
		return saveBitmapAsFilePath(bitmap, file.getAbsolutePath());
	}

	/**
	 * Saves bitmap as a PNG at path; null when it cannot be written.
	 */
	public File saveBitmapAsFilePath(Bitmap bitmap, String path) {
		File file = new File(path);
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Bytes the disk cache holds.
	 */
	public long getImageCachesSize(Context context) {
		File dir = cacheDir(context);
		try {
			return dir.exists() ? FileUtils.sizeOfDirectory(dir) : 0;
		} catch (UncheckedIOException e) {
			// A file went away while it was measured: the cache is being cleared.
			return 0;
		}
	}

	public void deleteCaches(Context context) {
		// Errors and a missing folder are ignored.
		FileUtils.deleteQuietly(cacheDir(context));
	}

	/**
	 * Empties the memory cache.
	 */
	public void clearCache() {
		// Leaves the disk cache as it is.
		mMemoryCache.evictAll();
	}

	private int thumbSize() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	private void display(final String url, final ImageView imageView, final View loadingView) {
		// Records the latest url for this view; the finished load checks it.
		imageView.setTag(R.id.image_manager_url, url);
		// Same key as load builds for thumbSize, so a hit here is the image load would return.
		Bitmap cached = url == null ? null : mMemoryCache.get(thumbSize() + "|" + url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			return;
		}
		// Clears what a reused view showed before, while the new image loads.
		imageView.setImageDrawable(null);
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		loadAsync(url, thumbSize(), true, new OnloadImageCompleteListener() {
			@Override
			public void onLoadImageComplete(Bitmap bitmap) {
				// A recycled row may be showing another url by now.
				if (bitmap == null || !TextUtils.equals(url, (String) imageView.getTag(R.id.image_manager_url))) {
					return;
				}
				imageView.setImageBitmap(bitmap);
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		});
	}

	private void loadAsync(final String url, final int maxSize, final boolean useMemoryCache,
			final OnloadImageCompleteListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. The listener is posted even for null, so callers learn of
				// a failure.
				final Bitmap bitmap = load(url, maxSize, useMemoryCache);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onLoadImageComplete(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, int maxSize, boolean useMemoryCache) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// The size is part of the key, so one url at two sizes is cached twice.
		String key = maxSize + "|" + url;
		Bitmap bitmap = useMemoryCache ? mMemoryCache.get(key) : null;
		if (bitmap == null) {
			bitmap = decode(fetch(url), maxSize);
			if (bitmap != null && useMemoryCache) {
				mMemoryCache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * The file holding url's bytes: a file:// url is read where it is, anything else comes from
	 * the disk cache, downloaded into it first when missing.
	 */
	private File fetch(String url) {
		if (url.startsWith("file://")) {
			// A local file is read where it is and never copied into the cache.
			return new File(url.substring("file://".length()));
		}
		File file = new File(cacheDir(mContext), md5(url));
		// length() is 0 both for a missing file and an empty one; either way it is downloaded
		// again.
		if (file.length() > 0) {
			return file;
		}
		// A per-thread temporary name keeps two threads fetching the same url from writing one
		// file. The rename makes the cache entry appear only once it is complete.
		File tmp = new File(file.getPath() + ".part" + Thread.currentThread().getId());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A non-200 answer caches nothing.
				return null;
			}
			InputStream in = conn.getInputStream();
			FileUtils.copyInputStreamToFile(in, tmp);
			return tmp.renameTo(file) ? file : null;
		} catch (Exception e) {
			tmp.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * maxSize 0 decodes in full; otherwise halved until the longer side is below twice maxSize.
	 */
	private static Bitmap decode(File file, int maxSize) {
		if (file == null || !file.isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (maxSize > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			int sample = 1;
			// A 4000 px longest side with maxSize 1080 stops at sample 2 (2000 px). An unreadable
			// file's -1 sizes keep sample at 1.
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// Two hex digits per byte, giving 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Falls back to the string's hash so a file name is still produced.
			return String.valueOf(s.hashCode());
		}
	}
}
