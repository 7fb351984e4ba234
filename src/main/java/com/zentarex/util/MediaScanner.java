package com.zentarex.util;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanner {

	/**
	 * Has the media scanner add the file at path to the gallery; mimeType may be null.
	 */
	public static void scan(Context context, String path, String mimeType) {
		// A null type array lets the scanner infer each file's type from its extension.
		MediaScannerConnection.scanFile(context, new String[] { path },
				mimeType == null ? null : new String[] { mimeType }, null);
	}
}
