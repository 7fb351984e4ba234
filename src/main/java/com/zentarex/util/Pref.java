/*
 * Keeps the app's settings and small cached records in one private SharedPreferences file named by
 * KEY_PREF. save and load pick a typed put or get, and for load a default, by comparing the key
 * against the constants below, so each key's type is fixed by two matching branch chains; Packet
 * values travel as Gson JSON text and come back through Packet.toPacket. Helpers on top keep two
 * numbered slot lists: an execute-ad list in slots 1..count and a delete-check list in slots
 * 0..count-1, each with its own count key. Single-record install and focus ad entries, per-server
 * tutorial flags and a theme banner filter also sit on the same file. Every write here ends in a
 * synchronous commit.
 */
package com.zentarex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.ThemeBannerItem;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds only static members and no mutable static state; each method opens the preference file
 * again from the Context it is given.
 */
public class Pref {

    /**
     * Name of the private preference file opened by every method below; changing it points all
     * reads and writes at a new, empty file.
     */
    public static final String KEY_PREF = "pref_bgprovider" ;
    public static final String KEY_SHARE_PREF = "pref_share_provider" ;
    /**
     * load reads this with a default of true, so a fresh install reports true until false is
     * saved.
     */
    public static final String KEY_BOOL_IS_FIRST_APP_RUNNING ="pref_is_first_app_running2" ;
    public static final String KEY_STR_GCM_ID ="pref_str_gcm_id" ;
    /**
     * Also defaults to true on load, unlike most boolean keys here, which default to false.
     */
    public static final String KEY_BOOL_USE_GCM = "pref_use_gcm" ;
    public static final String KEY_STR_GCM_REGIST_KEY = "pref_gcm_regist_key" ;
    /**
     * load returns "/" when nothing has been saved under this key.
     */
    public static final String KEY_STR_LATEST_EXPLORED_DIR = "pref_latest_explored_dir" ;
    /**
     * Stored as a String; load returns 19000101 when nothing is saved, the same default used by
     * the attendance check, shared popup and new-check date keys.
     */
    public static final String KEY_STR_TODAY = "pref_today_yyyyMMdd" ;
    public static final String KEY_STR_TODAY_SHARED_POPUP ="pref_str_today_shared_popup" ;
    public static final String KEY_BOOL_SHOW_TUTORIAL = "show_tutorial" ;
    /**
     * A prefix, not a full key: saveTutorial and loadTutorial append a server type, so "abc" gives
     * pref_str_tutorial_abc. save and load have no branch for these keys.
     */
    public static final String KEY_STR_TUTORIAL = "pref_str_tutorial_" ;
    
    public static final String REQUEST_RECOMMAND_APP = "rec";
    public static final String REQUEST_VIP = "vip";
    
    public static final String KEY_BOOLEAN_SET_VIPZONE="pref_set_vipzone";
    public static final String KEY_BOOL_SHOW_EXITBANNER_VIP_MEMBER="pref_boolean_show_exitbanner_vip_member";
    public static final String KEY_LONG_SET_VIPTIME="pref_set_vipdate";
    /**
     * Both start-tab keys begin with pref_set_start_tab; save stores any key with that prefix as
     * an int, and load gives these two a default of 2 while other keys with the prefix default to
     * 0.
     */
    public static final String KEY_INT_SET_START_TAB_UBAR="pref_set_start_tab_ubar";
    public static final String KEY_INT_SET_START_TAB_WIDGET="pref_set_start_tab_widget";
    public static final String KEY_STR_MENU_MOVE_THEMEBOT_DETAIL = "pref_str_menu_move_themebot_detail";
    public final static String KEY_INT_SIDE_MENU_SET_KTP="pref_side_menu_set_ktp";
    
    public static final String KEY_INT_POPUP_COUNT="pref_popup_count";
    public static final String KEY_LONG_POPUP_DATE="pref_popup_date";
    
    public static final String KEY_STR_AD_IDX = "pref_key_ad_idx" ;	
    /**
     * Despite STR in its name this key holds a long: save uses putLong and load uses getLong with
     * a default of 0.
     */
    public static final String KEY_STR_7DAY = "pref_7day_yyyyMMdd" ;


    /**
     * Highest occupied slot of the execute-ad list; joined with the two prefixes below it forms
     * keys such as pref_vip_excute_pkg_1 and pref_vip_excute_idx_1, filled from slot 1 upward by
     * saveExecuteAd.
     */
    public static final String KEY_INT_VIP_EXCUTE_COUNT="pref_vip_excute_count";
    public static final String KEY_STR_VIP_EXCUTE_IDX="pref_vip_excute_idx_";
    public static final String KEY_STR_VIP_EXCUTE_PKG="pref_vip_excute_pkg_";

    
    /**
     * Fields of the single focus-ad record, written together by saveExcuteFocusMAd; the time is a
     * long and the others are Strings.
     */
    public static final String KEY_STR_VIP_EXCUTE_FA_REQUEST = "pref_vup_excute_fa_request" ;
    public static final String KEY_STR_VIP_EXCUTE_FA_PKG="pref_vip_excute_fa_pkg";
    public static final String KEY_STR_VIP_EXCUTE_FA_IDX="pref_vip_excute_fa_idx";
    public static final String KEY_LONG_VIP_EXCUTE_FA_TIME="pref_vip_excute_fa_timezone";

    /**
     * Entry count of the delete-check list, whose slots run 0..count-1 under the two prefixes
     * below, unlike the execute list which starts at slot 1.
     */
    public static final String KEY_INT_VIP_DELETE_CHECK_COUNT="pref_vip_delete_check_count";
    public static final String KEY_STR_VIP_DELETE_CHECK_IDX="pref_vip_delete_check_idx_";
    public static final String KEY_STR_VIP_DELETE_CHECK_PKG="pref_vip_delete_check_pkg_";

    /**
     * Fields of the single install-ad record, all Strings, written as a group by saveInstallAd.
     */
    public static final String KEY_STR_VIP_INSTALL_REQUEST="pref_key_vip_install_request";
    public static final String KEY_STR_VIP_INSTALL_PKG="pref_key_vip_install_pkg";
    public static final String KEY_STR_VIP_INSTALL_ADTYPE="pref_key_vip_install_adtype";
    public static final String KEY_STR_VIP_INSTALL_IDX="pref_key_vip_install_idx";
    
    public static final String KEY_BOOL_MAIN_BANNER="banner_info";
    public static final String KEY_STR_MAIN_BANNER_IMG="mainbanner_imgs";
    public static final String KEY_STR_MAIN_BANNER_URL="mainbanner_url";
    
//  스탬프재활용
    public static final String KEY_INT_STAMP_RECENTLY_COUNT="recently_stamp_count";
    public static final String KEY_STR_STAMP_RECENTLY_USE="recently_stamp_used";
    public static final String KEY_BOOL_STAMP_NOTI="stamp_noty";
    
    public static final String KEY_BOOL_VIP_REMAINTIME="pref_popup_vip_remain";
    
    /**
     * Keys whose values are Packet objects: save stores them as Gson JSON text and load parses
     * them back, returning null when missing or unparsable.
     */
    public static final String KEY_CLASS_MAIN_BANNER="main_banner";
    public static final String KEY_CLASS_EXIT_BANNER="exit_banner";
    
    /**
     * The flag is a boolean and the width and height below are ints defaulting to 0 on load; these
     * are the first branches tested in both save and load.
     */
    public static final String KEY_BOOL_SET_LATEST_DIMENSION_HINT="pref_set_dimension_hint"; 
    public static final String KEY_INT_LATEST_DIMENSION_HINT_W="pref_dimension_hint_w";
    public static final String KEY_INT_LATEST_DIMENSION_HINT_H="pref_dimension_hint_h"; 
    
    public static final String KEY_CLASS_BG_IMAGE_LIST="pref_class_bg_imagelist";
    public static final String KEY_CLASS_DOWNLOAD_BANNER="download_banner";
    public static final String KEY_BOOL_VIP_DDAYREMAINTIME="pref_popup_vip_dday";
    
    public static final String KEY_LONG_CONTENT_USER_DATE="pref_long_content_user_data";
    public static final String KEY_LONG_CONTENT_SERVER_DATE="pref_long_content_server_data";
    
    public final static String KEY_CLASS_SINGLE_AD="pref_class_single_ad";
    public final static String KEY_CLASS_CATEGORY_AD="pref_class_category_ad";
    /**
     * Both category ad values load as 10 when unset.
     */
    public final static String KEY_INT_CATEGORY_AD_COUNT="pref_int_category_ad_count";
    public final static String KEY_INT_CATEGORY_AD_START_POS="pref_int_category_ad_start_pos";
    
    public final static String KEY_CLS_THEME_BANNER="pref_key_cls_theme_banner";
    
    public final static String KEY_STR_FALL_EFFECT_THEME_TITLE= "pref_str_fall_effect_title";
    /**
     * Loads as 1 when unset.
     */
    public final static String KEY_INT_FALL_EFFECT_VERSION_CODE="pref_int_fall_effect_vcode";
    
    public final static String KEY_CLASS_ATTENDBOOK="pref_class_attendbook";
    public final static String KEY_STR_ATTEND_BOOK_DATE="pref_str_attend_book_date";
    public final static String KEY_STR_ATTEND_CHECK_TODAY="pref_str_attend_check_today";
    public final static String KET_INT_ATTEND_COUNT="pref_int_attend_count";
    public final static String KEY_STR_BOAST_IMG_PATH="pref_str_boat_img_path";
    
    public final static String KEY_STR_EXIT_BANNER_URL="pref_exit_banner_url" ;
    /**
     * Holds a String despite BYTE in its name; save and load use putString and getString for it.
     */
    public final static String KEY_BYTE_EXIT_BANNER_IMG="pref_exit_banner_img" ;
    
    public final static String KEY_BOOL_RECOMMEND_APP_BTN = "pref_bool_recommend_app_btn";
    public final static String KEY_STR_ATTEND_IMAGE_ALL_URL = "pref_str_attend_book_image_all_url";
    
    /**
     * load returns 55 when nothing is saved.
     */
    public final static String KEY_INT_AD_DELAY = "pref_int_ad_delay";
    
    public final static String KEY_BOOL_ADD_SHORTCUT = "pref_boolean_add_shortcut";
 
    public final static String KEY_STR_NEW_CHECK_WALLPAPER = "pref_str_new_check_wallpaper";
    public final static String KEY_STR_NEW_CHECK_KAKAO  = "pref_str_new_check_kakao";
    public final static String KEY_STR_NEW_CHECK_DODOLLAUNCHER = "pref_str_new_check_dodollauncher";
    public final static String KEY_STR_NEW_CHECK_GOLAUNCHER = "pref_str_new_check_golauncher";
    public final static String KEY_STR_NEW_CHECK_ICONSTYLE = "pref_str_new_check_iconstyle";
    public final static String KEY_STR_NEW_CHECK_STYLELOCKER = "pref_str_new_check_stylelocker";

    public static final String KEY_BOOL_MAKER_WALLAPER_ICON = "pref_bool_maker_wallpaper_icon";
    public static final String KEY_BOOL_MAKER_THEME_ICON =  "pref_bool_maker_theme_icon";
    public static final String KEY_BOOL_MAKER_WALLPAPER_BG = "pref_bool_maker_wallpaper_bg";
    public static final String KEY_BOOL_MAKER_WALLPAPER_CATE = "pref_bool_maker_wallpaper_cate";
    public static final String KEY_BOOL_MAKER_THEME_CATE = "pref_bool_maker_theme_cate";

    /**
     * These three keys hold booleans despite STR in their names: save and load use putBoolean and
     * getBoolean, default false.
     */
    public static final String KEY_STR_MAKER_WALLPAPER = "pref_str_maker_wallpaper";
    public static final String KEY_STR_THEME_MAKER_WALLPAPER = "pref_str_theme_maker_wallpaper";
    public static final String KEY_STR_THEME_UPLOAD_WALLPAPER  = "pref_str_theme_upload_wallpaper";
    
    public static final String KEY_STR_ENCODE_ID = "pref_str_encode_id";   
    
    public static final String KEY_BOOL_USE_FOCUSM_VIP ="pref_boolean_use_focusm";
    
    public static final String KEY_INT_SHOW_SLOT_POPUP_COUNT ="pref_int_show_slot_popup_count";

    public static final String KEY_INT_SHOW_INSTALL_POPUP_COUNT ="pref_int_show_install_popup_count";
    public static final String KEY_BOOL_DONT_SHOW_INSTALL_POPUP ="pref_dont_show_install_popup";

    public static final String KEY_BOOL_STANDBY_KAKAO_RUN = "pref_bool_standby_kakao_run";

    public static final String KEY_STR_APPLY_KT30_THEME_PKGNAME = "pref_str_apply_kt30_pkgname";
    public static final String KEY_BOOL_VIP_INSTALL_NOSDK = "pref_key_bool_vip_install_nosdk"; 
    public static final String KEY_STR_VIP_NOSDK_PKGNAME = "pref_str_vip_nosdk_pkgname";
    
    /**
     * Loads as 3 when unset; the info key below holds a Packet as JSON, and the position is an int
     * defaulting to 0.
     */
    public static final String KEY_INT_BOX_BANNER_COUNT = "pref_int_box_banner_count";
    public static final String KEY_STR_BOX_BANNER_INFO = "pref_str_box_banner_info";
    public static final String KEY_INT_BOX_BANNER_CURRENT_POSITION = "pref_int_box_banner_current_position";
    
    public static final String  KEY_BOOL_NEW_CLOCK_THEME_ICON = "pref_bool_new_clock_theme_icon";
    public static final String  KEY_BOOL_NEW_BATTERY_THEME_ICON = "pref_bool_new_battery_theme_icon";
    public static final String KEY_STR_CLOCK_WIDGET_THEME_FOLDER  = "pref_str_clock_widget_theme_Folder";
    
    public static final String KEY_INT_CAULY_AD_DELAY = "pref_int_cauly_ad_delay";
    
    public static final String KEY_BOOL_NEW_THEME_MP3_THEME_ICON  = "pref_bool_new_theme_mp3_theme_icon";

    public static final String KEY_STR_IN_APP_PURCHASE = "pref_str_inapp_purchase";

    public static final String KEY_BOOL_USE_FOCUSM_FIRST = "pref_boolean_use_focusm_first";

    public static final String KEY_STR_CUSTOM_THEME_DATE = "pref_str_custom_theme_date";

    public static final String KEY_INT_AD_INTERSTITAL = "pref_int_ad_interstital";
    public static final String KEY_BOOL_VIP_GUERRILLA = "pref_bool_vip_guerrilla";
    
    public static final String KEY_STR_VIP_INSTALL_AD_C_KEY="pref_key_str_vip_install_ad_c_key";
    public static final String KEY_STR_VIP_NOSDK_AD_C_KEY="pref_str_vip_nosdk_ad_c_key";
  
    public final static String KEY_STR_USER_AGENT = "pref_key_str_user_agent" ;
    /**
     * Both VIP ints load as 0 when unset; saveInstallAd writes the join type.
     */
    public static final String KEY_INT_VIP_USER_JOIN_TYPE =    "pref_int_vip_user_join_type";
    public static final String KEY_INT_VIP_ADD_DAY = "pref_int_vip_add_day";
    public static final String KEY_STR_VIP_INSTALL_ADTITLE = "pref_key_vip_install_adtitle";
    public static final String KEY_STR_VIP_INSTALL_URL = "pref_key_str_vip_install_adurl";
    public static final String KEY_STR_BLACK_KONG_POINT = "pref_str_black_kong_point";
    
    public static final String KEY_STR_IAD_TYPE = "pref_str_iad_type";
    public static final String KEY_STR_IAD_KEY = "pref_str_iad_key";
    public static final String KEY_STR_IAD_PKG = "pref_str_iad_pkg";
    public static final String KEY_STR_USR_KEY = "pref_str_new_user_key";
    
    public static final String KEY_INT_NOTICE_BANNER_POS = "pref_int_notice_banner_pos";

    public static final String KEY_STR_SERVER_DATE = "pref_str_server_date";
    
    public static final String KEY_CLS_MAGAZNE_ITEM = "pref_key_cls_magazine_item";

    public static final String KEY_BOOL_WALLPAPER_CHANGED_AT_HERE = "pref_wallpaper_changed_at_here";  
    public static final String KEY_LONG_NOTIFICATION_TIME = "pref_long_notification_time";

    public static final String KEY_STR_UPLOAD_THEME_NOTY_TIME = "pref_key_str_upload_noty_theme_time";

    public static final String KEY_STR_RATE_VERSION = "pref_key_str_rate_version";
    
    public static final String KEY_INT_RATE_COUNT = "pref_key_int_rate_count";
    
    /**
     * Both server flags are booleans that load as false when unset.
     */
    public static final String KEY_BOOL_USER_SELECT_SERVER = "pref_key_bool_user_select_server";
    public static final String KEY_BOOL_IS_CHINA_SERVER_CONNECT = "pref_key_bool_is_china_server_conenct";
    
    /**
     * Account fields are Strings loading as null, except the update and profile times, which are
     * longs, and the login idx, which is an int, all three loading as 0.
     */
    public static final String KEY_LONG_UPDATE_ACCOUNT="long_update_account";
    public static final String KEY_INT_LOGIN_IDX="login_idx";
    public static final String KEY_STR_LOGIN_TYPE="login_type";
    public static final String KEY_STR_LOGIN_IMG_URL="login_img_url";
    public static final String KEY_STR_LOGIN_NICKNAME="login_nick_name";
    public static final String KEY_STR_LOGIN_INTRODUCE="login_intro";
    public static final String KEY_STR_LOGIN_HOMEPAGE="login_homepage";
    public static final String KEY_STR_LOGIN_ACCOUNT="login_account";
    public static final String KEY_STR_LOGIN_COVER_IMAGE="cover_image";
    public static final String KEY_STR_SESSION="session_info";
    public static final String KEY_STR_LOGIN_PW="login_pw";
    public static final String KEY_LONG_PROFILE_UPDATE_TIME="pref_profile_yyyyMMdd";
    //앱 버전 저장용
    public static final String KEY_STR_APP_VERSION="app_version";
    public static final String KEY_STR_NOTICE="pref_notice_yyyyMMdd";
    public static final String KEY_STR_USER_NOTICE="pref_notice_user";
    public static final String KEY_STR_SINGLE_NOTICE_URL="single_notice_url";
    public static final String KEY_STR_SINGLE_NOTICE_TEXT="single_notice_text";
    /**
     * Holds a boolean despite STR in its name: save uses putBoolean and load getBoolean with
     * default false.
     */
    public static final String KEY_STR_SINGLE_NOTICE_VISIBLE="single_notice_visible";

    /**
     * Kept as a String; load returns "0" when unset rather than null.
     */
    public final static String KEY_STR_KONG_COUNT="pref_str_kong_count";

    /**
     * Writes only Strings: a non-null value is cast to String, so any other type throws
     * ClassCastException before anything is written, and a null value removes the key instead. It
     * has no per-key dispatch, so any key works, but the value must be read back with a String
     * getter such as loadToken.
     */
    public static void saveToken( Context ctx , String key , Object value  ) {

        SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor pe = pref.edit();

        if( value == null) {
            pe.remove(key);
        }
        else {
            pe.putString(key, (String)value);
        }

        pe.commit();
    }

    /**
     * Returns the stored String or null when absent; a key stored as another type through save
     * makes getString throw ClassCastException.
     */
    public static Object loadToken( Context ctx, String key ) {
        SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
        return pref.getString( key , null );
    }


    /**
     * Dispatches on the key to pick a typed put, casting value to the type that load reads for the
     * same key. A wrong type throws ClassCastException, null for an int, long or boolean key
     * throws NullPointerException on unboxing, and null for a String key removes the entry, as
     * putString treats null as remove. A key with no branch is not stored, though commit still
     * runs. A new key needs a branch here and a matching one in load.
     */
    public static void save( Context ctx , String key , Object value  ) {

        SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor pe = pref.edit();

        // The first matching branch wins, so a key starting with pref_set_start_tab is always
        // caught by the prefix test below before any later equality test.
        if( key.equals(KEY_INT_LATEST_DIMENSION_HINT_W) || key.equals(KEY_INT_LATEST_DIMENSION_HINT_H) ) {
            pe.putInt(key, (Integer)value);
        }
        else if(key.equals(KEY_BOOL_SET_LATEST_DIMENSION_HINT) || key.equals(KEY_BOOL_WALLPAPER_CHANGED_AT_HERE) ) {
            pe.putBoolean(key, (Boolean)value);
        }
        else if( key.startsWith("pref_set_start_tab")) {

            // Covers both start-tab constants and any other key built on the same prefix.
            pe.putInt(key , (Integer)value );
        }
        else if(key.equals(Pref.KEY_INT_SIDE_MENU_SET_KTP)) {
            pe.putInt(key, (Integer)value);
        }
        else if(key.equals(Pref.KEY_BOOL_IS_FIRST_APP_RUNNING)) {
        	pe.putBoolean(key, (Boolean)value);
        }
        else if(key.equals(Pref.KEY_BOOL_USE_GCM)) {
        	pe.putBoolean(key, (Boolean)value);
        }
        else if(key.equals(Pref.KEY_STR_GCM_REGIST_KEY)) {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_STR_LATEST_EXPLORED_DIR)) {
            pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_STR_TODAY)) {
            pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_BOOL_SHOW_TUTORIAL)) {
            pe.putBoolean(key, (Boolean)value);
        }
        else if(key.equals(KEY_BOOLEAN_SET_VIPZONE))
        {
        	pe.putBoolean(key, (Boolean)value);
        }
        else if(key.equals(KEY_LONG_SET_VIPTIME))
        {
        	// The VIP time must be passed as a Long; an Integer value fails the cast.
        	pe.putLong(key, (Long)value);
        }
        else if(key.equals(KEY_INT_POPUP_COUNT))
        {
        	pe.putInt(key, (Integer)value);
        }
        else if(key.equals(KEY_LONG_POPUP_DATE))
        {
        	pe.putLong(key, (Long)value);
        }
        else if(key.equals(KEY_INT_VIP_EXCUTE_COUNT))
        {
        	pe.putInt(key, (Integer)value);
        }
        else if(key.equals(KEY_INT_VIP_DELETE_CHECK_COUNT))
        {
        	pe.putInt(key, (Integer)value);
        }
        else if(key.equals(KEY_BOOL_MAIN_BANNER))
        {
        	pe.putBoolean(key, (Boolean)value);
        }
        else if(key.equals(KEY_STR_MAIN_BANNER_IMG))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_STR_MAIN_BANNER_URL))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_STR_STAMP_RECENTLY_USE))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_INT_STAMP_RECENTLY_COUNT))
        {
        	pe.putInt(key, (Integer)value);
        }
        else if(key.equals(KEY_BOOL_STAMP_NOTI))
        {
        	pe.putBoolean(key, (Boolean)value);
        }
        else if(key.equals(KEY_BOOL_VIP_REMAINTIME))
        {
        	pe.putBoolean(key, (Boolean)value);
        }
        else if(key.equals(KEY_STR_LOGIN_TYPE))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_STR_LOGIN_IMG_URL))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_STR_LOGIN_NICKNAME))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_STR_LOGIN_INTRODUCE))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_STR_LOGIN_HOMEPAGE))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_STR_LOGIN_ACCOUNT))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_STR_LOGIN_COVER_IMAGE))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_STR_SESSION))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_STR_NOTICE))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_LONG_UPDATE_ACCOUNT))
        {
        	pe.putLong(KEY_LONG_UPDATE_ACCOUNT, (Long)value);
        }
        else if(key.equals(KEY_INT_LOGIN_IDX))
        {
        	pe.putInt(KEY_INT_LOGIN_IDX, (Integer)value);
        }
        else if(key.equals(KEY_LONG_PROFILE_UPDATE_TIME))
        {
        	pe.putLong(key, (Long)value);
        }
        else if(key.equals(KEY_STR_LOGIN_PW))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_STR_APP_VERSION))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_STR_SINGLE_NOTICE_URL))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_STR_SINGLE_NOTICE_TEXT))
        {
        	pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_CLASS_MAIN_BANNER))
        {
        	// The value is turned into JSON text first; a value that is not a Packet fails this
        	// cast with ClassCastException.
        	pe.putString(key,  parserFromClass((Packet)value));
        }
        else if(key.equals(KEY_CLASS_EXIT_BANNER))
        {
        	pe.putString(key,  parserFromClass((Packet)value));
        }
        else if(key.equals(KEY_STR_USER_NOTICE))
        {
            pe.putString(key,  (String)value);
        }
        else if(key.equals(KEY_STR_KONG_COUNT))
        {
            pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_BYTE_EXIT_BANNER_IMG))
        {
            pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_STR_EXIT_BANNER_URL))
        {
            pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_CLASS_BG_IMAGE_LIST))
        {
            pe.putString(key, parserFromClass((Packet)value));
        }
        else if(key.equals(KEY_CLASS_DOWNLOAD_BANNER))
        {
            pe.putString(key, parserFromClass((Packet)value));
        }
        else if(key.equals(KEY_BOOL_VIP_DDAYREMAINTIME))
        {
            pe.putBoolean(key, (Boolean)value);
        }
        else if(key.equals(KEY_LONG_CONTENT_USER_DATE))
        {
            pe.putLong(key, (Long)value);
        }
        else if(key.equals(KEY_LONG_CONTENT_SERVER_DATE))
        {
            pe.putLong(key, (Long)value);
        }
        
        else if(key.equals(KEY_CLASS_SINGLE_AD))
        {
            pe.putString(key, parserFromClass((Packet)value));
        }
        else if(key.equals(KEY_CLASS_CATEGORY_AD))
        {
            pe.putString(key, parserFromClass((Packet)value));
        }
        else if(key.equals(KEY_INT_CATEGORY_AD_COUNT))
        {
            pe.putInt(key, (Integer)value);
        }
        else if(key.equals(KEY_INT_CATEGORY_AD_START_POS))
        {
            pe.putInt(key, (Integer)value);
        }
        else if(key.equals(KEY_STR_FALL_EFFECT_THEME_TITLE))
        {
            pe.putString(key, (String)value);
        }
        else if(key.equals(KEY_INT_FALL_EFFECT_VERSION_CODE))
        {
            pe.putInt(key, (Integer)value);
        }

        else if( key.equals( KEY_STR_GCM_ID ) ) {
            pe.putString( key , (String)value);
        }

        else if( key.equals( KEY_CLASS_ATTENDBOOK ) ) {
            pe.putString( key , parserFromClass((Packet)value) );
        }
        else if( key.equals( KEY_STR_ATTEND_BOOK_DATE ) ) {
            pe.putString( key, (String) value );
        }
        else if( key.equals( KEY_BOOL_SHOW_EXITBANNER_VIP_MEMBER ) ) {
            pe.putBoolean( key, (Boolean)value );
        }
        else if( key.equals( Pref.KEY_STR_ATTEND_CHECK_TODAY ) ) {
            pe.putString(key, (String) value);
        }
        else if( key.equals( Pref.KEY_STR_TODAY_SHARED_POPUP ) ) {
            pe.putString(key, (String) value);
        }
        else if(key.equals(Pref.KEY_BOOL_RECOMMEND_APP_BTN)) {
            pe.putBoolean(key, (Boolean)value);
        }
        else if(key.equals(Pref.KEY_STR_ATTEND_IMAGE_ALL_URL)) {
            pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_INT_AD_DELAY)) {
            pe.putInt(key, (Integer)value);
        }
        else if(key.equals(Pref.KET_INT_ATTEND_COUNT)) {
            pe.putInt(key, (Integer)value);
        }
        else if(key.equals(Pref.KEY_STR_BOAST_IMG_PATH)) {
            pe.putString(key, (String)value);
        }
        else if( key.equals(Pref.KEY_STR_VIP_INSTALL_IDX)) {
            pe.putString(key, (String)value);
        }
        else if( key.equals(Pref.KEY_STR_VIP_INSTALL_PKG)) {
            pe.putString(key, (String)value);
        }
        else if( key.equals(Pref.KEY_STR_VIP_INSTALL_ADTYPE)) {
            pe.putString(key, (String)value);
        }
        else if( key.equals(Pref.KEY_STR_VIP_INSTALL_REQUEST)) {
            pe.putString(key, (String)value);
        }
        else if( key.equals(Pref.KEY_STR_AD_IDX)) {
            pe.putString(key, (String)value);
        }
        else if( key.equals(Pref.KEY_STR_7DAY)) {
            // Passes through putLong, so the value must be a Long even though the key name says
            // STR.
            pe.putLong(key, (Long)value);
        }
        else if( key.equals(Pref.KEY_STR_NEW_CHECK_WALLPAPER)
                || key.equals(Pref.KEY_STR_NEW_CHECK_KAKAO)
                || key.equals(Pref.KEY_STR_NEW_CHECK_DODOLLAUNCHER)
                || key.equals(Pref.KEY_STR_NEW_CHECK_GOLAUNCHER)
                || key.equals(Pref.KEY_STR_NEW_CHECK_ICONSTYLE)
                || key.equals(Pref.KEY_STR_NEW_CHECK_STYLELOCKER)) {
            pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_STR_MAKER_WALLPAPER)
                || key.equals(Pref.KEY_STR_THEME_MAKER_WALLPAPER)
                || key.equals(Pref.KEY_STR_THEME_UPLOAD_WALLPAPER)
                || key.equals(Pref.KEY_BOOL_MAKER_WALLAPER_ICON)
                || key.equals(Pref.KEY_BOOL_MAKER_THEME_ICON)
                || key.equals(Pref.KEY_BOOL_MAKER_WALLPAPER_BG)
                || key.equals(Pref.KEY_BOOL_MAKER_WALLPAPER_CATE)
                || key.equals(Pref.KEY_BOOL_MAKER_THEME_CATE)) {
            // All eight keys in this test are written as booleans, including the three whose names
            // contain STR.
            pe.putBoolean(key, (Boolean)value);
        }
        else if( key.equals( KEY_STR_ENCODE_ID ) ) {
            pe.putString( key , (String)value);
        }
        else if( key.equals( KEY_BOOL_USE_FOCUSM_VIP ) ) {
            pe.putBoolean(key, (Boolean)value);
        }
        else if( key.equals( KEY_INT_SHOW_SLOT_POPUP_COUNT ) ) {
            pe.putInt(key, (Integer)value);
        }
        else if( key.equals( KEY_INT_SHOW_INSTALL_POPUP_COUNT ) ) {
            pe.putInt(key, (Integer)value);
        }
        else if( key.equals(Pref.KEY_STR_MENU_MOVE_THEMEBOT_DETAIL)) {
            pe.putString(key, (String)value);
        }
        else if( key.equals(Pref.KEY_STR_VIP_EXCUTE_FA_IDX)) {
            pe.putString(key, (String)value);
        }
        else if( key.equals(Pref.KEY_STR_VIP_EXCUTE_FA_PKG)) {
            pe.putString(key, (String)value);
        }
        else if( key.equals(Pref.KEY_LONG_VIP_EXCUTE_FA_TIME)) {
            pe.putLong(key, (Long)value);
        }
        else if( key.equals(Pref.KEY_STR_VIP_EXCUTE_FA_REQUEST)) {
            pe.putString(key, (String)value);
        }
        else if( key.equals(Pref.KEY_STR_VIP_INSTALL_ADTITLE)) {
            pe.putString(key, (String)value);
        }
        else if( key.equals( Pref.KEY_BOOL_DONT_SHOW_INSTALL_POPUP )) {
            pe.putBoolean(key , (Boolean)value );
        }
        else if(key.equals(Pref.KEY_STR_VIP_INSTALL_URL)) {
            pe.putString(key , (String)value);
        }
        else if(key.equals(Pref.KEY_BOOL_STANDBY_KAKAO_RUN)) {
            pe.putBoolean(key ,(Boolean)value);
        }
        else if(key.equals(Pref.KEY_STR_APPLY_KT30_THEME_PKGNAME)) {
            pe.putString(key,(String)value);
        }
        else if(key.equals(Pref.KEY_BOOL_VIP_INSTALL_NOSDK)) {
            pe.putBoolean(key, (Boolean)value);
        }
        else if(key.equals(Pref.KEY_STR_VIP_NOSDK_PKGNAME)) {
            pe.putString(key ,(String)value);
        }
        else if(key.equals(Pref.KEY_INT_BOX_BANNER_COUNT)) {
            pe.putInt(key, (Integer)value);
        }
        else if(key.equals(Pref.KEY_STR_BOX_BANNER_INFO)) {
            // Stored as JSON like the other Packet keys, though its name says STR.
            pe.putString(key, parserFromClass((Packet)value));
        }
        else if(key.equals(Pref.KEY_INT_BOX_BANNER_CURRENT_POSITION)) {
            pe.putInt(key, (Integer)value);
        }
        else  if(key.equals(Pref.KEY_BOOL_NEW_CLOCK_THEME_ICON)
                || key.equals(Pref.KEY_BOOL_NEW_BATTERY_THEME_ICON)
                || key.equals(Pref.KEY_BOOL_NEW_THEME_MP3_THEME_ICON)){
            pe.putBoolean(key, (Boolean)value);
        } 
        else if(key.equals(Pref.KEY_STR_CLOCK_WIDGET_THEME_FOLDER)) {
            pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_INT_CAULY_AD_DELAY)) {
            pe.putInt(key, (Integer)value);
        }
        else if(key.equals(Pref.KEY_STR_IN_APP_PURCHASE)) {
            pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_BOOL_USE_FOCUSM_FIRST)) {
            pe.putBoolean(key ,(Boolean)value);
        }
        else if(key.equals(Pref.KEY_STR_CUSTOM_THEME_DATE)) {
            pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_INT_AD_INTERSTITAL)) {
            pe.putInt(key, (Integer)value);
        }
        else if(key.equals(Pref.KEY_BOOL_VIP_GUERRILLA)) {
            pe.putBoolean(key, (Boolean)value);
        }
        else if(key.equals(Pref.KEY_STR_VIP_INSTALL_AD_C_KEY)) {
    		pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_STR_VIP_NOSDK_AD_C_KEY)) {
    		pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_STR_USER_AGENT)) {
    		pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_CLS_THEME_BANNER)) {
    		pe.putString(key, parserFromClass((Packet)value));
        }
        else if(key.equals(Pref.KEY_INT_VIP_USER_JOIN_TYPE)) {
        	pe.putInt(key, (Integer)value);
        }
        else if(key.equals(Pref.KEY_INT_VIP_ADD_DAY)) {
    		pe.putInt(key, (Integer)value);
        }
        else if(key.equals(Pref.KEY_STR_BLACK_KONG_POINT)) {
    		pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_STR_IAD_TYPE)) {
            pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_STR_IAD_KEY)) {
            pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_STR_IAD_PKG)) {
            pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_STR_USR_KEY)) {
            pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_INT_NOTICE_BANNER_POS)) {
        	pe.putInt(key, (Integer)value);
        }
        else if(key.equals(Pref.KEY_BOOL_ADD_SHORTCUT)) {
            pe.putBoolean(key, (Boolean)value);
        }
        else if(key.equals(Pref.KEY_LONG_NOTIFICATION_TIME)) {
            pe.putLong(key, (Long)value);
        }
        else if(key.equals(Pref.KEY_CLS_MAGAZNE_ITEM)) {
    		pe.putString(key, parserFromClass((Packet)value));
        }
        else if(key.equals(Pref.KEY_STR_SINGLE_NOTICE_VISIBLE)) {
            // Written with putBoolean, so the value must be a Boolean despite the key name.
            pe.putBoolean(key, (Boolean)value);
        }
        else if(key.equals(Pref.KEY_STR_UPLOAD_THEME_NOTY_TIME)) {
    		pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_STR_RATE_VERSION)) {
    		pe.putString(key, (String)value);
        }
        else if(key.equals(Pref.KEY_INT_RATE_COUNT)) {
    		pe.putInt(key, (Integer)value);
        }
        else if(key.equals(Pref.KEY_BOOL_USER_SELECT_SERVER)) {
    		pe.putBoolean(key, (Boolean)value);
        }
        else if(key.equals(Pref.KEY_BOOL_IS_CHINA_SERVER_CONNECT)) {
    		pe.putBoolean(key, (Boolean)value);
        }
        
        
        // commit writes synchronously and returns whether the write succeeded; the result is
        // ignored, so a failed write goes unnoticed by the caller.
        pe.commit();

    }

    /**
     * A new Gson instance per call serializes the packet by its runtime class; the resulting
     * string is what the Packet branches of save store and what parserToClass later receives.
     */
    public static String parserFromClass( Packet<?> p ) {

        Gson gson = new Gson();
        String postData = gson.toJson(p);

        return postData;
    }

    /**
     * Delegates parsing to Packet.toPacket; load catches any exception it throws and leaves its
     * result null.
     */
    public static Object parserToClass( String str ) throws Exception {
       return Packet.toPacket(str);
    }


    /**
     * Mirrors save: each branch picks the typed getter and the default returned when the key is
     * absent. A key with no branch returns null, so callers that cast to Integer and unbox, such
     * as the list helpers below, depend on the count keys having branches with default 0. The
     * getters throw ClassCastException when the stored entry has a different type from the one
     * read here.
     */
    public static Object load( Context ctx, String key ) {

        Object o = null;
		SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);

        if( key.equals(KEY_INT_LATEST_DIMENSION_HINT_W) || key.equals(KEY_INT_LATEST_DIMENSION_HINT_H) ) {
            o = pref.getInt( key , 0 );
        }
        else if(key.equals(KEY_BOOL_SET_LATEST_DIMENSION_HINT) || key.equals(KEY_BOOL_WALLPAPER_CHANGED_AT_HERE)) {
            o = pref.getBoolean( key , false );
        }
        else if( key.equals(Pref.KEY_INT_SET_START_TAB_UBAR)
                || key.equals(Pref.KEY_INT_SET_START_TAB_WIDGET))
        {
            // Tested before the prefix branch below so that these two keys get a default of 2
            // instead of 0.
            o = pref.getInt( key , 2 );
        }
        else if(key.startsWith("pref_set_start_tab")) {
            o = pref.getInt( key , 0 );
        }
        else if(key.equals(Pref.KEY_INT_SIDE_MENU_SET_KTP)) {
            o = pref.getInt( key , 0 );
        }
        else if(key.equals(Pref.KEY_BOOL_IS_FIRST_APP_RUNNING)) {
        	// A missing entry reads as true, so the first run is detected until false has been
        	// saved.
        	o = pref.getBoolean(key, true);
        }
        else if(key.equals(Pref.KEY_BOOL_USE_GCM)) {
        	o = pref.getBoolean(key, true);
        }
        else if(key.equals(Pref.KEY_STR_GCM_REGIST_KEY)) {
        	o = pref.getString(key, null);
        }
        else if(key.equals(Pref.KEY_STR_LATEST_EXPLORED_DIR)) {
            o = pref.getString(key, "/");
        }
        else if(key.equals(Pref.KEY_STR_TODAY)) {
            // A missing date reads as 19000101, a fixed early string rather than null, so callers
            // can compare without a null check.
            o = pref.getString(key, "19000101");
        }
        else if(key.equals(Pref.KEY_BOOL_SHOW_TUTORIAL)) {
            o = pref.getBoolean(key, true);
        }
        else if(key.equals(KEY_BOOLEAN_SET_VIPZONE))
        {
        	o =  pref.getBoolean(key, false);
        }
        else if(key.equals(KEY_LONG_SET_VIPTIME))
        {
        	o =  pref.getLong(key, 0);
        }
        else if(key.equals(KEY_INT_POPUP_COUNT))
        {
        	o =  pref.getInt(key, 0);
        }
        else if(key.equals(KEY_LONG_POPUP_DATE))
        {
        	o =  pref.getLong(key, 0);
        }
        else if(key.equals(KEY_INT_VIP_EXCUTE_COUNT))
        {
        	o =  pref.getInt(key, 0);
        }
        else if(key.equals(KEY_INT_VIP_DELETE_CHECK_COUNT))
        {
        	o =  pref.getInt(key, 0);
        }
        else if(key.equals(KEY_BOOL_MAIN_BANNER))
        {
        	o =  pref.getBoolean(key, false);
        }
        else if(key.equals(KEY_STR_MAIN_BANNER_IMG))
        {
        	o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_STR_MAIN_BANNER_URL))
        {
        	o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_STR_STAMP_RECENTLY_USE))
        {
        	o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_INT_STAMP_RECENTLY_COUNT))
        {
        	o =  pref.getInt(key, 0);
        }
        else if(key.equals(KEY_BOOL_STAMP_NOTI))
        {
        	o =  pref.getBoolean(key, false);
        }
        else if(key.equals(KEY_BOOL_VIP_REMAINTIME))
        {
        	o =  pref.getBoolean(key, false);
        }
        else if(key.equals(KEY_STR_LOGIN_TYPE))
        {
        	o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_STR_LOGIN_IMG_URL))
        {
        	o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_STR_LOGIN_NICKNAME))
        {
        	o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_STR_LOGIN_INTRODUCE))
        {
        	o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_STR_LOGIN_HOMEPAGE))
        {
        	o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_STR_LOGIN_ACCOUNT))
        {
        	o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_STR_LOGIN_COVER_IMAGE))
        {
        	o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_STR_SESSION))
        {
        	o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_STR_NOTICE))
        {
        	o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_LONG_UPDATE_ACCOUNT))
        {
        	o =  pref.getLong(KEY_LONG_UPDATE_ACCOUNT, 0);
        }
        else if(key.equals(KEY_INT_LOGIN_IDX))
        {
        	o =  pref.getInt(KEY_INT_LOGIN_IDX, 0);
        }
        else if(key.equals(KEY_LONG_PROFILE_UPDATE_TIME))
        {
        	o =  pref.getLong(key, 0);
        }
        else if(key.equals(KEY_STR_LOGIN_PW))
        {
        	o =  pref.getString(key , null);
        }
        else if(key.equals(KEY_STR_APP_VERSION))
        {
        	// A missing version reads as 1.0.
        	o =  pref.getString(key , "1.0");
        }
        else if(key.equals(KEY_STR_SINGLE_NOTICE_URL))
        {
        	o =  pref.getString(key , null);
        }
        else if(key.equals(KEY_STR_SINGLE_NOTICE_TEXT))
        {
        	o =  pref.getString(key , null);
        }
        else if(key.equals(KEY_CLASS_MAIN_BANNER))
        {
        	// A missing entry skips parsing, and a parse failure is swallowed, so callers get null
        	// both for no data and for unreadable data; the other Packet branches below follow the
        	// same pattern.
        	String data =  pref.getString(key , null);
        	if( data != null )
        	{
        		try {
					o = parserToClass(data);
				} catch (Exception e) {
				}
        	}        	
        }
        else if(key.equals(KEY_CLASS_EXIT_BANNER))
        {
        	String data =  pref.getString(key , null);
        	if( data != null )
        	{
        		try {
        			o = parserToClass(data);
        		} catch (Exception e) {
        			
        		}
        	}        	      	
        }
        else if(key.equals(KEY_STR_USER_NOTICE))
        {
            o =  pref.getString(key ,  null);
        }
        else if(key.equals(KEY_STR_KONG_COUNT))
        {
            // Returns the string "0" when unset, keeping callers that parse it away from null.
            o =  pref.getString(key, "0");
        }
        else if(key.equals(KEY_BYTE_EXIT_BANNER_IMG))
        {
            o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_STR_EXIT_BANNER_URL))
        {
            o =  pref.getString(key, null);
        }   
        else if(key.equals(KEY_CLASS_BG_IMAGE_LIST))
        {
            String data =  pref.getString(key , null);
            if( data != null )
            {
                try {
                    o = parserToClass(data);
                } catch (Exception e) {
                    
                }
            }               
        }
        else if(key.equals(KEY_CLASS_DOWNLOAD_BANNER))
        {
            String data =  pref.getString(key , null);
            if( data != null )
            {
                try {
                    o = parserToClass(data);
                } catch (Exception e) {
                    
                }
            }       
        }
        else if(key.equals(KEY_BOOL_VIP_DDAYREMAINTIME))
        {
            o =  pref.getBoolean(key, false);
        }
        else if(key.equals(KEY_LONG_CONTENT_USER_DATE))
        {
            o =  pref.getLong(key, 0);
        }
        else if(key.equals(KEY_LONG_CONTENT_SERVER_DATE))
        {
            o =  pref.getLong(key, 0);
        }
        else if(key.equals(KEY_CLASS_SINGLE_AD))
        {
            String data =  pref.getString(key , null);
            if( data != null )
            {
                try {
                    o = parserToClass(data);
                } catch (Exception e) {
                    
                }
            }                   
        }
        else if(key.equals(KEY_CLASS_CATEGORY_AD))
        {
            String data =  pref.getString(key , null);
            if( data != null )
            {
                try {
                    o = parserToClass(data);
                } catch (Exception e) {
                    
                }
            }                   
        }
        else if(key.equals(KEY_INT_CATEGORY_AD_COUNT))
        {
            // Both category ad values fall back to 10 when unset.
            o =  pref.getInt(key, 10);
        }
        else if(key.equals(KEY_INT_CATEGORY_AD_START_POS))
        {
            o =  pref.getInt(key, 10);
        }
        else if(key.equals(KEY_STR_FALL_EFFECT_THEME_TITLE))
        {
            o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_INT_FALL_EFFECT_VERSION_CODE))
        {
            o =  pref.getInt(key, 1);
        }
        else if(key.equals(KEY_STR_GCM_ID))
        {
            o =  pref.getString(key, null);
        }
        
        else if( key.equals( KEY_CLASS_ATTENDBOOK ) )
        {
            String data = pref.getString(key,null);
            if(data != null) {
                try {
                    o = parserToClass(data);
                } catch (Exception e){

                }
            }
        }
        else if( key.equals( KEY_STR_ATTEND_BOOK_DATE))
        {
            o = pref.getString(key , null);
        }
        else if( key.equals( Pref.KEY_BOOL_SHOW_EXITBANNER_VIP_MEMBER ))
        {
            o = pref.getBoolean(key , false);
        }
        else if( key.equals( Pref.KEY_STR_ATTEND_CHECK_TODAY ) ) {
            o = pref.getString(key , "19000101" );
        }
        else if( key.equals( Pref.KEY_STR_TODAY_SHARED_POPUP) ) {
            o = pref.getString(key , "19000101");
        }
        else if(key.equals(Pref.KEY_BOOL_RECOMMEND_APP_BTN)) {
        	o = pref.getBoolean(key , false);
        }
        else if(key.equals(Pref.KEY_STR_ATTEND_IMAGE_ALL_URL)) {
        	// Defaults to an empty string rather than null.
        	o = pref.getString(key, "");
        }
        else if(key.equals(Pref.KEY_INT_AD_DELAY)) {
        	// The ad delay falls back to 55 when unset.
        	o = pref.getInt(key, 55);
        }
        else if(key.equals(Pref.KET_INT_ATTEND_COUNT)) {
        	o = pref.getInt(key, 0);
        }
        else if(key.equals(Pref.KEY_STR_BOAST_IMG_PATH)){
        	o = pref.getString(key, null);
        }
        else if( key.equals(Pref.KEY_STR_VIP_INSTALL_IDX)) {
            o = pref.getString(key, null);
        }
        else if( key.equals(Pref.KEY_STR_VIP_INSTALL_PKG)) {
            o = pref.getString(key, null);
        }
        else if( key.equals(Pref.KEY_STR_VIP_INSTALL_ADTYPE)) {
            o = pref.getString(key, null);
        }
        else if( key.equals(Pref.KEY_STR_VIP_INSTALL_REQUEST)) {
            o = pref.getString(key, null);
        }
        else if( key.equals(Pref.KEY_STR_AD_IDX)) {
            o = pref.getString(key, null);
        }
        else if( key.equals(Pref.KEY_STR_7DAY)) {
            o =  pref.getLong(key, 0);
        }
        else if( key.equals(Pref.KEY_STR_NEW_CHECK_WALLPAPER)
                || key.equals(Pref.KEY_STR_NEW_CHECK_KAKAO)
                || key.equals(Pref.KEY_STR_NEW_CHECK_DODOLLAUNCHER)
                || key.equals(Pref.KEY_STR_NEW_CHECK_GOLAUNCHER)
                || key.equals(Pref.KEY_STR_NEW_CHECK_ICONSTYLE)
                || key.equals(Pref.KEY_STR_NEW_CHECK_STYLELOCKER)) {
            // Each of the six new-check dates defaults to 19000101, like the other date strings.
            o = pref.getString(key, "19000101");
        }
        else if(key.equals(Pref.KEY_STR_MAKER_WALLPAPER)) {
          // Each of these eight flags reads false when unset; save writes them all from one
          // combined test.
          o = pref.getBoolean(key, false);
        }
        else if(key.equals(Pref.KEY_STR_THEME_MAKER_WALLPAPER)) {
          o = pref.getBoolean(key, false);
        }
        else if(key.equals(Pref.KEY_STR_THEME_UPLOAD_WALLPAPER)) {
          o = pref.getBoolean(key, false);
        }
        else if(key.equals(Pref.KEY_BOOL_MAKER_WALLAPER_ICON)) {
          o = pref.getBoolean(key, false);
        }
        else if(key.equals(Pref.KEY_BOOL_MAKER_THEME_ICON)) {
          o = pref.getBoolean(key, false);
        }
        else if(key.equals(Pref.KEY_BOOL_MAKER_WALLPAPER_BG)) {
          o = pref.getBoolean(key, false);
        }
        else if(key.equals(Pref.KEY_BOOL_MAKER_WALLPAPER_CATE)) {
          o = pref.getBoolean(key, false);
        }
        else if(key.equals(Pref.KEY_BOOL_MAKER_THEME_CATE)) {
          o = pref.getBoolean(key, false);
        }
        else if(key.equals(Pref.KEY_STR_ENCODE_ID)){
            o = pref.getString(key,null);
        }
        else if(key.equals(Pref.KEY_BOOL_USE_FOCUSM_VIP) ) {
            o = pref.getBoolean(key , false);
        }
        else if(key.equals(Pref.KEY_INT_SHOW_SLOT_POPUP_COUNT) ) {
            o = pref.getInt(key , 0);
        }
        else if(key.equals(Pref.KEY_STR_MENU_MOVE_THEMEBOT_DETAIL)) {
            o = pref.getString(key, null);
        }
        else if(key.equals(Pref.KEY_INT_SHOW_INSTALL_POPUP_COUNT) ) {
            o = pref.getInt(key , 0);
        }
        else if( key.equals(Pref.KEY_STR_VIP_EXCUTE_FA_IDX )) {
            o = pref.getString(key , null );
        }
        else if( key.equals(Pref.KEY_STR_VIP_EXCUTE_FA_PKG )) {
            o = pref.getString(key , null );
        }
        else if( key.equals(Pref.KEY_LONG_VIP_EXCUTE_FA_TIME) ) {
            o = pref.getLong(key, 0 );
        }
        else if( key.equals(Pref.KEY_STR_VIP_EXCUTE_FA_REQUEST) ) {
            o = pref.getString(key, null );
        }
        else if( key.equals(Pref.KEY_STR_VIP_INSTALL_ADTITLE)) {
            o = pref.getString(key, null);
        }
        else if( key.equals( Pref.KEY_BOOL_DONT_SHOW_INSTALL_POPUP )) {
            o = pref.getBoolean(key , false );
        }
        else if(key.equals(Pref.KEY_STR_VIP_INSTALL_URL)) {
            o = pref.getString(key , null);
        }
        else  if(key.equals(Pref.KEY_BOOL_STANDBY_KAKAO_RUN)){
            o = pref.getBoolean(key, false);
        }
        else if(key.equals(Pref.KEY_STR_APPLY_KT30_THEME_PKGNAME)){
            o = pref.getString(key, null);
        }
        else if(key.equals(Pref.KEY_BOOL_VIP_INSTALL_NOSDK)) {
            o = pref.getBoolean(key, false);
        }
        else if(key.equals(Pref.KEY_STR_VIP_NOSDK_PKGNAME)) {
            o = pref.getString(key, null);
        }
        else if(key.equals(Pref.KEY_INT_BOX_BANNER_COUNT)) {
            // The box banner count falls back to 3.
            o = pref.getInt(key, 3);
        }
        else if(key.equals(Pref.KEY_STR_BOX_BANNER_INFO)) {
            String data = pref.getString(key, null);
            if(data != null) {
                try {
                    o = parserToClass(data);
                } catch(Exception e) {
                }
            }
        }
        else if(key.equals(Pref.KEY_INT_BOX_BANNER_CURRENT_POSITION)) {
            o = pref.getInt(key, 0);
        }
        else if( key.equals(Pref.KEY_BOOL_NEW_CLOCK_THEME_ICON)
                    ||key.equals(Pref.KEY_BOOL_NEW_BATTERY_THEME_ICON)) {
            // The clock and battery flags read false when unset; the mp3 flag has its own branch
            // further down with the same default.
            o = pref.getBoolean(key,false);
        }
        else if(key.equals(Pref.KEY_STR_CLOCK_WIDGET_THEME_FOLDER)) {
            o = pref.getString(key,null);
        }
        else if(key.equals(Pref.KEY_INT_CAULY_AD_DELAY)) {
            o = pref.getInt(key,0);
        }
        else if(key.equals(Pref.KEY_BOOL_NEW_THEME_MP3_THEME_ICON)){
            o = pref.getBoolean(key,false);
        }
        else if(key.equals(KEY_STR_IN_APP_PURCHASE)) {
            o = pref.getString(key , null );
        }
        else if(key.equals(Pref.KEY_BOOL_USE_FOCUSM_FIRST))
        {
        	o =  pref.getBoolean(key, false);
        }
        else if(key.equals(Pref.KEY_STR_CUSTOM_THEME_DATE)){
            o = pref.getString(key,null);
        }
        else if(key.equals(Pref.KEY_INT_AD_INTERSTITAL)) {
        	o = pref.getInt(key, 0);
        }
        else if(key.equals(Pref.KEY_BOOL_VIP_GUERRILLA)) {
        	o = pref.getBoolean(key, false);
        }
        else if(key.equals(Pref.KEY_STR_VIP_INSTALL_AD_C_KEY)) {
    		o =  pref.getString(key, null);
        }
        else if(key.equals(Pref.KEY_STR_VIP_NOSDK_AD_C_KEY)) {
    		o =  pref.getString(key, null);
        }
        else if(key.equals(Pref.KEY_STR_USER_AGENT)) {
    		o =  pref.getString(key, null);
        }
        else if(key.equals(Pref.KEY_CLS_THEME_BANNER)) {
            String data = pref.getString(key, null);
            if(data != null) {
                try {
                	o = parserToClass(data);
                } catch(Exception e) {
                }
            }
        }
        else if(key.equals(Pref.KEY_INT_VIP_USER_JOIN_TYPE)) {
    		o =  pref.getInt(key, 0);
        }
        else if(key.equals(Pref.KEY_INT_VIP_ADD_DAY)) {
    		o =  pref.getInt(key, 0);
        }
        else if(key.equals(KEY_STR_BLACK_KONG_POINT)) {
            o = pref.getString(key , null );
        }
        else if(key.equals(KEY_STR_IAD_TYPE)) {
            o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_STR_IAD_KEY)) {
            o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_STR_IAD_PKG)) {
            o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_STR_USR_KEY)) {
            o =  pref.getString(key, null);
        }
        else if(key.equals(KEY_INT_NOTICE_BANNER_POS)) {
            o = pref.getInt(key, 0);
        }
        else if(key.equals(KEY_BOOL_ADD_SHORTCUT)) {
            o =  pref.getBoolean(key,false);
        }
        else if(key.equals(KEY_LONG_NOTIFICATION_TIME)) {
            o = pref.getLong(key, 0);
        }
        
        else if(key.equals(Pref.KEY_CLS_MAGAZNE_ITEM)) {
        	 String data = pref.getString(key, null);
             if(data != null) {
                 try {
                 	o = parserToClass(data);
                 } catch(Exception e) {
                 }
             }
        }
        else if(key.equals(KEY_STR_SINGLE_NOTICE_VISIBLE))
        {
            o =  pref.getBoolean(key, false);
        }
        else if( key.equals(Pref.KEY_STR_UPLOAD_THEME_NOTY_TIME )) {
            o = pref.getString(key , null );
        }
        else if( key.equals(Pref.KEY_STR_RATE_VERSION )) {
            o = pref.getString(key , null );
        }
        else if( key.equals(Pref.KEY_INT_RATE_COUNT)) {
        	o = pref.getInt(key, 0);
        }
        else if( key.equals(Pref.KEY_BOOL_USER_SELECT_SERVER)) {
        		o = pref.getBoolean(key,false);
        }
        else if( key.equals(Pref.KEY_BOOL_IS_CHINA_SERVER_CONNECT)) {
			o = pref.getBoolean(key,false);
    }

        // Still null when the key matched no branch, or when a Packet entry was missing or
        // unreadable.
        return o;
    }

    /**
     * Returns the package in the newest execute-ad slot, the one numbered by the current count;
     * for a count of 3 it reads pref_vip_excute_pkg_3. When that slot is empty, as with a count of
     * 0 since slot 0 is never written, it falls back to the single focus-ad package, which may
     * itself be null.
     */
    public static String getExcutePackage(Context ctx) {

    	int exeCount = (Integer)load(ctx, KEY_INT_VIP_EXCUTE_COUNT);
    	String ex_pkg = Pref.KEY_STR_VIP_EXCUTE_PKG + exeCount;

    	SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
    	// Slot keys have no branch in load, which would return null for them, so the file is read
    	// directly.
    	String pkgName = pref.getString(ex_pkg, null);

    	if( pkgName == null )
    	{
    		pkgName = (String)load(ctx, KEY_STR_VIP_EXCUTE_FA_PKG);
    	}

    	return pkgName;
    }

    /**
     * Finds the idx stored beside the first slot whose package equals pkgName, or null when none
     * matches. Absent slots read as an empty string, so a null pkgName never matches.
     * saveExecuteAd treats a null result as not yet listed.
     */
    public static String getAdIdx(Context ctx, String pkgName) {

    	int exeCount = (Integer)load(ctx, KEY_INT_VIP_EXCUTE_COUNT );
    	SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);

    	String idx = null;

    	// The inclusive bound matches deleteAd, deleteAllWaitAd and sortAdList, which also reach
    	// slot exeCount.
    	for( int i = 0 ; i <= exeCount ; i++ )
    	{
    		String ex_pkg = Pref.KEY_STR_VIP_EXCUTE_PKG + i;
    		String pkg = pref.getString(ex_pkg, "");

    		// Exact, case-sensitive comparison; the first match ends the scan.
    		if(pkg.equals(pkgName))
    		{
    			String idx_name = Pref.KEY_STR_VIP_EXCUTE_IDX + i;
    			idx = pref.getString(idx_name, null);
    			break;
    		}
    	}

    	return idx;
    }



    /**
     * Marks the tutorial as shown for one server type by writing true under the prefix plus
     * serverType; a null serverType gives the key pref_str_tutorial_null through string
     * concatenation.
     */
    public static void saveTutorial(Context ctx, String serverType){

    	SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefs = pref.edit();

		String key = KEY_STR_TUTORIAL+serverType;
		prefs.putBoolean( key, true );
		prefs.commit();
    }

    /**
     * Returns false until saveTutorial has run for the same serverType. If reading throws, for
     * example a ClassCastException because a non-boolean is stored under that key, it returns true
     * instead.
     */
    public static boolean loadTutorial(Context ctx, String serverType){

        try {
            SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
            String key = KEY_STR_TUTORIAL+serverType;
            return pref.getBoolean(key, false);
        } catch(Exception e) {}
        return true;
    }

    public static void deleteInstallAd(Context ctx)
    {
    	// Each call passes null through save, whose String branches turn null into a removal;
    	// every call commits on its own, six commits in all.
    	save(ctx, KEY_STR_VIP_INSTALL_IDX, null);
    	save(ctx, KEY_STR_VIP_INSTALL_PKG, null);
    	save(ctx, KEY_STR_VIP_INSTALL_ADTYPE, null);
    	save(ctx, KEY_STR_VIP_INSTALL_REQUEST, null);
    	save(ctx, KEY_STR_VIP_INSTALL_URL, null);
    	save(ctx,KEY_STR_VIP_INSTALL_AD_C_KEY,null);
    }
    
    /**
     * Writes the install-ad record field by field through save, one commit per field; userjoinType
     * is boxed to Integer for the int branch of save.
     */
    public static void saveInstallAd(final Context ctx, final String pkgName, final String idx, final String adType, final String req, final String adTitle, final String adUrl, String ad_c_key, int userjoinType)
    {
    	save(ctx, KEY_STR_VIP_INSTALL_IDX, idx);
    	save(ctx, KEY_STR_VIP_INSTALL_PKG, pkgName);
    	save(ctx, KEY_STR_VIP_INSTALL_ADTYPE, adType);
    	save(ctx, KEY_STR_VIP_INSTALL_REQUEST, req);
    	save(ctx, KEY_STR_VIP_INSTALL_ADTITLE, adTitle);
    	save(ctx, KEY_STR_VIP_INSTALL_URL, adUrl);
    	save(ctx,KEY_STR_VIP_INSTALL_AD_C_KEY, ad_c_key );
    	save(ctx, KEY_INT_VIP_USER_JOIN_TYPE, userjoinType);
    }
    
    public static void saveExecuteAd(Context ctx, String pkgName, String idx )
    {
    	// Returns without writing when pkgName is already listed, so repeated calls do not add a
    	// second slot for the same package.
    	String idxNum = getAdIdx(ctx, pkgName);

    	if(idxNum == null){

    		SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF,Context.MODE_PRIVATE);
    		SharedPreferences.Editor prefs = pref.edit();
    		int exeCount = (Integer)Pref.load(ctx, Pref.KEY_INT_VIP_EXCUTE_COUNT);
    		// The count is incremented before it is used as the slot index, so entries occupy
    		// slots 1..count and slot 0 stays empty. For example, a count of 0 writes slot 1 and
    		// then stores 1.
    		exeCount++;
    		String ex_pkg = Pref.KEY_STR_VIP_EXCUTE_PKG + exeCount;
    		String idx_name = Pref.KEY_STR_VIP_EXCUTE_IDX + exeCount;

    		// These puts wait in this editor; save below commits the new count through its own
    		// editor first, and the commit after it then writes the slot entries.
    		prefs.putString(ex_pkg, pkgName);
    		prefs.putString(idx_name, idx );
    		// Debug log of the package and the slot number it was written to.
    		Log.d("tag", "save"+pkgName+"   "+exeCount);
    		save(ctx, KEY_INT_VIP_EXCUTE_COUNT, exeCount );
    		prefs.commit();
    	}
    }

    /**
     * Removes slots 1..count, where saveExecuteAd stores them, then resets the count to 0. The
     * method commits once per iteration.
     */
    public static void deleteAllWaitAd(Context ctx)
    {
    	int exeCount = (Integer)Pref.load(ctx, Pref.KEY_INT_VIP_EXCUTE_COUNT);

    	SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefs = pref.edit();

    	// Slot 0 is never touched, matching saveExecuteAd, which never writes it. With a count of
    	// 0 the loop body does not run and only the reset below happens.
    	for(int i=1; i<=exeCount; i++)
    	{
    		String ex_pkg = Pref.KEY_STR_VIP_EXCUTE_PKG + i;
    		String idx_name = Pref.KEY_STR_VIP_EXCUTE_IDX + i;

    		prefs.remove(ex_pkg);
    		prefs.remove(idx_name);
    		prefs.commit();
    	}
    	save(ctx, KEY_INT_VIP_EXCUTE_COUNT, 0);
    }

    /**
     * Removes the first slot in 1..count whose package matches, then shifts later slots down;
     * sortAdList then stores count-1. Without a match the count stays.
     */
    public static void deleteAd(Context ctx, String pkgName)
    {
    	int exeCount = (Integer) Pref.load(ctx, Pref.KEY_INT_VIP_EXCUTE_COUNT );

    	int num = -1;
    	SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);

    	// Reaches exeCount, so the newest slot, numbered exeCount by saveExecuteAd, is matched too.
    	for(int i = 1; i<=exeCount; i++)
    	{
    		String ex_pkg = Pref.KEY_STR_VIP_EXCUTE_PKG + i;
    		String pkg = pref.getString(ex_pkg,"");

    		// Exact comparison, as in getAdIdx, so letter case must match.
    		if(pkg.equals(pkgName))
    		{
    			String idx_name = Pref.KEY_STR_VIP_EXCUTE_IDX + i;
    			SharedPreferences.Editor prefs = pref.edit();
    			prefs.remove(ex_pkg);
    			prefs.remove(idx_name);
    			prefs.commit();
    			num = i;
    			break;
    		}
    	}

    	if(num != -1)
    	{
    		// Example: count 3 and a match at slot 2 give sortAdList(ctx, 2, 3), which copies slot
    		// 3 into slot 2 and stores a count of 2; slot 3 keeps its old entries but lies beyond
    		// the count.
    		sortAdList(ctx, num, exeCount);
    	}

    }


    /**
     * Overwrites the single focus-ad record with the package, idx, current time in milliseconds
     * from the Calendar instance, and request, each through save with its own commit.
     */
    public static void saveExcuteFocusMAd( final Context ctx , String pkgName , String idx , String req ) {

        Calendar c = Calendar.getInstance();
        long time = c.getTimeInMillis();

        Pref.save(ctx, KEY_STR_VIP_EXCUTE_FA_PKG, pkgName );
        Pref.save(ctx, KEY_STR_VIP_EXCUTE_FA_IDX, idx );
        Pref.save(ctx, KEY_LONG_VIP_EXCUTE_FA_TIME, c.getTimeInMillis() );
        Pref.save(ctx, KEY_STR_VIP_EXCUTE_FA_REQUEST , req );


    }

    //FA관련 설치 디비 세팅 제거
    public static void deleteExcuteFocusMAd( final Context ctx ) {

        // Removes the package, idx and request together in one commit; the stored time is left in
        // place.
        SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefs = pref.edit();

        prefs.remove(KEY_STR_VIP_EXCUTE_FA_PKG);
        prefs.remove(KEY_STR_VIP_EXCUTE_FA_IDX);
        prefs.remove(KEY_STR_VIP_EXCUTE_FA_REQUEST);

        prefs.commit();

    }
    //deletecheck관련 메서드
    public static String getVipDeleteCheckAdIdx(Context ctx, String pkgName) {

    	// Looks up the idx of a package in the delete-check list, scanning slots 0..count-1 and
    	// comparing case-insensitively; returns null when the count is 0 or nothing matches. For a
    	// count of 2 it checks slots 0 and 1.
    	int deleteCount = (Integer)load(ctx, KEY_INT_VIP_DELETE_CHECK_COUNT );

    	SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);

    	String idx = null;

    	for( int i = 0 ; i < deleteCount; i++ ) {

    		String ex_pkg = Pref.KEY_STR_VIP_DELETE_CHECK_PKG + i;
    		String pkg = pref.getString( ex_pkg , "");

    		if( pkg.equalsIgnoreCase(pkgName)) {
    			String idx_name = Pref.KEY_STR_VIP_DELETE_CHECK_IDX + i;
    			idx = pref.getString( idx_name , null);
    			break;
    		}
    	}

        return idx;
    }

    /**
     * Appends pkgName to the delete-check list unless getVipDeleteCheckAdIdx already finds it. The
     * new slot is numbered by the count before it is incremented, so a count of 0 writes slot 0
     * and stores 1, keeping entries in slots 0..count-1.
     */
    public static void saveVipDeleteCheckAd(Context ctx, String pkgName, String idx ) {

        String idxNum = getVipDeleteCheckAdIdx(ctx, pkgName);

        if(idxNum == null) {

            SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF,Context.MODE_PRIVATE);
            SharedPreferences.Editor prefs = pref.edit();

            int exeCount = (Integer)Pref.load(ctx, Pref.KEY_INT_VIP_DELETE_CHECK_COUNT);
            String ex_pkg = Pref.KEY_STR_VIP_DELETE_CHECK_PKG + exeCount;
    		String idx_name = Pref.KEY_STR_VIP_DELETE_CHECK_IDX + exeCount;

            prefs.putString(ex_pkg, pkgName);
            prefs.putString(idx_name, idx );

            // The count is committed through save before this editor commits the slot entries
            // below.
            Pref.save(ctx, KEY_INT_VIP_DELETE_CHECK_COUNT, exeCount + 1 );
            prefs.commit();
        }

    }

    /**
     * Removes the first slot in 0..count-1 whose package matches and passes its position to
     * sortVipDeleteCheckList, which closes the gap and decrements the count; without a match
     * nothing changes.
     */
    public static void deleteVipDeletecheckAd( Context ctx , String pkgName ) {

    	int exeCount = (Integer)Pref.load(ctx, Pref.KEY_INT_VIP_DELETE_CHECK_COUNT );

    	int num = -1;
    	SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);

    	for(int i = 0; i<exeCount; i++)
    	{
    		String ex_pkg = Pref.KEY_STR_VIP_DELETE_CHECK_PKG + i;
    		String pkg = pref.getString(ex_pkg,"");

    		// Matching here uses equals, which is case-sensitive.
    		if(pkg.equals(pkgName)) {

    			String idx_name = Pref.KEY_STR_VIP_DELETE_CHECK_IDX + i;
    			SharedPreferences.Editor prefs = pref.edit();
    			prefs.remove(ex_pkg);
    			prefs.remove(idx_name);
    			prefs.commit();
    			num = i;
    			break;
    		}
    	}

    	if(num != -1)
    	{
    		sortVipDeleteCheckList(ctx, num, exeCount);
    	}

    }

    /**
     * Shifts delete-check slots number+1..endCount-1 down by one, then stores endCount-1 as the
     * count. Example: endCount 3 and number 0 copy slot 1 into slot 0 and slot 2 into slot 1, then
     * store 2; slot 2 keeps its old values beyond the new count. Missing successor entries are
     * copied as empty strings.
     */
    public static void sortVipDeleteCheckList(Context ctx, int number, int endCount) {

    	SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefs = pref.edit();

    	// Stops before endCount-1 because the last valid slot, endCount-1, has no successor to
    	// copy.
    	for(int i= number; i<endCount-1; i++)
    	{
    		int nextNum = i+1;

    		String ex_pkg = Pref.KEY_STR_VIP_DELETE_CHECK_PKG + i;
    		String idx_name = Pref.KEY_STR_VIP_DELETE_CHECK_IDX + i;

    		String next_ex_pkg = Pref.KEY_STR_VIP_DELETE_CHECK_PKG + nextNum;
    		String next_idx_name = Pref.KEY_STR_VIP_DELETE_CHECK_IDX + nextNum;

    		String nextPkg = pref.getString(next_ex_pkg, "");
    		String nextIdx = pref.getString(next_idx_name, "");

    		prefs.putString(ex_pkg, nextPkg);
    		prefs.putString(idx_name, nextIdx);

    		prefs.commit();

    	}
    	// A match makes endCount at least 1 in the normal path; the guard keeps a zero count from
    	// being stored as -1.
    	if(endCount > 0){
    		save(ctx, KEY_INT_VIP_DELETE_CHECK_COUNT, endCount-1 );
    	}
    }

    /**
     * Same shift-down as sortVipDeleteCheckList, but for the execute-ad slots, which run
     * 1..endCount: slots number+1..endCount move down by one.
     */
    public static void sortAdList(Context ctx, int number, int endCount)
    {
    	SharedPreferences pref = ctx.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefs = pref.edit();

    	// Runs i from number to endCount-1, copying slot i+1 into slot i, so slot endCount is read
    	// last and keeps its old values past the new count.
    	for(int i= number; i<endCount; i++)
    	{
    		int nextNum = i+1;

    		String ex_pkg = Pref.KEY_STR_VIP_EXCUTE_PKG + i;
    		String idx_name = Pref.KEY_STR_VIP_EXCUTE_IDX + i;

    		String next_ex_pkg = Pref.KEY_STR_VIP_EXCUTE_PKG + nextNum;
    		String next_idx_name = Pref.KEY_STR_VIP_EXCUTE_IDX + nextNum;

    		String nextPkg = pref.getString(next_ex_pkg, "");
    		String nextIdx = pref.getString(next_idx_name, "");

    		prefs.putString(ex_pkg, nextPkg);
    		prefs.putString(idx_name, nextIdx);
    		prefs.commit();

    	}
    	// The guard keeps a zero count from being stored as -1.
    	if(endCount > 0){
    		save(ctx, KEY_INT_VIP_EXCUTE_COUNT, endCount-1 );
    	}
    }

    /**
     * Returns the stored theme banners whose serverType equals the given one, as a new array; null
     * when no banner packet is stored or it could not be parsed, and an empty array when none
     * match. Items with a null serverType are always left out. As a synchronized static method it
     * locks on the Pref class.
     */
    public synchronized static ThemeBannerItem[] getThemeBanner ( Context ctx , String serverType )
    {
    	ArrayList<ThemeBannerItem> themeBannerItem = new ArrayList<ThemeBannerItem>();

    	Object obj = Pref.load(ctx, Pref.KEY_CLS_THEME_BANNER);

    	ThemeBannerItem[] items = null;

    	if( obj != null )
    	{
    		Packet<?> result = (Packet<?>)obj;
    		// Assumes the packet's data is a ThemeBannerItem array; any other type fails this cast
    		// with ClassCastException.
    		items = (ThemeBannerItem[])result.getData();

        	for( ThemeBannerItem item : items)
        	{
        		if ( item.serverType != null ) {
        			// serverType must be non-null here, because equals is called on it for every
        			// item that has a serverType.
        			if ( serverType.equals(item.serverType))
        			{
        				themeBannerItem.add(item);
        			}       				
        		} 
        		
        		
        	}
        	
        	// Example: items with serverTypes a, null and b filtered by a give a one-element array
        	// holding the first item.
        	items = themeBannerItem.toArray(new ThemeBannerItem[themeBannerItem.size()]);
    			
    	} 

    	return items;
    }
}
