package com.zentarex.network;

import android.content.Context;
import android.util.Log;

import com.zentarex.util.Pref;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The content server's addresses, all built from one setting: the system property
 * "pts.server" (default http://127.0.0.1:8080, where stubs/ContentServer.java listens).
 */
public class ServerList {

	public static final String PROP_SERVER = "pts.server";

	public static String getServer() {
		return System.getProperty(PROP_SERVER, "http://127.0.0.1:8080");
	}

	/**
	 * Read once when the class loads, so a later change to the property does not reach the
	 * constants below. getUrlByServerType does see it.
	 */
	private static final String BASE = getServer();

	public static final String URL_NOTICE = BASE + "/page/notice";
	public static final String URL_FAQ = BASE + "/page/faq";
	/** The caller appends "=" + server type + "KR". */
	public static final String URL_MANUAL = BASE + "/page/manual?type";
	/** Formatted with the theme id, then its server type. */
	public static final String URL_THEME_PREVIEW = BASE + "/preview?id=%d&serverType=%s";
	public static final String URL_TUTORIAL_WALLPAPER = BASE + "/page/tutorial_wallpaper";
	public static final String URL_TUTORIAL_SNS_PROFILE = BASE + "/page/tutorial_sns_profile";
	public static final String URL_TUTORIAL_QIHU_LAUNCHER = BASE + "/page/tutorial_qihu_launcher";
	public static final String URL_TUTORIAL_HOLA_LAUNCHER = BASE + "/page/tutorial_hola_launcher";
	public static final String URL_TUTORIAL_OMNISWIPE = BASE + "/page/tutorial_omniswipe";
	public static final String URL_TUTORIAL_PTS_CLOCK = BASE + "/page/tutorial_pts_clock";
	public static final String URL_HOLA = BASE + "/page/get_hola_launcher";
	public static final String URL_QIHU = BASE + "/page/get_qihu_launcher";
	public static final String URL_OMNISWIPE = BASE + "/page/get_omniswipe";
	public static final String MAIL_HELP = "help@example.com";

	/** Where requests about a server type go (read from the setting at each call). */
	public static String getUrlByServerType(String serverType) {
		// A null server type goes to the "common" path.
		return getServer() + "/pts/" + (serverType == null ? "common" : serverType);
	}

	public static boolean isChinaServerConnect(Context context) {
		// The stored value is unboxed, so it must be a non-null Boolean.
		return (Boolean) Pref.load(context, Pref.KEY_BOOL_IS_CHINA_SERVER_CONNECT);
	}

	/** Calls a URL and ignores the answer (an ad's impression report). */
	public static void requestUrl(String url) {
		// Any failure is only logged; the caller is never told.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Asking for the response code sends the request; the body is never read.
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			Log.w("ServerList", "request failed " + url + " " + e);
		}
	}
}
