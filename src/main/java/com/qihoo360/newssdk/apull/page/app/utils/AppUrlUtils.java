/*
 * Builds request URLs for app detail, version history, recommendations, comments, scores and likes
 * by joining fixed hosts and paths with the given values, which are inserted as they are without
 * encoding. appendAllSegment then adds the shared client parameters to such a URL: SDK level, the
 * static version fields, two device identifiers from NewsSDK, screen size and fixed flags.
 */
package com.qihoo360.newssdk.apull.page.app.utils;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.qihoo360.newssdk.NewsSDK;

public class AppUrlUtils {

	private static String HOST_REL = "http://openbox.mobilem.360.cn/";
	private static String HOST_TEST = "http://test1.baohe.mobilem.360.cn/";

	private static String APP_INFO_PATH_BY_PNAME = "iservice/AppDetail?s_stream_app=1&market_id=360market&webp=0&sort=1";

	/**
	 * Chooses the test host over the release host in getGuessLikeApps and getCorpWorksUrl. The
	 * other builders use their fixed hosts regardless of this flag.
	 */
	private static final boolean IS_USE_TEST_HOST = false;

	/**
	 * Public and mutable. appendAllSegment sends their current values as "vc" and "v".
	 */
	public static String versionCode = "201020200";
	public static String versionName = "2.1.202";
	public static String OS;

	public static String getAppInfoUrlByPName(String pname) {
		return HOST_REL + APP_INFO_PATH_BY_PNAME + "&pname=" + pname;
	}

	public static String getAppHistoryVersionDataUrl(String serverId,
			String currentVersionCode) {
		return HOST_REL + "detail/apphistorydl?sid="
				+ serverId + "&current_ver="
				+ currentVersionCode + "&format=json";
	}

	public static String getGuessLikeApps() {
		StringBuilder sb = new StringBuilder();
		sb.append(IS_USE_TEST_HOST ? HOST_TEST : "http://recommend.api.sj.360.cn/");
		sb.append("mintf/getRecommandAppsForDetail?");
		sb.append("webp=0&");
		return sb.toString();
	}

	public static String getCommentsUrl(String objId, int objType, int start, int count){
		return "http://comment.mobilem.360.cn/comment/getComments?baike=" + objId + "&level=" + objType + "&start="
				+ start + "&count=" + count;
	}

	public static String getWeightCommentsUrl(String objid, String objtype, int count){
		return "http://comment.mobilem.360.cn/comment/getWeightComments?objid=" + objid + "&objtype=" + objtype
				+ "&count=" + String.valueOf(count);
	}

	public static String getScoreUrl(String objid, String objtype){
		return "http://comment.mobilem.360.cn/comment/getScore?objid=" + objid + "&objtype=" + objtype;
	}

	public static String doLikeRequest(String objid, String tid){
		return "http://comment.mobilem.360.cn/comment/doLike?objid=" + objid + "&objtype=0&tid=" + tid;
	}

	/**
	 * Order matters here. The first step decides whether the query starts with "?" or "&", and
	 * each later step assumes a query already exists and only appends "&" pairs. The screen size
	 * step needs NewsSDK.getContext() to be set. A null url becomes an empty string before the
	 * remaining pairs are appended.
	 */
	public static String appendAllSegment(String url) {
		url = appendSdkVersionParam(url);
		url = appendVersionParam(url);
		url = appendIMEI(url);
		url = appendChannel(url);
		url = appendScreenSize(url);
		url = appendMobileSafe(url);
		return url;
	}

	/**
	 * Appends the SDK level as "os" parameter unless the url already has one.
	 */
	private static String appendSdkVersionParam(String url) {
		if (url == null) {
			return "";
		}
		if (url.contains("&os=")) {
			return url;
		}
		if (url.endsWith("?")) {
			return url + "os=" + Build.VERSION.SDK_INT;
		}
		if (url.contains("?")) {
			return url + "&os=" + Build.VERSION.SDK_INT;
		}
		return url + "?os=" + Build.VERSION.SDK_INT;
	}

	private static String appendVersionParam(String url) {
		url += "&vc=" + versionCode + "&v="
				+ versionName;
		return url;
	}

	private static String appendIMEI(String url) {
		// Sends the value of NewsSDK.getImei() as "m".
		url += "&m=" + NewsSDK.getImei();
		return url;
	}

	private static String appendChannel(String url) {
		// The "ch" parameter carries NewsSDK.getImsi().
		url += "&ch=" + NewsSDK.getImsi();
		return url;
	}

	private static String appendScreenSize(String url) {
		WindowManager windowManager = (WindowManager) NewsSDK.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Sends the default display's width and height joined by an underscore, for example
		// "1080_1920".
		url += "&ppi=" + display.getWidth() + "_" + display.getHeight();
		return url;
	}

    private static String appendMobileSafe(String url){
		// Adds a second "v" pair after the one from appendVersionParam, so the query ends up with
		// two values for that key.
		url += "&mobilesafe=1&cpc=1" + "&v=7.0.65";
		return url;
	}

	public static String getCorpWorksUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(IS_USE_TEST_HOST ? HOST_TEST : HOST_REL);
		sb.append("AppStore/getAppsbyCorp?");
		return sb.toString();
	}

}
