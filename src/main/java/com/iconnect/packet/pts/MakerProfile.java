/*
 * Plain serializable holder of a theme maker's image URL, name, introduction and homepage.
 */
package com.iconnect.packet.pts;

import java.io.Serializable;

/** The maker of a theme. */
public class MakerProfile implements Serializable {
	private static final long serialVersionUID = 1L;

	public String imageUrl;
	public String name;
	public String introduce;
	public String homepage;
}
