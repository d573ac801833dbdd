/*
 * Holds the details of one app read from a JSON object and turns raw fields into values ready for
 * display. A caller creates an instance and calls parse once. Parse reads every key with the
 * lenient opt getters, so a missing key leaves an empty string, zero or false rather than
 * throwing. The private helpers turn size and download count into short labels, and an optional
 * "brand" object overrides the default page colors. The fields are public and are read directly
 * after parsing.
 */
package com.qihoo360.newssdk.apull.page.app.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.page.app.comment.AppInfobriefVideoInfo;

import org.json.JSONObject;

/**
 * Apk详细信息实体类
 */
public class ApkDetailResInfo {

	public String resPackageName;
	public String resName;
	public String corp;
	public String brief;
	public String logoUrl;
	public String logoUrl_160;
	public long resSize;
	public String formatResSize;
	public String fromatDownloadCount;
	public int apkType;
	public String versionCode;
	public String versionName;
	// 应用分类
	public String listTag;
	/** 服务器返回的应用id */
	public String serverId;
	public String updateTime;
	public String thrumbSmall;// 普通截图
	public String thumb;// 应用详情接口返回的截图链接
	public String thrumb_3g;// 联网接口返回的截图链接
	public String thrumb_2g;// 联网接口返回的截图链接
	public String thrumb_wifi;// 联网接口返回的截图链接

	public boolean isAuthority;// 应用是否为认证的应用
	public String createTime;// 应用创建时间
	public String usesPermission;// 应用权限要求

	public boolean isAd;// 是否是广告
	public boolean isPushAd;//　广告或者推广
	public boolean isOfferWall;//　积分墙
	public String tag;// 应用内说明的广告备注

	// 是否有安全检测
	public boolean testLeak;
	public int leakScore;// 安全分数
	public int leakLevel;// 安全等级
	// 360安全签名
	public boolean isSafe;
	public int rating;// 星级
	public int adLevel;
	public String softFreeDisp;

	public String mHeadImgUrl;// 专属产品大图 url
	public boolean bSpecial = false;// 是否是专属产品
	public boolean bDarkBg = false; // 深色背景
	/**
	 * Default page colors. They are kept unless parse finds a "brand" object that has the matching
	 * key.
	 */
	public int mBgColor = Color.parseColor("#1c130e"); //背景色
	public int mWindowBgColor = Color.parseColor("#160f0b");
	public int mThemeColor = Color.parseColor("#29a600");
	/**
	 * Default half-transparent theme color. Parse replaces it together with mThemeColor when
	 * "subject_color" is given.
	 */
	public int mThemeHalfColor = Color.parseColor("#7f29a600");
	public int bottomBarColor = Color.parseColor("#33241c");
	public boolean isWhiteList; //判断应用是否是白名单
	public String is_protect;
	public AppInfobriefVideoInfo mBriefVideoInfo;

	public void parse(JSONObject dataJson) {
		resPackageName = dataJson.optString("apkid");
		resName = dataJson.optString("name");
		logoUrl = dataJson.optString("logo_url");
		logoUrl_160 = dataJson.optString("logo_url_160");
		// optLong gives 0 both when "size" is missing and when it cannot be read as a number, so a
		// zero result sends parsing to the string fallback below.
		resSize = dataJson.optLong("size");
		if (resSize == 0) {
			String sizeStr = dataJson.optString("size");
			if (!TextUtils.isEmpty(sizeStr)) {
				try {
					// the "size" may be a String
					resSize = Integer.valueOf(retriveDigit(sizeStr)).intValue();
				} catch (NumberFormatException e) {
					resSize = 0;
				}
			}
		}

		formatResSize = formatSize(resSize);

		// optInt gives 0 for a value that is not a plain number, such as a label that already
		// carries its unit, so that value goes to the string branch.
		long download_times = dataJson.optInt("download_times");
		if (download_times > 0) {
			// For example, 123456 becomes "12万" and 250000000 becomes "2.50亿".
			fromatDownloadCount = formatCountByTenThousand(download_times,
					"%1$d万", "%1$s亿");
		} else {
			fromatDownloadCount = dataJson.optString("download_times");
			// Strips the trailing "次下载" suffix, so "5万次下载" is shown as "5万".
			if (fromatDownloadCount.endsWith("次下载")) {
				fromatDownloadCount = fromatDownloadCount.substring(0,
						fromatDownloadCount.indexOf("次下载"));
			}
		}

		apkType = getApkType(dataJson.optString("type"));
		versionCode = dataJson.optString("version_code");
		versionName = dataJson.optString("version_name");
		brief = dataJson.optString("brief");

		// serverId is filled only while it is still empty, so a value set before parse is kept.
		// "soft_id" is tried before "id".
		if (TextUtils.isEmpty(serverId)) {
			serverId = dataJson.optString("soft_id");
		}
		if (TextUtils.isEmpty(serverId)) {
			serverId = dataJson.optString("id");
		}
		updateTime = dataJson.optString("apullsdk_update_time");

		thrumbSmall = dataJson.optString("thrumb_small");
		thumb = dataJson.optString("trumb");
		thrumb_3g = dataJson.optString("thrumb_3g");
		thrumb_2g = dataJson.optString("thrumb_2g");
		thrumb_wifi = dataJson.optString("thrumb_wifi");
		listTag = dataJson.optString("list_tag");
		usesPermission = dataJson.optString("uses_permission");
		corp = dataJson.optString("corp");
		// Fractional ratings are truncated. A missing key gives NaN, which the int cast turns into
		// 0.
		rating = (int) dataJson.optDouble("rating");

		JSONObject brand = dataJson.optJSONObject("brand");
		if (brand != null) {
			// A bad color string throws from Color.parseColor or getThemeHalfColor, and the catch
			// then clears both brand flags. Colors parsed before the failure keep their new
			// values.
			try {
				bSpecial = true;
				bDarkBg = "1".equals(brand.optString("color_series"));
				String bg_color = brand.optString("bg_color");
				if (!TextUtils.isEmpty(bg_color)) {
					mBgColor = Color.parseColor(bg_color);
				}
				mHeadImgUrl = brand.optString("header_image");

				String window = brand.optString("window");
				if (!TextUtils.isEmpty(window)) {
					mWindowBgColor = Color.parseColor(window);
				}
				String subject_color = brand.optString("subject_color");//字体颜色
				if (!TextUtils.isEmpty(subject_color)) {
					mThemeColor = Color.parseColor(subject_color);
					// Derives the half-transparent variant from the same string, so an invalid
					// length can throw here even after parseColor accepted it.
					mThemeHalfColor = getThemeHalfColor(subject_color);
				}

				String bottom_bg_color = brand.optString("bottom_bg_color");
				if (!TextUtils.isEmpty(bottom_bg_color)) {
					bottomBarColor = Color.parseColor(bottom_bg_color);
				}
			} catch (Exception e) {
				bSpecial = false;
				bDarkBg = false;
			}
		}

		isAuthority = dataJson.optString("is_authority").equals("1") ? true :false;

		createTime = dataJson.optString("create_time");
		isAd = dataJson.optString("is_ad").equals("1");
		isPushAd = dataJson.optString("is_push_ad").equals("1");
		isOfferWall = dataJson.optString("is_offerwall").equals("1");
		tag = dataJson.optString("tag");
		testLeak = dataJson.optString("test_leak").equals("1");
		leakScore = dataJson.optInt("leak_score");
		leakLevel = dataJson.optInt("leak_level");
		isSafe = dataJson.optString("is_safe").equals("1");
		adLevel = dataJson.optInt("ad_level", 0);
		softFreeDisp = dataJson.optString("soft_free_disp");

		if (TextUtils.isEmpty(serverId)) {
			serverId = dataJson.optString("id");
		}

		isWhiteList = dataJson.optString("detail_show_anva_white").equals("1")?true:false;
		is_protect = dataJson.optString("is_protect");

		// Built after serverId is resolved, because the video info takes serverId as its id.
		JSONObject briefVideo = dataJson.optJSONObject("brief_video");
		if(briefVideo != null){
			mBriefVideoInfo = new AppInfobriefVideoInfo();
			mBriefVideoInfo.setBrief_type(briefVideo.optString("brief_type"));
			mBriefVideoInfo.setSource_url(briefVideo.optString("source_url"));
			mBriefVideoInfo.setCover_img(briefVideo.optString("cover_img"));
			mBriefVideoInfo.setFlag_img(briefVideo.optString("flag_img"));
			mBriefVideoInfo.setPlay_style(briefVideo.optString("play_style"));
			mBriefVideoInfo.setSid(serverId);
		}
	}

	/**
	 * Maps the type string to an ApkType constant. "book" and "ebook" share one constant, and any
	 * other value, including an empty one, falls back to the soft type.
	 */
	private int getApkType(String type) {
		int result = Consts.ApkType.APKTYPE_SOFT;
		if (type.compareTo("game") == 0) {
			result = Consts.ApkType.APKTYPE_GAME;
		}else if (type.compareTo("soft") == 0) {
			result = Consts.ApkType.APKTYPE_SOFT;
		} else if (type.compareTo("book") == 0 || type.compareTo("ebook") == 0) {
			result = Consts.ApkType.APKTYPE_BOOK;
		}else if (type.compareTo("onebox") == 0) {
			result = Consts.ApkType.APKTYPE_ONEBOX;
		}
		return result;
	}

	/**
	 * Collects the ASCII digits of the input in their original order and drops everything else. It
	 * returns "0" when there are none, so the caller's integer parse always has a value.
	 */
	private String retriveDigit(String srcStr) {
		StringBuilder dest = new StringBuilder();
		int len = srcStr.length();
		for (int i = 0; i < len; i++) {
			char charAt = srcStr.charAt(i);
			if (charAt >= '0' && charAt <= '9') {
				dest.append(charAt);
			}
		}
		if (dest.toString().length() <= 0)
			return "0";
		return dest.toString();
	}

	/**
	 * For "#RRGGBB" input the alpha byte is set to 0x7f, so "#112233" gives 0x7f112233.
	 * "#AARRGGBB" input is returned as given, any other length throws, and input that does not
	 * start with '#' gets the fixed fallback color.
	 */
	private int getThemeHalfColor(String mThemeColor) {
		int colorHalfValue = Color.parseColor("#e0f3de");
		if (mThemeColor.charAt(0) == '#') {
			long color = Long.parseLong(mThemeColor.substring(1), 16);

			if (mThemeColor.length() == 7) {
				// Set the alpha value
				color |= 0x7f000000;
			} else if (mThemeColor.length() != 9) {
				throw new IllegalArgumentException("Unknown color");
			}
			return (int) color;
		}
		return colorHalfValue;
	}

	/**
	 * Sizes up to 1024 are shown in bytes, and sizes up to 10240 in whole kilobytes by integer
	 * division, so 5000 gives "4KB". Larger sizes are shown in megabytes with two decimals in the
	 * default locale, or in gigabytes once above 900 MB, so 1073741824 gives "1.00G".
	 */
	private String formatSize(long size) {
		if (size <= 1024) {
			return size + "B";
		} else if (size <= 10240) {
			return size / 1024 + "KB";
		} else {
			float mbSize = size * 1.0f / 1048576;
			String alias = "M";
			if (mbSize > 900) {
				alias = "G";
				mbSize = mbSize / 1024;
			}
			String result = null;
			if (mbSize < 1) {
				result = String.format("%.2f", mbSize);
			} else if (mbSize < 10) {
				result = String.format("%.2f", mbSize);
			} else if (mbSize < 100) {
				result = String.format("%.2f", mbSize);
			} else {
				result = String.format("%.2f", mbSize);
			}
			return result + alias;
		}
	}

	/**
	 * Counts below 10000 are returned as plain digits. Counts below 100000000 are divided by 10000
	 * with integer division and passed as a long to the first format. Larger counts go to the
	 * second format as a two-decimal string, so the formats must use %d and %s accordingly.
	 */
	private String formatCountByTenThousand(long count, String tenThousandFormat, String onHundredMillionFormat) {
		if (count < 10000) {
			return String.valueOf(count);
		} else if (count >= 10000 && count < 100000000) {
			return String.format(tenThousandFormat, count / 10000);
		} else {
			return String.format(onHundredMillionFormat, String.format("%.2f", count * 1.0f / 100000000));
		}
	}
}
