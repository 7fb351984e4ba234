package com.zentarex.util;

import android.content.Context;

import com.zentarex.main.R;

public class ServerTypeNameMatcher {

	/**
	 * The display name of a theme type, or null for a type the store does not name.
	 */
	public static String getMagazineThemeName(Context context, String serverType) {
		// 0 is never a valid resource id, so it marks a type with no name.
		int res = 0;
		if ("bg".equals(serverType)) {
			res = R.string.type_name_bg;
		} else if ("gif_wallpaper".equals(serverType)) {
			res = R.string.type_name_gif_wallpaper;
		} else if ("ktp".equals(serverType)) {
			res = R.string.type_name_ktp;
		} else if ("hola_launcher".equals(serverType)) {
			res = R.string.type_name_hola_launcher;
		} else if ("qihu_launcher".equals(serverType)) {
			res = R.string.type_name_qihu_launcher;
		} else if ("omiswipe".equals(serverType)) {
			res = R.string.type_name_omiswipe;
		} else if ("pts_clock".equals(serverType)) {
			res = R.string.type_name_pts_clock;
		} else if ("pts_sticker".equals(serverType)) {
			res = R.string.type_name_pts_sticker;
		} else if ("pts_iconstyle".equals(serverType)) {
			res = R.string.type_name_pts_iconstyle;
		} else if ("pack".equals(serverType)) {
			res = R.string.type_name_pack;
		}
		// Null, and any type not listed above, give null.
		return res == 0 ? null : context.getString(res);
	}

	/**
	 * The title of a theme type's browsing screen: its display name, else the type itself.
	 */
	public static String getThemeName(Context context, String serverType) {
		// Example: bg shows its localised name, while an unnamed type such as kt30 is shown as
		// kt30. A null type stays null.
		String name = getMagazineThemeName(context, serverType);
		return name != null ? name : serverType;
	}
}
