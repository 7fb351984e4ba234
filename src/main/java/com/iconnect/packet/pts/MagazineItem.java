package com.iconnect.packet.pts;

/**
 * A home screen section: type_tab 1 shows three themes of type_theme, type_tab 6 three extra links.
 */
public class MagazineItem {
	public String title;
	public String type_tab;
	public String type_theme;
	/**
	 * Filled for type_tab 1; the extra fields below serve type_tab 6. Null when the JSON omits it.
	 */
	public ThemeItem[] themeItem;
	public String extraImage1;
	public String extraImage2;
	public String extraImage3;
	public String extraUrl1;
	public String extraUrl2;
	public String extraUrl3;
	public String extraTitle1;
	public String extraTitle2;
	public String extraTitle3;
}
