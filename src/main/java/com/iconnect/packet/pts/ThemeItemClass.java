package com.iconnect.packet.pts;

/** A tapped theme together with the row it belongs to. */
public class ThemeItemClass {
	/**
	 * Either field may be null; nothing here requires them to be set together.
	 */
	public ThemeItem item;
	public ThemeItem[] items;
}
