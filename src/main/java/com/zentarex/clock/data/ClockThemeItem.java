package com.zentarex.clock.data;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * A clock widget theme as ClockThemeManager reads it from theme.ini; ClockWidgetDrawer draws it.
 */
public class ClockThemeItem {
	public String themeTitle;
	public int backGroundCount;
	public int widgetType;				// 0 analog, 1 image digits, 2 font
	public boolean useOverlayImage;
	public boolean use24hour;
	public boolean useTwoDigitHour;
	public boolean use31date;
	public boolean useTwoDigitYear;
	public boolean useTwoDigitDay;
	public boolean alignCenterTime;
	public boolean alignCenterDate;
	public boolean alignRightAMPM;
	public boolean changeColorFromUser;
	public boolean chanageWidgetBG;
	public int widgetBgImageCount;
	/**
	 * Created empty, so loops over these lists need no null check.
	 */
	public ArrayList<String[]> arrayWidgetBgList = new ArrayList<String[]>();
	public boolean changeCoverImage;
	public int coverImageCount;
	public ArrayList<String[]> arrayCoverList = new ArrayList<String[]>();

	/**
	 * Null until assigned; check before drawing an element.
	 */
	public ClockItemInfo analogClockItemInfo;
	public ClockItemInfo analogCustomPositionItemInfo;
	public ClockItemInfo yearItemInfo;
	public ClockItemInfo monthItemInfo;
	public ClockItemInfo dayItemInfo;
	public ClockItemInfo weekItemInfo;
	public ClockItemInfo hourItemInfo;
	public ClockItemInfo minuteItemInfo;
	public ClockItemInfo colonItemInfo;
	public ClockItemInfo commaItemInfo;
	public ClockItemInfo ampmItemInfo;
	public ClockItemInfo dateEndItemInfo;

	public boolean useFont;
	public ClockItemInfo dateFormatItemInfo1;
	public ClockItemInfo dateFormatItemInfo2;
	public String dateFontName;

	public Point hourNextPoint;
	public Point minuteNextPoint;
	public Point dayNextPoint;

	/** One drawn element: shown or not, recolourable or not, its colour and top-left point. */
	public class ClockItemInfo {
		public boolean showItem;
		public boolean changeColor;
		public int colorCode;
		public Point point;
		public String fontDateFormat;	// DateFormat pattern of a font line
		public int fontSize;
		public int fontStyle;			// Typeface style
	}
}
