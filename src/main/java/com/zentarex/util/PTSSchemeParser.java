package com.zentarex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.iconnect.packet.pts.ThemeItem;
import com.zentarex.main.PhoneThemeShopMainActivity;
import com.zentarex.main.R;
import com.zentarex.main.activity.TAGActivity;
import com.zentarex.main.fragments.CommonBrowserFragment;
import com.zentarex.main.fragments.CommonThemeMainFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own links, pts://ACTION?PARAMS, as banners, magazine items and web pages carry them:
 * detail (serverType, themeId) opens that theme's detail screen, list (serverType) the browsing
 * screen of a theme type, browser (url, title) the in-app browser. The last two are screens of
 * the main activity: another activity hands the link to it. Other links are left to the caller.
 */
public class PTSSchemeParser {
	public static final String SCHEME = "pts";

	public static String createLink(String action, HashMap<String, String> params) {
		Uri.Builder b = new Uri.Builder().scheme(SCHEME).authority(action);
		for (Map.Entry<String, String> e : params.entrySet()) {
			b.appendQueryParameter(e.getKey(), e.getValue());
		}
		return b.build().toString();
	}

	/** Runs an app link from fragment's screen; false for any other link. */
	public static boolean parseAndRun(Fragment fragment, Uri uri) {
		return parseAndRunFromActivity(fragment.getActivity(), uri);
	}

	/** Runs an app link from activity; false for any other link or one that names nothing. */
	public static boolean parseAndRunFromActivity(Activity activity, Uri uri) {
		// Null and links of any other scheme are left to the caller.
		if (uri == null || !SCHEME.equals(uri.getScheme())) {
			return false;
		}
		// The action travels as the authority, as createLink writes it.
		String action = uri.getHost();
		Bundle b = new Bundle();
		Class<?> screen;
		try {
			if ("detail".equals(action)) {
				ThemeItem item = new ThemeItem();
				item.serverType = uri.getQueryParameter("serverType");
				// A missing or non-numeric themeId makes parseInt throw NumberFormatException, and
				// the link is refused.
				item.id = Integer.parseInt(uri.getQueryParameter("themeId"));
				Intent intent = TAGActivity.getDetailIntent(activity, item);
				if (intent == null) {
					return false;
				}
				activity.startActivity(intent);
				return true;
			} else if ("list".equals(action) && uri.getQueryParameter("serverType") != null) {
				screen = CommonThemeMainFragment.class;
				b.putString("SERVER_TYPE", uri.getQueryParameter("serverType"));
			} else if ("browser".equals(action) && uri.getQueryParameter("url") != null) {
				screen = CommonBrowserFragment.class;
				b.putString("URL", uri.getQueryParameter("url"));
				b.putString("TITLE", uri.getQueryParameter("title"));
				b.putBoolean("POSSIBLE_BACK", true);
			} else {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		// The main activity adds the screen itself. Any other activity restarts the main one with
		// the link as its data; CLEAR_TOP with SINGLE_TOP brings a running instance forward
		// instead of stacking another.
		if (activity instanceof PhoneThemeShopMainActivity) {
			((PhoneThemeShopMainActivity) activity).addFragment(screen, b, R.anim.trans_left_in, R.anim.trans_left_out);
		} else {
			activity.startActivity(new Intent(activity, PhoneThemeShopMainActivity.class).setData(uri)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}
		return true;
	}

	/**
	 * Opens link: an app link as parseAndRunFromActivity does, a web link in the browser; false
	 * when it is neither.
	 */
	public static boolean parseAndRunCheck(Context context, Uri uri) {
		// Only an Activity can run app links; from any other context a pts link falls through and
		// is refused.
		if (context instanceof Activity && parseAndRunFromActivity((Activity) context, uri)) {
			return true;
		}
		// Web links go to the browser even when an activity refused them.
		if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
			BrowserUtil.openBrowser(context, uri.toString());
			return true;
		}
		return false;
	}
}
