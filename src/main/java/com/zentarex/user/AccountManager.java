package com.zentarex.user;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the account service: the user id the server keys likes by is made once per
 * install and kept in the app's own preferences.
 */
public class AccountManager {

	public static String getUserId(Context context) {
		SharedPreferences pref = context.getSharedPreferences("account", Context.MODE_PRIVATE);
		String id = pref.getString("user_id", null);
		// The first call makes the id and commits it at once, so every later call gets the same
		// one.
		if (id == null) {
			id = UUID.randomUUID().toString();
			pref.edit().putString("user_id", id).commit();
		}
		return id;
	}
}
