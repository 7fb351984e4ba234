/*
 * Manages clock-widget themes kept as folders under an external-storage root. It parses a folder's
 * theme.ini into a ClockThemeItem and serves that folder's PNG images as Drawables or Bitmaps
 * picked by hour, date or weekday. It can also recolor the theme and install a folder into one of
 * two alternating slot folders. The constructor picks mFolderName from a saved preference, and
 * setThemeFolder can override it. loadIni must succeed before any method that reads
 * mClockThemeItem, because that field stays null until load() runs. Every ini read goes through
 * get(), and set() rewrites theme.ini in the current folder.
 */
package com.zentarex.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.zentarex.clock.data.ClockThemeItem;
import com.zentarex.clock.data.ClockThemeItem.ClockItemInfo;
import com.zentarex.util.BitmapHelper;
import com.zentarex.util.Pref;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Properties;

public class ClockThemeManager {
	/**
	 * Widget size defaults. Each load() replaces them with widget_bg.png's width and height when
	 * the reported value is positive; otherwise the earlier value is kept.
	 */
	private int DEFAULT_WIDGET_WIDTH = 480;
	private int DEFAULT_WIDGET_HEIGHT = 480;
    /**
     * Root directory of all theme folders. Every path in this class is this root, then a folder
     * name, then a file name.
     */
    public final static String DEFAULT_THEME_PATH = Environment.getExternalStorageDirectory() + "/douxinxin/clock/.theme";
    /**
     * The two slot folder names. applyTheme alternates between them, so a new theme is never
     * copied onto the slot recorded as current.
     */
    public final static String DEFAULT_FOLDER_PATH = "temp";
    public final static String DEFAULT_FOLDER_PATH2 = "temp1";
    
    private Context mContext;
    /**
     * Key/value pairs read from theme.ini. set() changes them and writes them back to disk.
     */
    private Properties mThemeConfiguration;
    /**
     * Null until loadIni succeeds, so every method that dereferences it needs a loaded theme
     * first.
     */
    private ClockThemeItem mClockThemeItem;
    /**
     * Folder, relative to DEFAULT_THEME_PATH, that every image read, recolor and ini read or write
     * uses at call time.
     */
    private String mFolderName = DEFAULT_FOLDER_PATH;
    
    public boolean mbLoadedTheme = false;
    
    public ClockThemeManager(Context context) {
        mContext = context;  
        mThemeConfiguration = new Properties();
        // Holds the slot name that applyTheme last saved, or null if none was saved yet.
        String strFolderName = (String)Pref.load(mContext, "pref_str_clock_widget_theme_Folder");
        
        // Any non-null value other than "temp" selects temp1, and a missing preference or "temp"
        // selects temp. For example, a stored "temp1" or any unexpected string maps to temp1.
        if (strFolderName != null && !DEFAULT_FOLDER_PATH.equals(strFolderName)) {
        	mFolderName = DEFAULT_FOLDER_PATH2;
        } else {
        	mFolderName = DEFAULT_FOLDER_PATH;
        }
    }
    
    public void setThemeFolder(String _folderName) {
    	mFolderName = _folderName;
    }
    
    
    /**
     * Needs loadIni to have succeeded first, since mClockThemeItem is null before that and this
     * line would throw NullPointerException.
     */
    public boolean isPossibleChangeColor() {
    	return mClockThemeItem.changeColorFromUser;
    }
    
    
    /**
     * Recolors the theme for _colorCode. Image widgets (type 1) rewrite the PNG files on disk.
     * Font widgets (type 2) write the colour of their date formats into theme.ini. Analog widgets
     * (type 0) always recolor both hands, with no check of
     * changeColorFromUser.
     */
    public void changeImageColor(int _colorCode) {
    	    	
    	// image-based digits
    	if (mClockThemeItem.widgetType == 1) {
    		
    		// For image widgets, nothing is recolored unless the theme allows user colors; after
    		// that, each element's own changeColor flag gates its files.
    		if (mClockThemeItem.changeColorFromUser) {
    			if (mClockThemeItem.hourItemInfo.changeColor) {
		        	// The hour flag recolors all ten shared digit images number0..number9.png, the
		        	// same files getDrawbleNumberOfTime serves.
		        	for (int k = 0; k < 10; k++) {
		        		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath(getNumberOftimeFileName(k)), _colorCode);
		        	}    			
    			}
    			
    			if (mClockThemeItem.dateEndItemInfo.changeColor) {
	        		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("st.png"), _colorCode);
	        		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("nd.png"), _colorCode);
	        		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("rd.png"), _colorCode);
	        		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("th.png"), _colorCode);	        		   				
    			}

    			if (mClockThemeItem.weekItemInfo.changeColor) {
	        		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("monday.png"), _colorCode);
	        		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("tuesday.png"), _colorCode);        		
	        		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("wednesday.png"), _colorCode);        		
	        		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("thursday.png"), _colorCode);        		
	        		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("friday.png"), _colorCode);        		
	        		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("saturday.png"), _colorCode);        		
	        		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("sunday.png"), _colorCode);	        		    				
    			}

    			if (mClockThemeItem.monthItemInfo.changeColor) {
		        	// Recolors month1..month12.png, matching the one-based names getDrawableMonth
		        	// builds.
		        	for (int k = 1; k < 13; k++) {
		        		String szFileName = "month" + k + ".png";
		        		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath(szFileName), _colorCode);
		        	}    			    				
    			}

    			if (mClockThemeItem.dayItemInfo.changeColor) {
		    		// use31date selects the 31 whole-day images month_of_day1..31, as served by
		    		// getDrawableDayOfMonth; otherwise it recolors the ten single-digit images
		    		// day0..day9.
		    		if (mClockThemeItem.use31date) {
		    			for (int k=1; k<32; k++) {
		    				String szFileName = "month_of_day" + k + ".png";
		    	    		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath(szFileName), _colorCode);		
		    			}
		    		} else {
		    			for (int k=0; k<10; k++) {
		    				String szFileName = "day" + k + ".png";
		    	    		BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath(szFileName), _colorCode);		
		    			}
		    		}
    			}

    			if (mClockThemeItem.colonItemInfo.changeColor) {
		        	BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("colon.png"), _colorCode);
		        }
	        	
	        	if (mClockThemeItem.ampmItemInfo.changeColor) {
		        	BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("am.png"), _colorCode);     
		        	BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("pm.png"), _colorCode);       		
	        	}    	        	
    		}
    		
    	// font-rendered date formats
    	} else if (mClockThemeItem.widgetType == 2) {
    		
    		// A format is recolored only when it is both shown and allowed to change. Each set()
    		// call rewrites theme.ini at once, so recoloring both formats writes the file twice.
    		if (mClockThemeItem.dateFormatItemInfo1.showItem) {
    			if (mClockThemeItem.dateFormatItemInfo1.changeColor) {
    				set("COLOR_DATE_FORMAT1", colorCodeToString(_colorCode));
    			}
    		}

    		if (mClockThemeItem.dateFormatItemInfo2.showItem) {
    			if (mClockThemeItem.dateFormatItemInfo2.changeColor) {
    				set("COLOR_DATE_FORMAT2", colorCodeToString(_colorCode));
    			}
    		}

		// analog clock hands
		} else if (mClockThemeItem.widgetType == 0) {
			
			// Recolors only the hour and minute hand files of the current folder.
			BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("clock_hand_hour.png"), _colorCode);
			BitmapHelper.changeBitmapColor(mContext, getThemeImageFullPath("clock_hand_minute.png"), _colorCode);
		}

    	
	}
    
    
    public boolean isThemeLoaded() {
    	return mbLoadedTheme;
    }
    
    
    /**
     * Checks only the "temp" slot, whatever mFolderName or the saved preference say.
     */
    static public boolean isThemeExist() {
    	// + 선택된 테마일경우 
    	String szThemePath = DEFAULT_THEME_PATH + "/" + DEFAULT_FOLDER_PATH;
    	File themeFolder = new File(szThemePath);
    	return themeFolder.exists();
    }
    
    
    /**
     * Copies the folder named by mFolderName into the slot not recorded as current, then deletes
     * the source and every other entry under the root, and finally records the new slot. Example:
     * with the preference "temp" the target is temp1, and afterwards the preference is temp1, so
     * the next call targets temp. The source must differ from the target slot, because the target
     * is emptied before the copy.
     */
    public void applyTheme() {
    	// 기존의 테마를 삭제
    	String szOldSeletedTheme = (String)Pref.load(mContext, "pref_str_clock_widget_theme_Folder");

    	String szThemePath;
    	String szNewSelectTheme;
    	
    	// alternate between the two theme folders
    	if (szOldSeletedTheme != null && !DEFAULT_FOLDER_PATH.equals(szOldSeletedTheme)) {
        	szThemePath = DEFAULT_THEME_PATH + "/" + DEFAULT_FOLDER_PATH;
        	szNewSelectTheme = DEFAULT_FOLDER_PATH;
        } else {
        	szThemePath = DEFAULT_THEME_PATH + "/" + DEFAULT_FOLDER_PATH2;    	
        	szNewSelectTheme = DEFAULT_FOLDER_PATH2;
        }
    	
    	
    	// The target is cleared first so no files from an older theme stay mixed with the copied
    	// ones.
    	removeThemeFolder(szThemePath); 
    	
    	// 테마폴더를 복사
    	String szFromPath = DEFAULT_THEME_PATH + "/" + mFolderName;    	    	    	
    	copyFolder(szFromPath, szThemePath);

    	// 원본 삭제
    	removeThemeFolder(szFromPath);
    	
    	// + 완료후에 .theme 폴더 하위폴더 정리
    	File f = new File(DEFAULT_THEME_PATH);
    	// Only directories named exactly as one of the two slots survive. Any other directory, and
    	// any plain file, even one named temp, is deleted recursively. The preference is saved
    	// only after this cleanup.
    	if (f.exists()) {
    		for (File file : f.listFiles()) {
    			if (file.isDirectory()) {
    				if (file.getName().equals(DEFAULT_FOLDER_PATH) || file.getName().equals(DEFAULT_FOLDER_PATH2)) {
    					continue;
    				}    				
    			}
    			deleteRecursive(file);
    		}
    	}
    	
    	// + 설정된 폴더를 저장
    	Pref.save(mContext, "pref_str_clock_widget_theme_Folder", szNewSelectTheme);  
    }
    

    /**
     * Deletes the current folder unless it is the "temp" slot.
     */
    public void removeTheme() {
    	// + 기본테마를 적용했을때는 삭제하지 않음
    	String szFromPath = DEFAULT_THEME_PATH + "/" + mFolderName;    	    	    	
    	if (!DEFAULT_FOLDER_PATH.equals(mFolderName)) {
    		removeThemeFolder(szFromPath);
    	}
    }
    
    
    public Bitmap getBitmapFromFile(String szFileName) {
    	// The path is built from mFolderName at call time, so changing the folder after loadIni
    	// changes which images are read.
    	String szFilePath = DEFAULT_THEME_PATH + "/" + mFolderName + "/" + szFileName;
    	// Returns whatever BitmapHelper gives back, null included; callers treat null as a missing
    	// image.
    	Bitmap bmp = BitmapHelper.bitmapFromOriginalFile(mContext, szFilePath);
    	if (bmp ==  null) {
    		bmp = null;
    	}  	
    	return bmp;
    }

    
    /**
     * Returns null when the file's bitmap could not be loaded.
     */
    public Drawable getDrawableFromFile(String szFileName) {
    	Drawable dr = null;
    	Bitmap bmp = getBitmapFromFile(szFileName);
    	if (bmp != null) {
			dr = BitmapHelper.bitmaoTodrawable(mContext, bmp);
    	}  	
    	return dr;
    }	
    

    /**
     * Uses the same path scheme as getBitmapFromFile, so recoloring edits exactly the files that
     * are later served.
     */
    private String getThemeImageFullPath(String szFileName) {
    	String szFilePath = DEFAULT_THEME_PATH + "/" + mFolderName + "/" + szFileName;
    	return szFilePath;
    }
    
    
    /**
     * Digit image names run from number0.png to number9.png.
     */
    private String getNumberOftimeFileName(int _nNumber) {
    	String szFileName = "number" + _nNumber + ".png";
    	return szFileName;
    }
    
    
    public Drawable getDrawbleNumberOfTime(int _nNumber) {
    	Drawable dr = null;

    	// Same name scheme as getNumberOftimeFileName, so these images are the ones the hour
    	// recolor rewrites.
    	String szFileName = "number" + _nNumber + ".png";
    	dr =  getDrawableFromFile(szFileName);
    	
    	return dr;
    }
    
    
    /**
     * Expects a Calendar.DAY_OF_WEEK constant. Any other value returns null without touching the
     * disk.
     */
    public Drawable getDrawableWeekOfDay(int _nWeekDay) {   	
    	Drawable dr = null;

    	String szFileName = null;
    	if (_nWeekDay == Calendar.MONDAY) {
    		szFileName = "monday.png";
    	} else if (_nWeekDay == Calendar.TUESDAY) {
    		szFileName = "tuesday.png";
    	} else if (_nWeekDay == Calendar.WEDNESDAY) {
    		szFileName = "wednesday.png";
    	} else if (_nWeekDay == Calendar.THURSDAY) {
    		szFileName = "thursday.png";
    	} else if (_nWeekDay == Calendar.FRIDAY) {
    		szFileName = "friday.png";
    	} else if (_nWeekDay == Calendar.SATURDAY) {
    		szFileName = "saturday.png";
    	} else if (_nWeekDay == Calendar.SUNDAY) {
    		szFileName = "sunday.png";
    	}

    	if (szFileName != null) {
			dr =  getDrawableFromFile(szFileName);
    	}
    	
    	return dr;
    }
    
    
    /**
     * Picks the background by the current hour. List entry N (counted from 1) holds hours, and the
     * first list containing the hour selects widget_bg_timeN.png. Example: WIDGET_BG_TIME1="6,7,8"
     * and WIDGET_BG_TIME2="20,21" at 21:15 give widget_bg_time2.png, while 12:00 falls back to
     * widget_bg.png. nPos counts list entries, not ini indexes, so a missing WIDGET_BG_TIMEk
     * shifts the later numbers down by one.
     */
    public Drawable getDrawableWidgetBG() {
    	Drawable dr = null;
   	
    	Calendar cal = Calendar.getInstance();
    	int nHour = cal.get(Calendar.HOUR_OF_DAY);
    	
    	if (mClockThemeItem.chanageWidgetBG) {
	    	int nPos = 1;
	    	for (String[] splite : mClockThemeItem.arrayWidgetBgList) {
		    	for (String szHourStr: splite) {
		    		// Entries must be plain integers, since get() already stripped spaces. A
		    		// non-numeric entry throws NumberFormatException out of this method.
		    		int nHour1 = Integer.valueOf(szHourStr);
		    		if (nHour == nHour1) {
		    			String szFileName = "widget_bg_time" + nPos + ".png";
		    			dr =  getDrawableFromFile(szFileName);
		    			return dr;
		    		}
		    	}
	    		
	    		nPos++;
	    	}
	    	
	    	dr =  getDrawableFromFile("widget_bg.png");
    	} else {
    		dr =  getDrawableFromFile("widget_bg.png");
    	}

    	return dr;
    }

    
    /**
     * Same hour-list scheme as getDrawableWidgetBG, using cover_timeN.png with overlay.png as the
     * fallback.
     */
    public Drawable getDrawableCover() {
    	Drawable dr = null;
   	
    	Calendar cal = Calendar.getInstance();
    	int nHour = cal.get(Calendar.HOUR_OF_DAY);
    	
    	if (mClockThemeItem.changeCoverImage) {
	    	int nPos = 1;
	    	for (String[] splite : mClockThemeItem.arrayCoverList) {
		    	for (String szHourStr: splite) {
		    		int nHour1 = Integer.valueOf(szHourStr);
		    		if (nHour == nHour1) {
		    			String szFileName = "cover_time" + nPos + ".png";
		    			dr =  getDrawableFromFile(szFileName);
		    			return dr;
		    		}
		    	}
	    		
	    		nPos++;
	    	}
	    	
	    	dr =  getDrawableFromFile("overlay.png");
    	} else {
    		dr =  getDrawableFromFile("overlay.png");
    	}

    	return dr;
    }

    
    public Drawable getDrawableMonth(int _nMonth) {
    	// Expects a zero-based month, as Calendar.MONTH gives. For example, 0 (January) becomes
    	// month1.png.
    	_nMonth = _nMonth + 1;
    	
    	String szFileName = "month" + _nMonth + ".png";
    	Drawable dr = getDrawableFromFile(szFileName);
    	
    	return dr;
    }
    
    
    /**
     * Single-digit images day0..day9, used when the theme does not set use31date.
     */
    public Drawable getDrawableNumberOfDay(int _nDay) {
    	Drawable dr = null;

    	String szFileName = "day" + _nDay + ".png";
    	dr =  getDrawableFromFile(szFileName);
    	
    	return dr;
    }
    
    
    /**
     * Whole-day images month_of_day1..month_of_day31, one per day of the month.
     */
    public Drawable getDrawableDayOfMonth(int _nDay) {
    	Drawable dr = null;

    	String szFileName = "month_of_day" + _nDay + ".png"; 
    	
    	dr =  getDrawableFromFile(szFileName);
    	
    	return dr;    	
    }    
    
    
    public Drawable getDrawableDateEnd(int _nDay) {
    	Drawable dr = null;

    	String szFileName = null;
    	// 1, 21 and 31 get st, 2 and 22 nd, 3 and 23 rd. Every other value gets th.png.
    	if (_nDay == 1 || _nDay == 21 || _nDay == 31) {
    		szFileName = "st.png";
    	} else if (_nDay == 2 || _nDay == 22) {
    		szFileName = "nd.png";
    	} else if (_nDay == 3 || _nDay == 23) {
    		szFileName = "rd.png";
    	} else {
    		szFileName = "th.png";    		
    	}
    	
    	dr =  getDrawableFromFile(szFileName);
    	
    	return dr;    	
    }    
            
    
    /**
     * Renders text through BitmapHelper without reading any theme file. Returns null if rendering
     * yields no bitmap.
     */
    public Drawable getDrawableFromString(String szString, int _nColor, String _szFontName, int _nFontSize, int _nFontStyle) {
    	Drawable dr = null;
    	
    	Bitmap bmp = BitmapHelper.textAsBitmap(szString, _nFontSize, _nColor, _szFontName, _nFontStyle);
    	if (bmp != null) {
			dr = BitmapHelper.bitmaoTodrawable(mContext, bmp);
    	}  	
    	return dr;
    }
    

    
    /**
     * Reads theme.ini from the current mFolderName, so setThemeFolder has to be called before this
     * if it is used. Any exception, such as a missing file or a non-numeric INT or point value in
     * load(), sets the flag false and returns false. Properties.load merges keys into the existing
     * table, so keys from an earlier theme stay unless the new file overrides them.
     */
    public boolean loadIni() {
    	// + 테마폴더를 설정하고 나서 load
    	boolean bSucess = true;
    	try {
			FileInputStream in = new FileInputStream(new File(DEFAULT_THEME_PATH + "/" + mFolderName + "/theme.ini"));
			mThemeConfiguration.load(in);
			in.close();
			load();     	
			mbLoadedTheme = true;
    	} catch(Exception e) {   
    		mbLoadedTheme = false;
    		bSucess = false;
    	}
    	
    	return bSucess;
    }
    
    
    public String getThemeTitle() {
    	return mClockThemeItem.themeTitle;
    }

    
    private void load() {   
    	// Builds a fresh item on each load, so nothing from a previous theme's item carries over.
    	mClockThemeItem = new ClockThemeItem();
    	
    	// Missing keys yield false for booleans, -1 for ints, transparent black for colors and
    	// (0,0) for points.
    	mClockThemeItem.themeTitle = getTitle("TITLE");
    	mClockThemeItem.backGroundCount = getInt("WALLPAPERCOUNT");
    	mClockThemeItem.widgetType = getInt("WIDGETTYPE");
    	mClockThemeItem.useOverlayImage = getBoolean("USE_OVERLAY");
    	mClockThemeItem.use24hour = getBoolean("USE_24_HOUR");
    	mClockThemeItem.useTwoDigitHour = getBoolean("USE_TWO_DIGIT_HOUR");
    	mClockThemeItem.use31date = getBoolean("USE_31_DATE");
    	mClockThemeItem.useTwoDigitYear = getBoolean("USE_TWO_DIGIT_YEAR");
    	mClockThemeItem.chanageWidgetBG = getBoolean("CHANGE_WIDGET_FROM_TIME");
    	mClockThemeItem.widgetBgImageCount = getInt("WIDGET_BG_COUNT");
    	mClockThemeItem.useTwoDigitDay = getBoolean("USE_TWO_DIGIT_DAY");
    	mClockThemeItem.alignCenterTime = getBoolean("ALIGN_CENTER_TIME");
    	mClockThemeItem.alignCenterDate = getBoolean("ALIGN_CENTER_DATE");
    	mClockThemeItem.alignRightAMPM = getBoolean("ALIGN_RIGHT_AM_PM");
    	mClockThemeItem.changeColorFromUser = getBoolean("CHANGE_COLOR_FROM_USER");
    
    	// The hour lists are parsed only when the feature is on. A missing count reads as -1, so
    	// the loop does not run.
    	if (mClockThemeItem.chanageWidgetBG) {
    		mClockThemeItem.arrayWidgetBgList.clear();   
	    	for (int i=1; i<=mClockThemeItem.widgetBgImageCount; i++) {
	    		String szItem = getString("WIDGET_BG_TIME" + i);
	    		if (szItem != null) {
		    		String[] splite = szItem.split(",");
		    		if (splite != null) {
		    			mClockThemeItem.arrayWidgetBgList.add(splite);
		    		}
	    		}
	    	}
    	}
    	
    	mClockThemeItem.changeCoverImage = getBoolean("CHANGE_COVER_FROM_TIME");
    	mClockThemeItem.coverImageCount = getInt("COVER_COUNT");
    	
    	if (mClockThemeItem.changeCoverImage) {
    		mClockThemeItem.arrayCoverList.clear();   
	    	for (int i=1; i<=mClockThemeItem.coverImageCount; i++) {
	    		String szItem = getString("COVER_TIME" + i);
	    		if (szItem != null) {
		    		String[] splite = szItem.split(",");
		    		if (splite != null) {
		    			mClockThemeItem.arrayCoverList.add(splite);
		    		}
	    		}
	    	}
    	}

    	// A null key makes the helpers return their defaults. The analog dial entry therefore has
    	// only a point, and the custom position entry has only a show flag and a point.
    	mClockThemeItem.analogClockItemInfo = getClockThemeItemInfo(null, null, null, "ANALOG_DIAL_POINT");
    	mClockThemeItem.analogCustomPositionItemInfo = getClockThemeItemInfo("USE_CUSTOM_DIAL_POSITION", null, null, "CUSTOM_DIAL_POSITION");
    	mClockThemeItem.yearItemInfo = getClockThemeItemInfo("SHOW_YEAR", "CHANGE_YEAR_COLOR", "COLOR_YEAR", "YEAR_POINT");
    	mClockThemeItem.monthItemInfo = getClockThemeItemInfo("SHOW_MONTH", "CHANGE_MONTH_COLOR", "COLOR_MONTH", "MONTH_POINT");
    	mClockThemeItem.dayItemInfo = getClockThemeItemInfo("SHOW_DAY", "CHANGE_DAY_COLOR", "COLOR_DAY", "DAY_POINT");
    	mClockThemeItem.weekItemInfo = getClockThemeItemInfo("SHOW_WEEK", "CHANGE_WEEK_COLOR", "COLOR_WEEK", "WEEK_POINT");
    	mClockThemeItem.hourItemInfo = getClockThemeItemInfo("SHOW_HOUR", "CHANGE_HOUR_COLOR", "COLOR_HOUR", "HOUR_POINT");
    	mClockThemeItem.minuteItemInfo = getClockThemeItemInfo("SHOW_MINUTE", "CHANGE_MINUTE_COLOR", "COLOR_MINUTE", "MINUTE_POINT");
    	mClockThemeItem.colonItemInfo = getClockThemeItemInfo("SHOW_COLON", "CHANGE_COLON_COLOR", "COLOR_COLON", "COLON_POINT");
    	mClockThemeItem.commaItemInfo = getClockThemeItemInfo("SHOW_COMMA", "CHANGE_COMMA_COLOR", "COLOR_COMMA", "COMMA_POINT");
    	mClockThemeItem.ampmItemInfo = getClockThemeItemInfo("SHOW_AM_PM", "CHANGE_AM_PM_COLOR", "COLOR_AM_PM", "AM_PM_POINT");
    	mClockThemeItem.dateEndItemInfo = getClockThemeItemInfo("SHOW_DATE_END", "CHANGE_DATE_END_COLOR", "COLOR_DATE_END", "DATE_END_POINT");

    	mClockThemeItem.useFont = getBoolean("USE_FONT");

		// Font date formats 1 and 2 read their own key sets through getFontThemeItemInfo.
		mClockThemeItem.dateFormatItemInfo1 = getFontThemeItemInfo(1);
		mClockThemeItem.dateFormatItemInfo2 = getFontThemeItemInfo(2);
		mClockThemeItem.dateFontName = getString("DATE_FONT_NAME");

		mClockThemeItem.hourNextPoint = getPoint("HOUR_NEXT_POINT");
		mClockThemeItem.minuteNextPoint = getPoint("MINUTE_NEXT_POINT");
		mClockThemeItem.dayNextPoint = getPoint("DAY_NEXT_POINT");
				
		// Widget size is measured from the current folder's widget_bg.png, after every ini value
		// has been read.
		int nWidth = BitmapHelper.getBitmapWidth(DEFAULT_THEME_PATH + "/" + mFolderName + "/widget_bg.png");
		int nHeight = BitmapHelper.getBitmapHeight(DEFAULT_THEME_PATH + "/" + mFolderName + "/widget_bg.png");
		
		if (nWidth > 0) {
			DEFAULT_WIDGET_WIDTH = nWidth;
		} 
		
		if (nHeight > 0) {
			DEFAULT_WIDGET_HEIGHT = nHeight;
		}
    }
    
    
    public int getDefaultWidgetWidthSize() {
    	return DEFAULT_WIDGET_WIDTH;
    }
    
    
    public int getDefaultWidgetHeightSize() {
    	return DEFAULT_WIDGET_HEIGHT;
    }
    
    
    public ClockThemeItem getClockThemeItem() {
    	return mClockThemeItem;
    }
    
    public int getWallPagerCount() {
    	return mClockThemeItem.backGroundCount;
    }
    

    public Drawable getWallpaperDrawable(int _nPosition) {
		String szFileName = "wallpaper" + (_nPosition) + ".png";
		Drawable dr =  getDrawableFromFile(szFileName);
		return dr;
    }
           

    public Bitmap getWallpaperBitmap(int _nPosition) {
		String szFileName = "wallpaper" + (_nPosition) + ".png";
		Bitmap bmp =  getBitmapFromFile(szFileName);
		return bmp;
    }
    
           
    /**
     * Any of the four keys may be null, and that part then keeps its default value.
     */
    private ClockItemInfo getClockThemeItemInfo(String _szKeyItemShow, String _szKeyColorChange, String _szKeyColor, String _szKeyLoc) {
    	ClockItemInfo clockItemInfo = mClockThemeItem.new ClockItemInfo();    	
    	clockItemInfo.showItem = getBoolean(_szKeyItemShow);
    	clockItemInfo.changeColor = getBoolean(_szKeyColorChange);
    	clockItemInfo.colorCode = getColor(_szKeyColor);
    	clockItemInfo.point = getPoint(_szKeyLoc);
    		
    	return clockItemInfo;    	
    }
    
    
    /**
     * Accepts "x,y" with exactly two parts; anything else leaves (0,0). Example: "120, 45" has its
     * space removed by get() and gives (120,45). A non-integer part throws NumberFormatException.
     */
    public Point getPoint(String _KeyName) {
    	Point p = new Point();
    	if (_KeyName != null) {
    		String szPoint = get(_KeyName);
    		if (szPoint != null) {
		        String[] splite = szPoint.split(",");
		        if (splite != null) {
		        	if (splite.length == 2) {
		        		p.x = Integer.valueOf(splite[0]);
		        		p.y = Integer.valueOf(splite[1]);
		        	}
		        }
    		}
    	}
    	
    	return p;    	
    }

    
    /**
     * Keys are suffixed with the format number; for example, 1 gives SHOW_DATE_FORMAT1 and
     * SIZE_DATE_FORMAT1. A missing size or style reads as -1.
     */
    private ClockItemInfo getFontThemeItemInfo(int number) {
    	String showDateFormat = "SHOW_DATE_FORMAT" + number;
    	String stringDateFormat = "STRING_DATE_FORMAT" + number;
    	String colorDateFormat = "COLOR_DATE_FORMAT" + number;
    	String pointDateFormat = "POINT_DATE_FORMAT" + number;
    	String sizeDateFormat = "SIZE_DATE_FORMAT" + number;
    	String styleDateFormat = "STYLE_DATE_FORMAT" + number;
    	String changeColorDateFormat = "CHANGE_COLOR_DATE_FORMAT" + number;
    	
    	ClockItemInfo info = mClockThemeItem.new ClockItemInfo();
    	
    	info.showItem = getBoolean(showDateFormat);
    	info.changeColor = getBoolean(changeColorDateFormat);
		info.fontDateFormat = getString(stringDateFormat);
		info.colorCode = getColor(colorDateFormat);
		info.point = getPoint(pointDateFormat);
		info.fontSize = getInt(sizeDateFormat);
		info.fontStyle = getInt(styleDateFormat);
    	
    	return info;    	
    }
    

    public boolean getBoolean(String _keyName) {
    	boolean bSucess = false;
    	
    	// Only the text "true", in any letter case, gives true; a missing value or any other text
    	// gives false.
    	String szBool = get(_keyName);
    	if (szBool == null) {
    		bSucess = false;	
    	} else {
    		bSucess = Boolean.valueOf(szBool);
    	}
    	
    	return bSucess;
    }
    
    
    /**
     * Returns -1 when the key is missing or empty. A non-numeric value throws
     * NumberFormatException, which loadIni catches when called during load().
     */
    public int getInt(String _keyName) {
    	int nValue = -1;
    	
    	String szInt = get(_keyName);
    	if (szInt ==  null) {
    		nValue = -1;
    	} else {
    		nValue = Integer.valueOf(szInt);
    	}    	
    	return nValue;
    }
    
        
    public int getColor(String _keyName) {
    	// A missing key becomes transparent black through stringToColorCode.
    	int nColorCode = stringToColorCode(get(_keyName));   	
    	return nColorCode;
    }

    
    public String getString(String _KeyName) {
    	String szValue = null;
    	
    	szValue = get(_KeyName);
    	
    	return szValue;
    }
    

    /**
     * Properties.load reads bytes as ISO-8859-1, so re-encoding them that way and decoding as
     * UTF-8 restores a UTF-8 title. All spaces are removed, and a missing key throws
     * NullPointerException inside the try and returns null.
     */
    public String getTitle(String key) {
    	String szTitle = null;
    	
    	if (key != null) {
    		try {
    			szTitle = new String((mThemeConfiguration.getProperty(key).getBytes("ISO-8859-1")), "UTF-8");
    			if (szTitle.equals("")) {
    				szTitle = null;
    			} else {
    				szTitle = szTitle.replace(" ", "");
    			}
    		} catch (Exception e) {    		
    		}
    	}
    	
    	return szTitle;
    } 
    
    
	/**
	 * "#AARRGGBB" sets alpha from the text, and "#RRGGBB" uses alpha 255; for example, "#FF8000"
	 * gives argb(255,255,128,0). Null gives transparent black, any other length gives white, and
	 * invalid hex throws NumberFormatException.
	 */
	private int stringToColorCode(String _szColorCode) {
		int nColor = 0;
		
		if (_szColorCode == null) {
			nColor = Color.argb(0, 0, 0, 0);	
		} else {
	        _szColorCode = _szColorCode.replace("#", "");
	        if(_szColorCode.length() == 8) {
	        	String sA = _szColorCode.substring(0, 2);
	        	String sR = _szColorCode.substring(2, 4);
	        	String sG = _szColorCode.substring(4, 6);
	        	String sB = _szColorCode.substring(6, 8);
	        	int a = Integer.parseInt(sA, 16);
	        	int r = Integer.parseInt(sR, 16);
	        	int g = Integer.parseInt(sG, 16);
	        	int b = Integer.parseInt(sB, 16);
	
	        	nColor = Color.argb(a, r, g, b);
	        } else if(_szColorCode.length() == 6) {
	        	String sR = _szColorCode.substring(0, 2);
	        	String sG = _szColorCode.substring(2, 4);
	        	String sB = _szColorCode.substring(4, 6);
	
	        	int a = 255;
	        	int r = Integer.parseInt(sR, 16);
	        	int g = Integer.parseInt(sG, 16);
	        	int b = Integer.parseInt(sB, 16);
	
	        	nColor = Color.argb(a, r, g, b);		
	        } else {   	
	        	nColor = Color.WHITE;
	        }
		}
        
        return nColor;
	}
	
	
	/**
	 * Writes RRGGBB in lower-case hex and drops alpha, so a color written here reads back fully
	 * opaque. Example: 0xFF0A80FF gives "0a80ff", with red "a" padded to "0a".
	 */
	private String colorCodeToString(int _nColor) {
		String szColorCode;
		// + 컬러 -> 스트링으로변환
		String szRed = Integer.toHexString(Color.red(_nColor));
		if (szRed.length() == 1) {
			szRed = "0" + szRed;
		}
		
		String szGreen = Integer.toHexString(Color.green(_nColor));
		if (szGreen.length() == 1) {
			szGreen = "0" + szGreen;
		}
		
		String szBlue = Integer.toHexString(Color.blue(_nColor));
		if (szBlue.length() == 1) {
			szBlue = "0" + szBlue;
		}			
		
		szColorCode = szRed + szGreen + szBlue;
		
		return szColorCode;
	}
	
	
    /**
     * Updates the table in memory first, then rewrites all of theme.ini in the current folder.
     * Properties.store writes every key plus a date comment line. Write errors are swallowed, and
     * the value then stays in memory only.
     */
    private void set(String key, String value) {             
    	mThemeConfiguration.setProperty(key, value);
    	try {
    		FileOutputStream out = new FileOutputStream(getThemeImageFullPath("theme.ini"));
    		mThemeConfiguration.store(out, null);
    		out.close();
    	} catch (Exception e) {
    	}

   	}
    
    
    /**
     * A missing key makes getProperty return null, and the equals call throws inside the try,
     * leaving null. An empty value also becomes null, and all spaces are removed, so "12, 34"
     * becomes "12,34".
     */
    private String get(String key) {
    	String szValue = null;
    	
    	if (key == null) {
    		szValue = null;
    	} else {
    		try {
    			szValue = mThemeConfiguration.getProperty(key);
    			if (szValue.equals("")) {
    				szValue = null;
    			} else {
    				szValue = szValue.replace(" ", "");  				
    			}
    		} catch (Exception e) {    		
    		}
    	}
  	
    	return szValue;
    } 
 
    
    // 폴더삭제
    public void removeThemeFolder(String fullpath) {
    	// A path that does not exist is ignored.
    	File f = new File(fullpath);
    	if (f.exists()) {
    		deleteRecursive(f);
    		
    	}
    }
    

    /**
     * Deletes children depth-first before the directory itself, because File.delete does not
     * remove a non-empty directory.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
    
    
    public boolean copyFolder(String fromPath, String toPath) {
		File from = new File(fromPath);
		File to = new File(toPath);
		
		// Creates the target and any missing parent directories before copying into it.
		if (!to.exists()) {
			to.mkdirs();
		}
		
		return copyFolder(from, to);
	}
    

    /**
     * Returns false only when the source cannot be listed. Results of nested folder copies and
     * file copies are not checked, so true does not mean every file was copied.
     */
    public boolean copyFolder(File sourceF, File targetF){
        File[] ff = sourceF.listFiles();
        if (ff == null) {
        	return false;
        }
        
        for(File file : ff){         
            File temp = new File(targetF.getAbsolutePath() + File.separator + file.getName());
            if(file.isDirectory()){             
                // Mirrors each subdirectory with mkdir before recursing, because the parent
                // already exists at this point.
                temp.mkdir();
                copyFolder(file, temp);
            } else {                
            	copyFile(file.getAbsolutePath(), temp.getAbsolutePath());
            }
        }
        return true;       
    }
    
    
    /**
     * Replaces any existing target. Returns false when the source is missing or the copy failed
     * partway.
     */
    private boolean copyFile(String fromFile, String toFile) {
		File sourceFile = new File(fromFile);
		if (sourceFile != null && sourceFile.exists()) {
			try {
				File targetFile = new File(toFile);
				if (targetFile.exists())
					targetFile.delete();
				FileInputStream fis = new FileInputStream(sourceFile);

				FileOutputStream newfos = new FileOutputStream(toFile);
				int readcount = 0;
				byte[] buffer = new byte[1024];

				// Copies in 1024-byte chunks until read returns -1 at end of file.
				while ((readcount = fis.read(buffer, 0, 1024)) != -1) {
					newfos.write(buffer, 0, readcount);
				}
				newfos.close();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		} else
			return false;
	}

}
