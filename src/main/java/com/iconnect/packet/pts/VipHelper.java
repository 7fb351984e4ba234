package com.iconnect.packet.pts;

import android.content.Context;
import android.content.pm.PackageManager;

public class VipHelper {

	/** Whether the app with this package name is installed. */
	public static boolean isAppExist(Context context, String pkgName) {
		try {
			// A missing package, or from Android 11 one not visible to this app, throws
			// NameNotFoundException.
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
