package com.zentarex.util;

import android.content.Context;
import android.os.Environment;

import org.apache.commons.io.FileUtils;

import java.io.File;

public class ShortCutManager {

	/**
	 * Copies the images of an unpacked icon theme folder into the gallery (Pictures/<folder
	 * name>) and scans each one. Returns how many were saved.
	 */
	public static int saveToGallery(Context context, String folderPath) {
		File dir = new File(folderPath);
		// A missing path, or a file, saves nothing.
		if (!dir.isDirectory()) {
			return 0;
		}
		File outDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				dir.getName());
		int saved = 0;
		// Subfolders are searched too; extensions match exactly as listed.
		for (File icon : FileUtils.listFiles(dir, new String[] { "png", "jpg", "jpeg", "PNG", "JPG" }, true)) {
			try {
				File out = new File(outDir, icon.getName());
				// copyFile makes the missing gallery folder. A file that fails is skipped and left
				// out of the count.
				FileUtils.copyFile(icon, out);
				MediaScanner.scan(context, out.getAbsolutePath(), null);
				saved++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return saved;
	}
}
