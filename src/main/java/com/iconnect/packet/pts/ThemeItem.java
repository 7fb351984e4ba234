/*
 * Serializable record of one theme with public fields and no behaviour; the wrapper-typed fields
 * (Integer, Long, Boolean) can be null when the data leaves them out, while the primitive ones
 * fall back to 0 or false.
 */
package com.iconnect.packet.pts;

import java.io.Serializable;

/**
 * One theme as the content server lists it (lists, detail, recommendations, magazine items).
 */
public class ThemeItem implements Serializable {
	/**
	 * A fixed id keeps serialized ThemeItems readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	public String serverType;
	public String title;
	public String thumbUrl;
	public String image1Url;
	public String image2Url;
	public String image3Url;
	public String image4Url;
	public String image5Url;
	/**
	 * Starts at 0, so a theme whose data names no point still reads 0 rather than null, unless the
	 * data sets null explicitly.
	 */
	public Integer point = 0;
	public int dcpoint;
	public String fileName;
	public String pkgName;
	public long fileSize;
	public long fileSize2;
	public long fileSize3;
	public int downloadCount;
	public Long modifyDate;
	public Integer makerId;
	public Integer pts_user_idx;
	public String whence;
	public Boolean vipTheme;
	public Boolean exitHDTheme;
	public boolean exitCustomTheme;
	public String stringExtra1;
	public String stringExtra2;
	public String stringExtra3;
	public String stringExtra4;
	public Integer intExtra1;
	public String recommandWallPaperTitle;
	public String recommandWallPaperImgUrl1;
	public String recommandWallPaperImgUrl2;
	public String recommandWallPaperImgUrl3;
	public String recommandWallPaperLinkUrl1;
	public String recommandWallPaperLinkUrl2;
	public String recommandWallPaperLinkUrl3;
	public String recommandWidgetTitle;
	public String recommandWidgetImgUrl;
	public String recommandWidgetLinkUrl1;
	public String recommandWidgetLinkUrl2;
}
