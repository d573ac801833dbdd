/*
 * Holds shared constants for the app download and launch screens: package and process names,
 * string keys, and integer codes for resource, APK, warning, ad, dialog and notification kinds,
 * grouped in nested classes. Two helpers turn raw strings into decisions: getApkType maps a type
 * word to an ApkType code, and isDiffUpdate tells a patch download URL from a full one by its
 * suffix. isResTypeValid checks an int against the ResType codes. No state is kept; every field is
 * a static final constant and every method is a pure static function.
 */
package com.qihoo360.newssdk.apull.page.app.utils;

import android.text.TextUtils;

public class Consts {

    public final static String SUPPORT_DIFF_UPDATE = "support_diff_update";
    /**
     * Package names are matched as exact, case-sensitive strings, so a value here must equal the
     * installed package name character for character.
     */
    public static final String PACKAGE_NAME_MOBILESAFE = "com.qihoo360.mobilesafe";
    public static final String PACKAGE_NAME_MOBILESAFE_JIKE = "com.qihoo.antivirus";
    public static final String PACKAGE_NAME_CLEANDROID = "com.qihoo.cleandroid_cn";
    public static final String PACKAGE_NAME_BROWSER = "com.qihoo.browser";
    public static final String PACKAGE_NAME_360_SJ_WEISHI_LITE = "com.qihoo360.mobilesafe_lite";
    public static final String IMAGE_PROCESS = "com.qihoo.image";
    /**
     * Values with a colon follow Android's package:suffix form for a private process of
     * PRODUCT_PACKAGE_NAME, so they only match when the full name, prefix included, is compared.
     */
    public static final String COCOS_PLAY_PROCESS_NAME = "com.qihoo.appstore:play_process";
    public static final String PRODUCT_PACKAGE_NAME = "com.qihoo.appstore";

    public final static String PRODUCT_SAVE_MYSELF_PROCESS = "com.qihoo.appstore:critical";
    public final static String UNINSTALL_RETAIN_PROCESS_NAME = "com.qihoo.appstore:uninstall";
    public final static String EMERGENCY_PROCESS_NAME = "com.qihoo.appstore:selfupdate";
    public final static String PRODUCT_DAEMON_PROCESS = "com.qihoo.daemon";
    public final static String PRODUCT_DOWNLOAD_PROCESS = "com.qihoo.appstore:download";
    public final static String PRODUCT_WEBVIEW_PROCESS = "com.qihoo.webview";

    /**
     * Keys are looked up by exact value, so the writer and the reader of an entry must both use
     * the same constant.
     */
    public static final String EXTRA_MSG_APP_LIST_POS = "extra_msg_app_list_pos";
    public static final String EXTRA_APP_INFO = "com.qihoo.appstore.App";

    public static final String START_ACTIVITY_INDEX = "start_activity_index";
    public static final String START_ACTIVITY_WEB_TYPE = "webview_activity_type";
    public static final String START_ACTIVITY_FROM_OUTSIDE_FROM = "from_out_side";

    public static final String START_ACTIVITY_SOURCE_STYPE_TYPE = "from_out_side_start_type";
    public static final String START_ACTIVITY_JSON_EXTRA = "start_activity_json_extra";

    public static final String KEY_START_APP_INFO_DATA = "key_start_app_info_data";
    public static final String KEY_START_APP_INFO_PNAME = "key_start_app_info_pname";
    public static final String KEY_START_APP_INFO_DJDATA = "key_start_app_info_djdata";
    public static final String KEY_START_APP_INFO_DJDATA_STR = "key_start_app_info_djdata_str";
    public static final String KEY_START_APP_INFO_SHOW_CONTENT = "key_start_app_info_show_content";
    /**
     * Unlike its neighbours this value is upper case; a lookup using a lower-case literal would
     * not find it.
     */
    public static final String KEY_START_APP_INFO_PREPAGE = "KEY_START_APP_INFO_PREPAGE";
    public static final String KEY_START_APP_INFO_SEARCH_QUERY = "key_start_search_query";
    public static final String KEY_START_APP_INFO_EXTRA_STAT = "key_start_app_info_extra_stat";
    public static final String KEY_START_APP_INFO_NEED_LOAD_OTHER_RECOMMEND = "key_start_app_need_load_other_recommend";
    public static final String KEY_START_HONGBAO_INFO = "key_start_hongbao_info";

    public static final String AUTO_DOWNLOAD_KEY = "auto_download";
    public static final String AUTO_INSTALL_KEY = "auto_install";
    public static final String APK_SIGNATURE_MD5_DEFALUT_VALUE = "sign_md5_default_value";


    /**
     * Maps a type word to an ApkType code; a null argument throws NullPointerException because
     * compareTo is called on it.
     */
    public static int getApkType(String apkType) {
        // compareTo returning 0 means an exact, case-sensitive match, so "Game" does not match
        // here and ends up as APKTYPE_SOFT.
        if (apkType.compareTo("game") == 0)
            return ApkType.APKTYPE_GAME;
        if (apkType.compareTo("soft") == 0)
            return ApkType.APKTYPE_SOFT;
        // Both "book" and "ebook" give APKTYPE_BOOK.
        if (apkType.compareTo("book") == 0 || apkType.compareTo("ebook") == 0)
            return ApkType.APKTYPE_BOOK;
        if (apkType.compareTo("onebox") == 0)
            return ApkType.APKTYPE_ONEBOX;

        // Any other word, including the empty string, falls back to APKTYPE_SOFT; APKTYPE_PLUGIN
        // is never returned by this method.
        return ApkType.APKTYPE_SOFT;
    }

    /**
     * Decides from the URL suffix alone; null and empty give false through TextUtils.isEmpty
     * before any string call.
     */
    public static boolean isDiffUpdate(String apkDownUrl) {
        if (TextUtils.isEmpty(apkDownUrl)) {
            return false;
        } else if (apkDownUrl.endsWith("patch") || apkDownUrl.endsWith("patch2")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The nested classes are inner classes, but their fields are compile-time constants, so they
     * are read as Consts.ResType.RESTYPE_APK with no instance; callers inline the values, so
     * changing one needs the callers recompiled.
     */
    public class ResType {
        public static final int RESTYPE_APK = 0x01;
        public static final int RESTYPE_RING = 0x02;
        public static final int RESTYPE_WALLPAPER = 0x03;
        public static final int RESTYPE_BOOK = 0x04;
        public static final int RESTYPE_VIDEO = 0x05;
        public static final int RESTYPE_MUSIC = 0x06;
        /**
         * Declared before RESTYPE_URL although its value is larger; no constant here has the value
         * 7.
         */
        public static final int RESTYPE_SKIN = 0x09;
        public static final int RESTYPE_URL = 0x08;
        public static final int RESTYPE_SO = 0x0A;
        public static final int RESTYPE_FILE = 0x0B;
        /**
         * 0x64 is 100, well apart from the small codes above.
         */
        public static final int RESTYPE_OTHER = 0x64;
    }

    public class ApkType {
        public static final int APKTYPE_SOFT = 0x01;
        public static final int APKTYPE_GAME = 0x02;
        public static final int APKTYPE_BOOK = 0x03;
        public static final int APKTYPE_ONEBOX = 0x04;
        public static final int APKTYPE_PLUGIN = 0x05;
    }

    /**
     * The three non-zero WARNTYPE values 1, 2 and 4 are distinct bits, so OR-ing them never loses
     * one.
     */
    public class ApkWarnType {
        public static final int WARNTYPE_NONE = 0x00;
        public static final int WARNTYPE_COMPATIBILITY = 0x01;
        public static final int WARNTYPE_AD = 0x02;
        public static final int WARNTYPE_DEFRAUD = 0x04;
        /**
         * WARN_CUSTOM and WARN_COMMON reuse 0 and 1, the same values as WARNTYPE_NONE and
         * WARNTYPE_COMPATIBILITY, so the two groups cannot be told apart by value and must be kept
         * in separate fields.
         */
        public static final int WARN_CUSTOM = 0x00;
        public static final int WARN_COMMON = 0x01;
    }

    public class APKAdLevel {
        public static final int ADLEVEL_NONE = 0;
        public static final int ADLEVEL_LIGHT = 1;
        public static final int ADLEVEL_WEIGHT = 2;
    }

    public class DataNetDlgType {
        public static final int DLGTYPE_NORMAL = 0;
        public static final int DLGTYPE_UPDATEALL = 1;
        public static final int DLGTYPE_ONEKEYINSTALL = 2;
    }

    public class Download {
        public static final String DOWNLOAD_KEY_ID = "download_key_id";

    }

    public class FormatStr {
        /**
         * The first format takes an int through %d and the second a string through %s; passing the
         * other kind to String.format throws IllegalFormatConversionException.
         */
        public static final String TEN_THOUSAND_FORMAT = "%1$d万";
        public static final String TEN_ONE_HUNDRED_MILLION_FORMAT = "%1$s亿";
    }

    /**
     * Plain int codes 1 to 3; the lower-case names are still constants.
     */
    public class ApkUpdateCacheOption {
        public static final int net = 1;
        public static final int shortTimeCache = 2;
        public static final int longTimeCache = 3;
    }

    /**
     * These codes do not line up with ResType for the same names: book is 5 here but RESTYPE_BOOK
     * is 4, and video and music are shifted the same way, so the two sets must not be mixed.
     */
    public class Urls {
        public static final int restype_apk = 0x01;
        public static final int ResType_Ring = 0x02;
        public static final int ResType_WallPaper = 0x03;
        public static final int ResType_Theme = 0x04;
        public static final int ResType_Book = 0x05;
        public static final int ResType_Video = 0x06;
        public static final int ResType_Music = 0x07;
        public static final int ResType_Other = 0x64;
    }

    public class NetWorkConsts {
        /**
         * A fixed user-agent string; it is not built from the running device.
         */
        public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; Android 4.1.1; Nexus S 4G Build/JRO03C) AppleWebKit/537.9 (KHTML, like Gecko) Chrome/23.0.1260.0 Mobile Safari/537.9";
    }

    public class PCDownType {
        public static final String  DOWNLOAD_CATEGORY_CODE_GROUP_ITEM = "group_item";
        public static final String  DOWNLOAD_CATEGORY_CODE_GROUP_ITEM_EBOOK = "group_item_ebook";
        public static final String  DOWNLOAD_CATEGORY_CODE_GROUP_ITEM_RING = "group_item_ring";
        public static final String  DOWNLOAD_CATEGORY_CODE_GROUP_ITEM_VIDEO = "group_item_video";
        public static final String  DOWNLOAD_CATEGORY_CODE_GROUP_ITEM_WALLPAPER = "group_item_wallpaper";
        /**
         * Values mix upper and lower case ("Photo", "other"), so matches must use the exact casing
         * shown.
         */
        public static final String 	DOWNLOAD_CATEGORY_CODE_PHOTO = "Photo";
        public static final String 	DOWNLOAD_CATEGORY_CODE_WALLPAPER = "Wallpaper";
        public static final String 	DOWNLOAD_CATEGORY_CODE_RING = "Ring";
        public static final String 	DOWNLOAD_CATEGORY_CODE_BOOK = "Book";
        public static final String 	DOWNLOAD_CATEGORY_CODE_CPBOOK = "cpbook";
        public static final String 	DOWNLOAD_CATEGORY_CODE_VIDEO = "Video";
        public static final String 	DOWNLOAD_CATEGORY_CODE_APK = "Apk";
        public static final String 	DOWNLOAD_CATEGORY_CODE_APK_GAME = "Apk_Game";
        public static final String 	DOWNLOAD_CATEGORY_CODE_APK_SOFT = "Apk_Soft";
        public static final String 	DOWNLOAD_CATEGORY_CODE_OTHER = "other";
        public static final String 	DOWNLOAD_CATEGORY_CODE_MSGTXT = "msgtxt";
        public static final String 	DOWNLOAD_CATEGORY_CODE_VIDEOURL = "videourl";
        public static final String 	DOWNLOAD_CATEGORY_CODE_TXTURL = "txturl";
        public static final String 	DOWNLOAD_CATEGORY_CODE_QVODURL = "qvodurl";
        public static final String 	DOWNLOAD_CATEGORY_CODE_LIGHTAPPURL = "lightappurl";
        public static final String 	DOWNLOAD_CATEGORY_CODE_360VIDEOURL = "qhvideo";
        public static final String 	DOWNLOAD_CATEGORY_CODE_UNKNOWN = "Unknown";
    }

    public class _3PK {
        /**
         * A query pair with no leading "?" or "&", so whoever appends it supplies the separator.
         */
        public static final String _3pkUrlParam = "s_3pk=1";
        public static final String _3pkSuffic = ".3pk";
        public static final String _3pkDataSuffic = ".apkdata";
    }

    public class Book {
        public static final String BOOK_ID_SUFFIC = "_book_suffic";
    }

    public class Plguin {
        public static final String PLUGIN_ID_SUFFIC = "_plugin_suffic";
    }

    public class Channel {
        /**
         * Channel IDs are kept as strings, so they are compared with equals, not numerically.
         */
        public static final String CHANEL_ID_FROM_360WIFI_RECOMMEND_GAME = "100158";
        public static final String CHANEL_ID_SHENG_HUO_ZHU_SHOU = "100507";
        public static final String CHANEL_ID_PC_WX_CLEAR = "100888";
        public static final String MINI_DEFAULT_CHANEL_ID = "410101";
    }


    public class DownloadFrom {
        public static final String SOURCE_PC_DOWNLOAD_TASK = "source_pc_download_task";
        public static final String DOWNLOAD_FROM_OUT = "download_from_out";
        public static final String QIKU_LAUNCHER = "360os_qiku_launcher";
        public static final String SOURCE_PLUGIN_TASK = "source_plugin_task";
        public static final String SOURCE_PCTASK = "source_pctask";
    }

    /**
     * Codes run 10000 to 10025 with no repeats; Android treats a notification posted with an
     * existing id as a replacement of that one, so a new entry needs an unused number.
     */
    public class NotificationID {
        public static final int PUSH_NOTIFICATION_ID = 10000;
        public static final int PUSH_NOTIFICATION_RECOMMEND_ID = 10001;
        public static final int PUSH_NOTIFICATION_PRAISE_ID = 10002;
        public static final int PUSH_NOTIFICATION_FANS_ID = 10003;
        public static final int NOTIFICATION_SELF_UPDATE_SILENT_INSTALLATION_FAILURE = 10004;
        public static final int START_FROM_CLEAN_NOTIFICATION = 10005;
        public static final int START_FROM_UN_ZIPERR_ERR = 10006;
        public static final int CLEAR_NOTIFICATION_ID = 10007;
        public static final int DOWNLOAD_NOTIFICATION_ID = 10008;
        public static final int RESERVATION_DOWNLOAD_NOTIFICATION_ID = 10009;
        public static final int SILENTINSTALL_SUCCESS_NOTIFICATION_ID = 10010;
        public static final int MESSAGING_NOTIFICATION_ID = 10011;
        public static final int STABLE_NOTIFICATION_ID = 10012;
        public static final int SIGN_UP_NOTIFICATION_ID = 10013;
        public static final int START_FROM_PC_NOTIFICATION_NOTIGY_ID = 10014;
        public static final int APP_HAS_UPDATE_NOTIFY_ID = 10015;
        public static final int UNINSTALL_RECENT_NO_USE_NOTIFICATION_ID = 10016;
        public static final int ZHAOYAOJING_NOTIFICATION_ID = 10017;
        public static final int BATTERY_NOTIFICATION_ID = 10018;
        public static final int APP_HAS_UPDATE_NOTIFY_ID_TYPE11 = 10019;
        public static final int REMOTE_ASSISTANCE_NOTIFICATION_ID = 10020;
        public static final int QIHOO_NEWS_NOTIFICATION_ID = 10021;
        public static final int SINGLE_APP_UPDATE_NOTIFICATION_ID = 10022;
        public static final int NOTIFICATION_BACKUP_PHOTO_ID = 10023;
        public static final int FIXED_START_FOREGROUND_SERVICE_NOTIFICATION_ID = 10024;
        public static final int PLUGIN_STREAM_APP = 10025;
    }

    /**
     * Returns true for 1 through 9 and for 100 only; for example 8 (RESTYPE_URL) gives true, while
     * 10 (RESTYPE_SO), 11 (RESTYPE_FILE), 0 and negative values give false.
     */
    public static boolean isResTypeValid(int resType) {
        if (resType >= ResType.RESTYPE_APK && resType <= ResType.RESTYPE_SKIN) {
            return true;
        } else if (resType == ResType.RESTYPE_OTHER) {
            return true;
        } else {
            return false;
        }
    }
}
