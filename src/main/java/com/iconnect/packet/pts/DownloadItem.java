package com.iconnect.packet.pts;

/**
 * The server's answer to a download request: result "0" (go on), "400" (no valid session),
 * "2001" (not enough points) or "-1" (failed); the points spent; the file's path and the URL
 * that streams it.
 */
public class DownloadItem {
	/**
	 * Kept as the server's text: the codes above are matched as strings.
	 */
	public String result;
	public String point;
	public String path;
	public String url;
}
