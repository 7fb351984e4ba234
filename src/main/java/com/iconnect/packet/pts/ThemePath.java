package com.iconnect.packet.pts;

import android.os.Environment;
import android.util.Log;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;

/**
 * Where downloaded themes go, and the copy/unzip helpers that install them.
 */
public class ThemePath {

	/**
	 * Evaluated once, at class load; a later change of storage directory is not seen.
	 */
	private static final String ROOT = Environment.getExternalStorageDirectory() + "/douxinxin";

	/** Clock themes: the folder ClockThemeManager reads (absolute). */
	public static final String THEME_PATH_PTS_CLOCK = com.zentarex.clock.ClockThemeManager.DEFAULT_THEME_PATH;
	/** The applied sticker theme's images, which the sticker editor lists (absolute). */
	public static final String THEME_PATH_STICKER_APPLY = ROOT + "/sticker/.apply";

	// download folders DownloadPopup takes relative to the external storage
	public static final String THEME_PATH_PTS_KEYBOARD = "douxinxin/keyboard";
	public static final String THEME_PATH_PTS_THEMEDDAY = "douxinxin/dday";
	public static final String THEME_PATH_PTS_FLASH = "douxinxin/flash";
	public static final String THEME_PATH_PTS_LOCK = "douxinxin/locker";
	public static final String THEME_PATH_PTS_STAMP = "douxinxin/stamp";
	public static final String THEME_PATH_PTS_CLEAN = "douxinxin/cleaner";
	public static final String THEME_PATH_THEME_MP3 = "douxinxin/mp3";
	public static final String THEME_PATH_DODOL_PHONE = "douxinxin/dodol";

	/** The file name without folder and extension: /x/clock_a.zip gives clock_a. */
	public static String getOnlyFileName(String path) {
		// A null path gives null; a name without a dot comes back whole.
		return FilenameUtils.getBaseName(path);
	}

	/** Copies a file into a folder; returns the copy's path, or null when copying failed. */
	public static String copyFile(String srcPath, String destDir) {
		try {
			// Keeps the source's name; an existing file of that name is overwritten.
			File dest = new File(destDir, new File(srcPath).getName());
			FileUtils.copyFile(new File(srcPath), dest);
			return dest.getAbsolutePath();
		} catch (Exception e) {
			// Any failure, a missing source included, ends as null, never as an exception.
			Log.d("tag", "copy failed " + e);
			return null;
		}
	}

	/** Unpacks a theme zip into the folder beside it named after it (/x/a.zip into /x/a/). */
	public static boolean unZipTheme(String serverType, String zipPath) {
		try {
			// /x/a.zip unpacks into /x/a/. Files already there with entry names are overwritten;
			// others stay.
			unzip(new File(zipPath), new File(FilenameUtils.getFullPath(zipPath), getOnlyFileName(zipPath)));
			return true;
		} catch (Exception e) {
			Log.d("tag", serverType + " unzip failed " + e);
			return false;
		}
	}

	/** Replaces the applied sticker theme with the stickers in this zip. */
	public static boolean unZipSticker(String serverType, String zipPath) {
		try {
			File dir = new File(THEME_PATH_STICKER_APPLY);
			// Old stickers go first so none outlive the switch; if unzip then fails, the folder is
			// left empty or partly filled.
			FileUtils.deleteDirectory(dir);
			unzip(new File(zipPath), dir);
			return true;
		} catch (Exception e) {
			Log.d("tag", serverType + " unzip failed " + e);
			return false;
		}
	}

	/**
	 * Extracts every entry of zipFile under destDir, making folders as needed. Throws IOException
	 * on a read or write error or on an entry that resolves outside destDir; files written before
	 * that stay.
	 */
	public static void unzip(File zipFile, File destDir) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			byte[] buf = new byte[4096];
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(destDir, entry.getName());
				// Canonical paths resolve ".." and links; the trailing separator keeps a sibling
				// such as /x/ab from passing for /x/a.
				if (!out.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
					throw new IOException("entry outside the folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Entries can come without their folder entries, so the parents are made here.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					// read returns -1 at the end of the current entry, so this copies one entry
					// only.
					while ((n = zis.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			zis.close();
		}
	}
}
