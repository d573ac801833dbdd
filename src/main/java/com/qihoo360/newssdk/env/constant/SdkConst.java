/*
 * Supplies the server addresses and version strings that the SDK's requests use. The first group
 * of getters calls NewsSDK.isOpenSdkMode() on every call and returns either the open-platform
 * address or the regular one. The later getters return one fixed address whatever the mode.
 */
package com.qihoo360.newssdk.env.constant;

import com.qihoo360.newssdk.NewsSDK;

/**
 * SDK 预定义常量。
 */
public class SdkConst {
	
    /**
     * 新闻列表请求地址，开放平台模式下使用开放平台地址
     * @return url string
     */
    public static final String getNewsRequestUrl() {
    	// The mode is read per call rather than kept in a field, so a URL cached by a caller would
    	// not follow a later change in what isOpenSdkMode() returns.
    	if (NewsSDK.isOpenSdkMode()) {
    		return "http://open-feed.example/sdkv2/list";
    	} else {
    		return "http://feed.example/sdkv2/list";
    	}
    }

	// 点击上报
	public static final String getNewsClickReportUrl() {
		if (NewsSDK.isOpenSdkMode()) {
			return "http://open-report.example/srv/c";
		} else {
			return "http://report.example/srv/c";
		}
	}

	/**
	 * The pv, click and srp statistics getters switch both the host and the path segment between
	 * modes, not just the host.
	 */
	public static final String getNewsPvReportUrl() {
		if (NewsSDK.isOpenSdkMode()) {
			return "http://open-stats.example/reader_open/disp.gif";
		} else {
			return "http://stats.example/reader/disp.gif";
		}
	}

	public static final String getNewsCommonClickReportUrl() {
		if (NewsSDK.isOpenSdkMode()) {
			return "http://open-stats.example/reader_open/click.gif";
		} else {
			return "http://stats.example/reader/click.gif";
		}
	}

	public static final String getNewsCommonPvReportUrl() {
		if (NewsSDK.isOpenSdkMode()) {
			return "http://open-stats.example/reader_open/srp.gif";
		} else {
			return "http://stats.example/reader/srp.gif";
		}
	}

	public static final String getNewsCommonRuntimeReportUrl() {
		if (NewsSDK.isOpenSdkMode()) {
			return "http://open-report.example/srv/c2";
		} else {
			return "http://report.example/srv/c2";
		}
	}

    public static final String getNewssdkPolicyRequestUrl() {
    	if (NewsSDK.isOpenSdkMode()) {
    		return "http://open-feed.example/sdkv2/place";
    	} else {
    		return "http://feed.example/sdkv2/place";
    	}
	}

    public static final String getNewssdkChannelRequestUrl() {
    	if (NewsSDK.isOpenSdkMode()) {
    		return "http://open-feed.example/sdkv2/tabs";
    	} else {
    		return "http://feed.example/sdkv2/tabs";
    	}
	}

    /**
     * Unlike the other switched getters, in regular mode this uses the same host as
     * getWeatherInfoUrl rather than the feed host used by the list, tabs and city requests.
     */
    public static final String getNewssdkLocationRequestUrl() {
		if (NewsSDK.isOpenSdkMode()) {
			return "http://open-feed.example/sdkv2/local";
		} else {
			return "http://geo-feed.example/sdkv2/local";
		}
	}

    public static final String getNewssdkCityRequestUrl() {
		if (NewsSDK.isOpenSdkMode()) {
			return "http://open-feed.example/sdkv2/city";
		} else {
			return "http://feed.example/sdkv2/city";
		}
	}

    public static final String getNewssdkThemeRequestUrl() {
		if (NewsSDK.isOpenSdkMode()) {
			return "http://open-feed.example/sdkv2/theme";
		} else {
			return "http://feed.example/sdkv2/theme";
		}
	}

    /**
     * From here on the getters have no mode check and return the same address in both modes.
     */
    public static final String getNewsCommentBaseUrl() {
			return "http://comments.example";
	}

    public static final String getNewsImageDetailUrl() {
			return "http://mobile-feed.example/detail";
	}

    public static final String getNewsMediaAddUrl() {
			return "http://user-feed.example/attention/add";
	}

    public static final String getNewsMediaNewupdateUrl() {
			return "http://user-feed.example/attention/rnum";
	}

    public static final String getNewsMediaQueryAllUrl() {
			return "http://user-feed.example/attention/getAll";
	}

    public static final String getNewsMediaQueryUrl() {
			return "http://user-feed.example/attention/get";
	}

    public static final String getNewsRelateVideoUrl() {
			return "http://mobile-feed.example/relate";
	}

    public static final String getNewsVideoRequestUrl() {
			return "http://video-feed.example/video/list";
	}

    public static final String getNewsZancaiAddUrl() {
			return "http://user-feed.example/article/zc_add";
	}

    public static final String getNewsZancaiQueryUrl() {
			return "http://user-feed.example/article/zc";
	}

    public static final String getNewssdkShortUrl() {
    		return "http://mobile-feed.example/service/shorturl";
	}

    public static final String getNewssdkSqid() {
    		return "http://user-feed.example/user/sqid";
	}

    /**
     * Sits on the open-platform feed host even though it is returned without a mode check.
     */
    public static final String getTokenUrl() {
    		return "http://open-feed.example/sdkv2/access_token";
	}

    /**
     * @return weather information request url
     */
    public static final String getWeatherInfoUrl() {
    	return "http://geo-feed.example/sdkv2/weather";
    }
    
	// utility constant
	public static final String V = "1";
	/**
	 * These static final String values are compile-time constants that javac inlines into the
	 * classes that read them, so an edited value only takes effect in classes that are recompiled.
	 */
	public static final String SDKV = "3";
	public static final String NEWS_SDK_VER = "1.2.2";
	public static final String SV = "11";
	public static final String TABSV = "10";
}
