package com.zentarex.util;

import java.util.HashMap;

/**
 * Apps a theme type needs installed before its themes can be applied, and apps that must be
 * removed first (none for the types this store carries).
 */
public class CommonRequired {
	/**
	 * Keys are theme types; values are packages that must be installed first.
	 */
	public static final HashMap<String, String[]> requiredPkgMap = new HashMap<String, String[]>();
	public static final HashMap<String, String[]> uninstallPkgMap = new HashMap<String, String[]>();

	static {
		requiredPkgMap.put("hola_launcher", new String[] { "com.hola.launcher" });
		requiredPkgMap.put("qihu_launcher", new String[] { "com.qihoo360.launcher" });
		// The key is spelled "omiswipe"; lookups must use the same spelling.
		requiredPkgMap.put("omiswipe", new String[] { "com.lionmobi.omniswipe" });
		requiredPkgMap.put("golauncher", new String[] { "com.gau.go.launcherex" });
		requiredPkgMap.put("golocker", new String[] { "com.jiubang.goscreenlock" });
	}
}
