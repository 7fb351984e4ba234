package com.iconnect.packet.pts;

/**
 * A header banner of one theme type's browsing screen (the server type it belongs to, its image
 * and the link it opens).
 */
public class ThemeBannerItem {
	public String serverType;
	/**
	 * Snake case to match the JSON keys, which Gson maps by field name.
	 */
	public String img_url;
	public String link_url;
}
