package com.iconnect.packet.pts;

import java.io.Serializable;

/**
 * A banner: main and sub banners, category ads in theme lists, the exit banner.
 */
public class BannerItem implements Serializable {
	/**
	 * Kept fixed so adding fields doesn't break reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	public String img_url;
	public String link_url;
	public String showtime;
	public String adType;
	public String inform;
}
