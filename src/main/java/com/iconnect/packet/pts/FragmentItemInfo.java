package com.iconnect.packet.pts;

/** One tab of a theme type's browsing screen. */
public class FragmentItemInfo {
	/**
	 * Every field is text, categoryId included; convert before numeric use.
	 */
	public String serverType;
	public String clsName;
	public String pagerTitle;
	public String reqType;
	public String categoryId;
}
