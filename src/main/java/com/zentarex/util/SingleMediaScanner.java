package com.zentarex.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Scans one file into the gallery as soon as it is made, and disconnects when done.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	private final MediaScannerConnection mConnection;
	private final File mFile;

	public SingleMediaScanner(Context context, File file) {
		mFile = file;
		mConnection = new MediaScannerConnection(context, this);
		// Connecting is asynchronous; the scan waits for onMediaScannerConnected.
		mConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		mConnection.scanFile(mFile.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Disconnects after the one file, so each instance serves a single scan.
		mConnection.disconnect();
	}
}
