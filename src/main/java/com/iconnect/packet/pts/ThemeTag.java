package com.iconnect.packet.pts;

import java.io.Serializable;

/** A tag of a theme. */
public class ThemeTag implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Snake case to match the JSON key Gson maps by field name.
	 */
	public String tag_name;
}
