package com.zentarex.main.activity;

import android.os.Bundle;

/**
 * The detail of an animated wallpaper (gif_wallpaper): the wallpaper detail, for that type.
 */
public class GIFDetailActivity extends WallPaperDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Most lists name only THEME_ITEM; without a type the wallpaper detail would take "bg".
		if (!getIntent().hasExtra("SERVER_TYPE")) {
			// An explicit SERVER_TYPE from the caller is kept; only a missing one becomes
			// gif_wallpaper.
			getIntent().putExtra("SERVER_TYPE", "gif_wallpaper");
		}
		super.onCreate(savedInstanceState);
	}
}
