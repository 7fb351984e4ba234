package com.iconnect.packet.pts;

import java.io.Serializable;

/** A category of one server type's themes. */
public class CategoryItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * An int, so an id missing from the JSON reads as 0.
	 */
	public int id;
	public String name;
	public String img_url;
}
