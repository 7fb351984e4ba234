package com.zentarex.util;

public class ServerRequestType {

	/**
	 * The server type a request is made with for a screen's server type: the "_pc" tab sources
	 * ask for their base type, every other type is asked for as it is.
	 */
	public static String requestType(String serverType) {
		// Example: kt30_pc asks for kt30, pts_keyboard_pc for ptskeyboard. Null comes back
		// unchanged.
		if ("kt30_pc".equals(serverType)) {
			return "kt30";
		} else if ("dodol_launcher_pc".equals(serverType)) {
			return "dodol_launcher";
		} else if ("pts_keyboard_pc".equals(serverType)) {
			return "ptskeyboard";
		}
		return serverType;
	}
}
