package com.zentarex.util;

import android.content.Context;
import android.widget.Toast;

import com.zentarex.main.R;

public class CustomToast {
	/** A theme was added to the user's likes. */
	public static final int TYPE_LIKE = 3;

	/**
	 * Any other type shows nothing.
	 */
	public static void show(Context context, int type) {
		if (type == TYPE_LIKE) {
			Toast.makeText(context, R.string.theme_liked, Toast.LENGTH_SHORT).show();
		}
	}
}
