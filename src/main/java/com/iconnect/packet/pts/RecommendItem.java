package com.iconnect.packet.pts;

import java.io.Serializable;

/** A row of the recommend tab: a title and its themes. */
public class RecommendItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	/**
	 * Null when the JSON omits it, since Gson leaves absent fields unset.
	 */
	public ThemeItem[] item;
}
