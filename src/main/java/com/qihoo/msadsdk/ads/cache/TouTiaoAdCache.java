/*
 * Stores the current epoch milliseconds under toutiao_ad_cache_time using an asynchronous apply;
 * when AdSharedPref returns no preferences, nothing is recorded.
 */
package com.qihoo.msadsdk.ads.cache;

import android.content.SharedPreferences;

import com.qihoo.msadsdk.sp.AdSharedPref;

/**
 * 穿山甲广告缓存记录：记下最近一次拉到广告的时间
 */
public class TouTiaoAdCache {
    private static final String KEY_CACHE_TIME = "toutiao_ad_cache_time";

    public static void setCacheTime() {
        SharedPreferences sp = AdSharedPref.getSharedPreferences();
        if (sp != null) {
            sp.edit().putLong(KEY_CACHE_TIME, System.currentTimeMillis()).apply();
        }
    }
}
