package com.zentarex.util;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * The in-app browser's WebChromeClient; the browser screen overrides its progress callback.
 */
public class ChromeClient extends WebChromeClient {
	/**
	 * Kept for subclasses.
	 */
	protected final Activity mActivity;

	public ChromeClient(Activity activity) {
		mActivity = activity;
	}
}
