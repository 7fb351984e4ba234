package com.zentarex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zentarex.main.R;

public class BrowserUtil {

	/**
	 * Opens url with whatever app handles it (ACTION_VIEW); says so when no app can.
	 */
	public static void openBrowser(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Needed when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// Also reached when no app handles the url.
			Toast.makeText(context, R.string.no_app_for_link, Toast.LENGTH_SHORT).show();
		}
	}
}
