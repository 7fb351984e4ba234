package com.zentarex.util;

public class FilenameCleaner {

	/**
	 * name with every character a file name cannot hold (path separators, : * ? " < > | and
	 * control characters) replaced by '_'.
	 */
	public static String cleanFileName(String name) {
		// Each character is swapped one for one, so the length is kept. A null name throws.
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}
}
