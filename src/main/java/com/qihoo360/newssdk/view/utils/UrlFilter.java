/*
 * Fills the sign and uid placeholders of a URL with the host app key and mid from NewsSDK.
 */
package com.qihoo360.newssdk.view.utils;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

/*
 * 过滤url
 */
public class UrlFilter {
	
	private static final String TAG = "UrlFilter";
	// DEBUG的log标签总开关
    private static final boolean DEBUG = NewsSDK.isDebug();
	
	/**
	 * 将url中的uid和sign占位符替换为宿主的uid和app
	 * @return 如果url为空，返回空字符串，反之则返回替换后的url
	 */
	public static String ReplaceUidAndSign(String originalUrl) {
		if (TextUtils.isEmpty(originalUrl))
			return "";
		if (DEBUG) Log.d(TAG, "ReplaceUidAndSign replace before url : " + originalUrl);
		//替换sign
		if (originalUrl.contains("sign={sign}")) {
			// replaceFirst takes a regex, so the braces are escaped, and only the first
			// sign={sign} is replaced; uid below works the same way.
			originalUrl = originalUrl.replaceFirst("sign=\\{sign\\}", "sign=" + NewsSDK.getAppKey());
		}
		//替换uid
		if (originalUrl.contains("uid={uid}")) {
			originalUrl = originalUrl.replaceFirst("uid=\\{uid\\}", "uid=" + NewsSDK.getMid());
		}
		if (DEBUG) Log.d(TAG, "ReplaceUidAndSign replace after url : " + originalUrl);
		return originalUrl;
	}
}
