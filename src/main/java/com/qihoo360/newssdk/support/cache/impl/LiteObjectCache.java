/*
 * Stores string values by key in a static map and mirrors each write through PrefWrapper under the
 * name in XML. Reads check the map first and fall back to storage.
 */
package com.qihoo360.newssdk.support.cache.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 小数据（点赞数、评论数、状态等字符串）的缓存：内存一份，存储中一份，进程重启后从存储读回。
 */
public class LiteObjectCache {

    private static final String XML = "newssdk_lite_object_cache";
    private static final ConcurrentHashMap<String, String> sCache = new ConcurrentHashMap<String, String>();

    public static void put(String key, String value) {
        // ConcurrentHashMap rejects null keys and values, so nulls are ignored here; as a result a
        // value can never be cleared through put.
        if (key == null || value == null) {
            return;
        }
        sCache.put(key, value);
        PrefWrapper.setString(NewsSDK.getContext(), key, value, XML);
    }

    /** 没有时为 null */
    public static String get(String key) {
        if (key == null) {
            return null;
        }
        String value = sCache.get(key);
        if (value == null) {
            value = PrefWrapper.getString(NewsSDK.getContext(), key, null, XML);
            if (value != null) {
                // A value found only in storage is copied into memory, so later reads skip
                // storage.
                sCache.put(key, value);
            }
        }
        return value;
    }
}
