/*
 * Static holder for the news SDK's configuration. init copies the host's Bundle into static
 * fields, derives device identifiers and screen size, then starts the SDK modules one after
 * another. Other code reads everything through the static getters. Hosts register callbacks
 * through the setters, and the login, share and favourite checks need both the Bundle switch and a
 * registered callback. All of this is process-wide state; only init is synchronized, and a repeat
 * call with the same application context changes nothing.
 */
package com.qihoo360.newssdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.export.AppDownloadInterface;
import com.qihoo360.newssdk.apull.export.CommentUtilInterface;
import com.qihoo360.newssdk.apull.export.RemoveSyncInterface;
import com.qihoo360.newssdk.apull.control.defaultad.LocalAdManager;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.InViewNewsManager;
import com.qihoo360.newssdk.control.SqidManager;
import com.qihoo360.newssdk.control.action.ActionBuilder;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.channel.VideoChannelManager;
import com.qihoo360.newssdk.control.display.BackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.local.LocationManager;
import com.qihoo360.newssdk.control.sync.LoginStatusManager;
import com.qihoo360.newssdk.control.sync.ShareStatusManager;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.BackgroundChangeMonitor;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.export.HulkProductInterface;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.export.ReturnHomeInterface;
import com.qihoo360.newssdk.export.ShareInterface;
import com.qihoo360.newssdk.export.StartActivityInterface;
import com.qihoo360.newssdk.export.ThemeChangeMonitor;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.protocol.model.local.CityModel;
import com.qihoo360.newssdk.protocol.model.local.Location;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.NetUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 新闻 SDK 入口：宿主调用 init(Context, Bundle) 传入配置，SDK 内部各模块通过本类的静态方法读取配置、
 * 设备信息和宿主设置的回调接口。
 */
public class NewsSDK {

    /**
     * Log tag for the debug line printed at the end of configuration reading.
     */
    private static final String TAG = "NewsSDK";

    /** init 的 Bundle 中可用的配置键 */
    public static final String KEY_IS_DEBUG = "KEY_IS_DEBUG";
    public static final String KEY_PRODUCT = "KEY_PRODUCT";
    public static final String KEY_MARKET = "KEY_MARKET";
    /**
     * When absent, the version falls back to the host package's versionName.
     */
    public static final String KEY_VERSION = "KEY_VERSION";
    public static final String KEY_APPKEY = "KEY_APPKEY";
    /**
     * When absent, combo falls back to the product value.
     */
    public static final String KEY_COMBO = "KEY_COMBO";
    /**
     * When absent, mid is derived from the Android ID in readDeviceInfo.
     */
    public static final String KEY_MID = "KEY_MID";
    /**
     * When absent, mid2 is derived from mid plus the package name.
     */
    public static final String KEY_MID2 = "KEY_MID2";
    public static final String KEY_OPEN_SDK_MODE = "KEY_OPEN_SDK_MODE";
    public static final String KEY_DEMO_MODE = "KEY_DEMO_MODE";
    public static final String KEY_DISABLE_CLOUD_POLICY = "KEY_DISABLE_CLOUD_POLICY";
    public static final String KEY_MIX_AD_POLICY_TEST_ENV = "KEY_MIX_AD_POLICY_TEST_ENV";
    /**
     * Read as an int, 0 when absent.
     */
    public static final String KEY_NETWORK_TRAFFIC = "KEY_NETWORK_TRAFFIC";
    public static final String KEY_TT_PARTNER = "KEY_TT_PARTNER";
    public static final String KEY_TT_SECRET_KEY = "KEY_TT_SECRET_KEY";
    /**
     * The three kuaisp keys fall back to the current values of the public kuaisp fields.
     */
    public static final String KEY_KUAISP_GUIDE_ENABLE = "KEY_KUAISP_GUIDE_ENABLE";
    public static final String KEY_KUAISP_DOWN_URL = "KEY_KUAISP_DOWN_URL";
    public static final String KEY_KUAISP_MAX_TIME = "KEY_KUAISP_MAX_TIME";

    /** 功能开关 */
    public static final String KEY_SUPPORT_LOGIN = "KEY_SUPPORT_LOGIN";
    /**
     * The share switches only take effect once a ShareInterface is registered; see
     * isSupportShareV1 and isSupportShareV2.
     */
    public static final String KEY_SUPPORT_SHARE_V1 = "KEY_SUPPORT_SHARE_V1";
    public static final String KEY_SUPPORT_SHARE_V2 = "KEY_SUPPORT_SHARE_V2";
    public static final String KEY_SUPPORT_FAVOURITE = "KEY_SUPPORT_FAVOURITE";
    /**
     * The only switch that defaults to on.
     */
    public static final String KEY_SUPPORT_NATIVE_WEB = "KEY_SUPPORT_NATIVE_WEB";
    public static final String KEY_SUPPORT_DETAIL_V1 = "KEY_SUPPORT_DETAIL_V1";
    public static final String KEY_SUPPORT_DETAIL_V2 = "KEY_SUPPORT_DETAIL_V2";
    public static final String KEY_SUPPORT_FOCUS = "KEY_SUPPORT_FOCUS";
    public static final String KEY_SUPPORT_AUTO_ORIENTATION = "KEY_SUPPORT_AUTO_ORIENTATION";
    public static final String KEY_SUPPORT_SEARCH_KEY = "KEY_SUPPORT_SEARCH_KEY";
    public static final String KEY_SUPPORT_MIX_AD_POLICY = "KEY_SUPPORT_MIX_AD_POLICY";

    /** 内页场景 */
    public static final String KEY_NEWS_INFO_PAGE_SCENE = "KEY_NEWS_INFO_PAGE_SCENE";
    /**
     * Defaults for the scene keys are 1001 (news), 1002 (video) and 1003 (app info).
     */
    public static final String KEY_VIDEO_INFO_PAGE_SCENE = "KEY_VIDEO_INFO_PAGE_SCENE";
    public static final String KEY_APP_INFO_PAGE_SCENE = "KEY_APP_INFO_PAGE_SCENE";

    /** 频道列表为空时的默认频道 */
    /** 视频频道列表尚未取到时的默认频道，格式同保存的频道列表 */
    public static final String DEFAULT_TAB_TEXT = "{\"channel_list\":[{\"id\":1,\"name\":\"推荐\",\"status\":\"1\",\"seq\":\"0\"}]}";

    /** 内页子场景，场景号由宿主通过 Bundle 指定 */
    private static final int SUBSCENE_NEWS = 1;
    /**
     * Subscene numbers are shared across pages: 1 serves news, video and app info pages, and 2
     * serves ads on both news and video pages.
     */
    private static final int SUBSCENE_AD = 2;
    private static final int SUBSCENE_TOP_AD = 3;
    private static final int SUBSCENE_PATCH_AD = 4;
    private static final int SUBSCENE_RECOMMEND = 6;

    /**
     * Public and mutable. init passes the current values as defaults, so values assigned before
     * init survive unless the Bundle carries the matching key.
     */
    public static boolean kuaispGuideEnable = false;
    public static String kuaispDownUrl = "";
    public static int kuaispMaxTime = 3;

    /**
     * Application context when one is available. It also tells init whether it has already run for
     * this application.
     */
    private static Context sContext;
    private static boolean sDebug;
    private static String sProduct = "";
    private static String sMarket = "";
    private static String sVersion = "";
    private static String sAppKey = "";
    private static String sCombo = "";
    private static String sMid = "";
    private static String sMid2 = "";
    /**
     * Holds the MD5 of the Android ID; empty when the Android ID can't be read.
     */
    private static String sImei = "";
    /**
     * Stays empty when the telephony service is missing or reading the subscriber id fails.
     */
    private static String sImsi = "";
    /**
     * Filled through setSqid, which stores an empty string instead of null.
     */
    private static String sSqid = "";
    private static String sTtPartner = "";
    private static String sTtSecretKey = "";
    private static boolean sOpenSdkMode;
    private static boolean sDemoMode;
    private static boolean sDisableCloudPolicy;
    private static boolean sMixAdPolicyTestEnv;
    private static int sNetworkTraffic;
    /**
     * Width is the shorter screen side and height the longer one, whatever the orientation at
     * init.
     */
    private static int sScreenWidth;
    private static int sScreenHeight;

    private static boolean sSupportLogin;
    private static boolean sSupportShareV1;
    private static boolean sSupportShareV2;
    private static boolean sSupportFavourite;
    /**
     * Starts true to match the Bundle default used in init.
     */
    private static boolean sSupportNativeWeb = true;
    private static boolean sSupportDetailV1;
    private static boolean sSupportDetailV2;
    private static boolean sSupportFocus;
    private static boolean sSupportAutoOrientation;
    private static boolean sSupportSearchKey;
    private static boolean sSupportMixAdPolicy;

    /**
     * Defaults for the scene numbers. init keeps the current value when the Bundle has no key, so
     * a later init with another context inherits earlier overrides.
     */
    private static int sNewsInfoPageScene = 1001;
    private static int sVideoInfoPageScene = 1002;
    private static int sAppInfoPageScene = 1003;

    private static StartActivityInterface sStartActivityInterface;
    private static LoginInterface sLoginInterface;
    private static ShareInterface sShareInterface;
    private static FavouriteInterface sFavouriteInterface;
    private static ThemeChangeMonitor sThemeChangeMonitor;
    private static BackgroundChangeMonitor sBackgroundChangeMonitor;
    private static HulkProductInterface sHulkProductInterface;
    private static AppDownloadInterface sDownloadInterface;
    private static ReturnHomeInterface sReturnHomeInterface;
    private static RemoveSyncInterface sRemoveSyncInterface;
    private static CommentUtilInterface sCommentUtilInterface;
    /**
     * getPluginInfos returns this same map, so entries any caller puts in are seen by every other
     * caller.
     */
    private static final Map<String, Integer> sPluginInfos = new HashMap<String, Integer>();

    /**
     * volatile so a city or location set on one thread is seen by readers on other threads without
     * locking.
     */
    private static volatile CityModel sCityModel;
    private static volatile Location sLocation;

    /**
     * 初始化：读取 Bundle 中的配置和设备信息，再启动依赖这些配置的模块：图片加载、保存的主题与背景、
     * 站内推送广播、sqid、定位与城市、视频频道、云策略和本地兜底广告。
     */
    public static synchronized void init(Context context, Bundle bundle) {
        Context lastContext = sContext;
        // Falls back to the given context when getApplicationContext returns null. In that case
        // two calls with different contexts no longer compare equal, and init runs again.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Example: init from two activities of one app yields the same application context, so the
        // second call stops here. A call with a different application context re-reads everything
        // and starts every module again.
        if (lastContext == sContext) {
            // 同一应用再次调用（如游戏与 WHKPHelper 各调一次）沿用第一次调用的配置，各模块和广播接收器不再重复初始化
            return;
        }
        // A null Bundle is treated as empty, so every setting takes its default.
        Bundle b = bundle != null ? bundle : new Bundle();
        sDebug = b.getBoolean(KEY_IS_DEBUG, false);
        sProduct = b.getString(KEY_PRODUCT, "");
        sMarket = b.getString(KEY_MARKET, "");
        // The fallback argument is evaluated first, so the package manager is queried even when
        // the Bundle supplies a version.
        sVersion = b.getString(KEY_VERSION, readAppVersion(sContext));
        sAppKey = b.getString(KEY_APPKEY, "");
        // Depends on sProduct from the line above; reading combo earlier would fall back to a
        // stale product.
        sCombo = b.getString(KEY_COMBO, sProduct);
        sOpenSdkMode = b.getBoolean(KEY_OPEN_SDK_MODE, false);
        sDemoMode = b.getBoolean(KEY_DEMO_MODE, false);
        sDisableCloudPolicy = b.getBoolean(KEY_DISABLE_CLOUD_POLICY, false);
        sMixAdPolicyTestEnv = b.getBoolean(KEY_MIX_AD_POLICY_TEST_ENV, false);
        sNetworkTraffic = b.getInt(KEY_NETWORK_TRAFFIC, 0);
        sTtPartner = b.getString(KEY_TT_PARTNER, "");
        sTtSecretKey = b.getString(KEY_TT_SECRET_KEY, "");
        kuaispGuideEnable = b.getBoolean(KEY_KUAISP_GUIDE_ENABLE, kuaispGuideEnable);
        kuaispDownUrl = b.getString(KEY_KUAISP_DOWN_URL, kuaispDownUrl);
        kuaispMaxTime = b.getInt(KEY_KUAISP_MAX_TIME, kuaispMaxTime);

        sSupportLogin = b.getBoolean(KEY_SUPPORT_LOGIN, false);
        sSupportShareV1 = b.getBoolean(KEY_SUPPORT_SHARE_V1, false);
        sSupportShareV2 = b.getBoolean(KEY_SUPPORT_SHARE_V2, false);
        sSupportFavourite = b.getBoolean(KEY_SUPPORT_FAVOURITE, false);
        // Defaults to true, like the field's initial value.
        sSupportNativeWeb = b.getBoolean(KEY_SUPPORT_NATIVE_WEB, true);
        sSupportDetailV1 = b.getBoolean(KEY_SUPPORT_DETAIL_V1, false);
        sSupportDetailV2 = b.getBoolean(KEY_SUPPORT_DETAIL_V2, false);
        sSupportFocus = b.getBoolean(KEY_SUPPORT_FOCUS, false);
        sSupportAutoOrientation = b.getBoolean(KEY_SUPPORT_AUTO_ORIENTATION, false);
        sSupportSearchKey = b.getBoolean(KEY_SUPPORT_SEARCH_KEY, false);
        sSupportMixAdPolicy = b.getBoolean(KEY_SUPPORT_MIX_AD_POLICY, false);

        // The current field values are the defaults, so scenes set by an earlier init carry over
        // when this Bundle omits them.
        sNewsInfoPageScene = b.getInt(KEY_NEWS_INFO_PAGE_SCENE, sNewsInfoPageScene);
        sVideoInfoPageScene = b.getInt(KEY_VIDEO_INFO_PAGE_SCENE, sVideoInfoPageScene);
        sAppInfoPageScene = b.getInt(KEY_APP_INFO_PAGE_SCENE, sAppInfoPageScene);

        // Identifiers and screen size are filled before any module below is started.
        readDeviceInfo(sContext, b);

        if (sDebug) {
            // Printed only in debug mode, with product, market, version and mid.
            Log.d(TAG, "init product:" + sProduct + " market:" + sMarket + " version:" + sVersion + " mid:" + sMid);
        }

        // Every configuration and device field is set before the first module starts. The modules
        // then start in this fixed order.
        ImageDownloaderConfig.init(sContext);
        GlobalControlManager.init();
        ThemeManager.init();
        BackgroundManager.init();
        InViewNewsManager.init(sContext);
        LoginStatusManager.init(sContext);
        ShareStatusManager.init(sContext);
        SqidManager.init(sContext);
        LocationManager.init(sContext);
        VideoChannelManager.init();
        // The only module here started through a singleton instance rather than a static init.
        NewsChannelManager.getInstance().init();
        PolicyConfig.init(sContext);
        LocalAdManager.init(sContext);
        DownloadSatusManager.init(sContext);
    }

    /**
     * Returns the host package's versionName; a null name or a failed lookup gives an empty
     * string.
     */
    private static String readAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    private static void readDeviceInfo(Context context, Bundle b) {
        String androidId = null;
        try {
            // A failed read leaves androidId null, which every use below treats like an empty ID.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String imsi = tm.getSubscriberId();
                // When the telephony service is missing, sImsi keeps its earlier value, which
                // starts as an empty string.
                sImsi = imsi == null ? "" : imsi;
            }
        } catch (Exception e) {
            // 没有电话权限时不取 imsi
        }
        // 设备号只用 android id 的摘要，不读 imei 原值
        sImei = TextUtils.isEmpty(androidId) ? "" : Md5Util.md5(androidId);
        // Bundle value first. Otherwise the MD5 of "mid" + Android ID; the prefix keeps mid
        // different from sImei, which hashes the bare ID. Without an Android ID, the MD5 of model
        // + serial is used. The fallback is computed even when the Bundle supplies mid.
        sMid = b.getString(KEY_MID, TextUtils.isEmpty(androidId) ? Md5Util.md5(Build.MODEL + Build.SERIAL) : Md5Util.md5("mid" + androidId));
        // Must follow the line above because it hashes the mid just chosen together with the
        // package name.
        sMid2 = b.getString(KEY_MID2, Md5Util.md5(sMid + context.getPackageName()));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        sScreenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        // Example: 1080x1920 in portrait or 1920x1080 in landscape both store width 1080 and
        // height 1920.
        sScreenHeight = Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static String getPkgName() {
        // Empty string before init has set a context.
        return sContext != null ? sContext.getPackageName() : "";
    }

    public static String getProduct() {
        return sProduct;
    }

    public static String getMarket() {
        return sMarket;
    }

    public static String getVersion() {
        return sVersion;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static String getCombo() {
        return sCombo;
    }

    public static String getMid() {
        return sMid;
    }

    public static String getMid2() {
        return sMid2;
    }

    public static String getImei() {
        return sImei;
    }

    public static String getImsi() {
        return sImsi;
    }

    public static int getCarrier() {
        // 0 before init has set a context; otherwise NetUtil reads the carrier from the context.
        return sContext != null ? NetUtil.getCarrier(sContext) : 0;
    }

    public static String getMaker() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOs() {
        return "android";
    }

    public static String getOsv() {
        return Build.VERSION.RELEASE;
    }

    public static String getNewsSdkVersion() {
        return SdkConst.NEWS_SDK_VER;
    }

    public static String getApullSdkVersion() {
        return SdkConst.NEWS_SDK_VER;
    }

    public static Map<String, Integer> getPluginInfos() {
        return sPluginInfos;
    }

    public static int getScreenWidth() {
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        return sScreenHeight;
    }

    public static int getNetworkTraffic() {
        return sNetworkTraffic;
    }

    public static boolean isOpenSdkMode() {
        return sOpenSdkMode;
    }

    public static boolean isDemoMode() {
        return sDemoMode;
    }

    public static boolean disableCloudPolicy() {
        return sDisableCloudPolicy;
    }

    public static boolean getMixAdPolicyTestEnv() {
        return sMixAdPolicyTestEnv;
    }

    public static String getTtParter() {
        return sTtPartner;
    }

    public static String getTtSecretKey() {
        return sTtSecretKey;
    }

    public static String getSqid() {
        return sSqid;
    }

    public static void setSqid(String sqid) {
        // null is stored as an empty string, so getSqid never returns null once set this way.
        sSqid = sqid == null ? "" : sqid;
    }

    public static CityModel getCityModel() {
        return sCityModel;
    }

    public static void setCityModel(CityModel cityModel) {
        sCityModel = cityModel;
    }

    public static void setLocation(Location location) {
        sLocation = location;
    }

    // ---------- 功能开关 ----------

    public static boolean isSupportLogin() {
        // Both conditions are needed. Example: KEY_SUPPORT_LOGIN true but no setLoginInterface
        // call gives false.
        return sSupportLogin && sLoginInterface != null;
    }

    public static boolean isSupportShareV1() {
        // Both share versions depend on the same ShareInterface, so one registration serves
        // whichever switch is on.
        return sSupportShareV1 && sShareInterface != null;
    }

    public static boolean isSupportShareV2() {
        return sSupportShareV2 && sShareInterface != null;
    }

    public static boolean isSupportFavourite() {
        // False until a FavouriteInterface is registered, even with the switch on.
        return sSupportFavourite && sFavouriteInterface != null;
    }

    public static boolean isSupportStartActivity() {
        // Depends only on a registered interface; the Bundle has no switch for it.
        return sStartActivityInterface != null;
    }

    public static boolean isSupportNativeWeb() {
        return sSupportNativeWeb;
    }

    public static boolean isSupportDetailV1() {
        return sSupportDetailV1;
    }

    public static boolean isSupportDetailV2() {
        return sSupportDetailV2;
    }

    public static boolean isSupportFocus() {
        return sSupportFocus;
    }

    public static boolean isSupportAutoOrientation() {
        return sSupportAutoOrientation;
    }

    public static boolean isSupportSearchKey() {
        return sSupportSearchKey;
    }

    public static boolean isSupportMixAdPolicy() {
        return sSupportMixAdPolicy;
    }

    // ---------- 场景 ----------

    public static int getNewsInfoPageScene() {
        return sNewsInfoPageScene;
    }

    public static int getNewsInfoPageSubsceneNews() {
        // The news, video and app info pages all share subscene 1 for news content.
        return SUBSCENE_NEWS;
    }

    public static int getNewsInfoPageSubsceneAd() {
        return SUBSCENE_AD;
    }

    public static int getNewsInfoPageSubsceneTopAd() {
        return SUBSCENE_TOP_AD;
    }

    public static int getVideoInfoPageScene() {
        return sVideoInfoPageScene;
    }

    public static int getVideoInfoPageSubsceneNews() {
        return SUBSCENE_NEWS;
    }

    public static int getVideoInfoPageSubsceneAd() {
        return SUBSCENE_AD;
    }

    public static int getVideoInfoPageSubscenePatchAd() {
        // Subscene 4 is used only by the video page's patch ad.
        return SUBSCENE_PATCH_AD;
    }

    public static int getAppInfoPageScene() {
        return sAppInfoPageScene;
    }

    public static int getAppInfoPageSubscene() {
        return SUBSCENE_NEWS;
    }

    public static int getAppInfoPageRecommendScene() {
        // Same scene number as the app info page. Only the subscene (6 instead of 1) tells
        // recommend traffic apart.
        return sAppInfoPageScene;
    }

    public static int getAppInfoPageRecommendSubscene() {
        return SUBSCENE_RECOMMEND;
    }

    // ---------- 宿主接口 ----------

    public static StartActivityInterface getStartActivityInterface() {
        return sStartActivityInterface;
    }

    public static void setStartActivityInterface(StartActivityInterface startActivityInterface) {
        // Passing null makes isSupportStartActivity return false.
        sStartActivityInterface = startActivityInterface;
    }

    public static LoginInterface getLoginInterface() {
        return sLoginInterface;
    }

    public static void setLoginInterface(LoginInterface loginInterface) {
        // Passing null makes isSupportLogin return false whatever the Bundle switch says.
        sLoginInterface = loginInterface;
    }

    public static ShareInterface getShareInterface() {
        return sShareInterface;
    }

    public static void setShareInterface(ShareInterface shareInterface) {
        // Passing null turns off both share versions at once.
        sShareInterface = shareInterface;
    }

    public static FavouriteInterface getFavouriteInterface() {
        return sFavouriteInterface;
    }

    public static void setFavouriteInterface(FavouriteInterface favouriteInterface) {
        sFavouriteInterface = favouriteInterface;
    }

    public static ThemeChangeMonitor getThemeChangeMonitor() {
        return sThemeChangeMonitor;
    }

    public static void setThemeChangeMonitor(ThemeChangeMonitor monitor) {
        sThemeChangeMonitor = monitor;
    }

    public static BackgroundChangeMonitor getBackgroundChangeMonitor() {
        return sBackgroundChangeMonitor;
    }

    public static void setBackgroundChangeMonitor(BackgroundChangeMonitor monitor) {
        sBackgroundChangeMonitor = monitor;
    }

    public static HulkProductInterface getHulkProductInterface() {
        if (sHulkProductInterface == null) {
            // 宿主未设置时以自身 product 作为 Hulk product
            return new HulkProductInterface() {
                @Override
                public String getHulkProduct() {
                    return sProduct;
                }
            };
        }
        return sHulkProductInterface;
    }

    public static void setHulkProductInterface(HulkProductInterface hulkProductInterface) {
        // Passing null brings back the product-based fallback above.
        sHulkProductInterface = hulkProductInterface;
    }

    public static AppDownloadInterface getDownloadInterface() {
        return sDownloadInterface;
    }

    public static void setDownloadInterface(AppDownloadInterface downloadInterface) {
        sDownloadInterface = downloadInterface;
    }

    public static ReturnHomeInterface getReturnHomeInterface() {
        return sReturnHomeInterface;
    }

    public static void setReturnHomeInterface(ReturnHomeInterface returnHomeInterface) {
        sReturnHomeInterface = returnHomeInterface;
    }

    public static RemoveSyncInterface getRemoveSyncInterface() {
        return sRemoveSyncInterface;
    }

    public static void setRemoveSyncInterface(RemoveSyncInterface removeSyncInterface) {
        sRemoveSyncInterface = removeSyncInterface;
    }

    public static CommentUtilInterface getCommentInfoActivityInterface() {
        return sCommentUtilInterface;
    }

    public static void setCommentInfoActivityInterface(CommentUtilInterface commentUtilInterface) {
        sCommentUtilInterface = commentUtilInterface;
    }

    /**
     * 打开卡片（actionType 如 ActionBuilder.ACTION_TYPE_FORM_TOUTIAO）：新闻卡片打开本 SDK 的新闻页，
     * 先交给宿主的 StartActivityInterface，宿主没有处理时直接启动。没有打开时返回 false。
     */
    public static boolean runAction(Context context, TemplateBase template, int actionType) {
        // Adds no checks of its own: the result and any side effects come entirely from
        // ActionBuilder.runAction.
        return ActionBuilder.runAction(context, template, actionType);
    }
}
