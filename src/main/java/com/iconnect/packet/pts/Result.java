package com.iconnect.packet.pts;

/**
 * The content server's composite answers.
 */
public class Result {

	/** The category tabs of one server type. */
	public static class ThemeSimpleList {
		public CategoryItem[] categoryList;
	}

	/** The recommend tab: rows of themes under a title. */
	public static class ThemeRecommendList {
		public RecommendItem[] recommendItem;
	}

	/** One theme's detail, seen by the user who asked. */
	public static class ThemeDetailInfo {
		public ThemeItem themeItem;
		public MakerProfile profile;
		/**
		 * The field name is the JSON key Gson maps; renaming it stops parsing.
		 */
		public ThemeItem[] recommandItem;
		public ThemeTag[] tag;
		public String like_count;
		/**
		 * Primitive: an absent like_ck reads as false.
		 */
		public boolean like_ck;
	}

	/** The start-up data the app keeps in Pref (IntroActivity saves each under its key). */
	public static class StartInfo {
		public BannerItem[] mainBanner;
		public MagazineItem[] magazineItem;
		public ThemeBannerItem[] themeBanner;
		public BannerItem[] categoryAd;
		/**
		 * Ints: absent values read as 0.
		 */
		public int categoryAdCount;
		public int categoryAdStartPos;
		public BannerItem exitBanner;
		public String noticeDate;
		public String noticeText;
		public String noticeUrl;
		public boolean noticeVisible;
		public String appVersion;
	}
}
