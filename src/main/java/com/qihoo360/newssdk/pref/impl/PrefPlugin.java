/*
 * Gives Context-free access to SDK preferences by passing NewsSDK.getContext() to PrefWrapper. It
 * also returns a whole file as a map. Before that context exists, string reads give the default
 * and writes do nothing.
 */
package com.qihoo360.newssdk.pref.impl;

import android.content.SharedPreferences;

import com.qihoo360.newssdk.NewsSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * 不带 Context 的存储入口，使用 NewsSDK 的 Context。
 */
public class PrefPlugin {

    public static String getString(String key, String defValue, String xml) {
        return PrefWrapper.getString(NewsSDK.getContext(), key, defValue, xml);
    }

    public static void setString(String key, String value, String xml) {
        PrefWrapper.setString(NewsSDK.getContext(), key, value, xml);
    }

    /** 文件中全部键值，SDK 未初始化时为空表 */
    public static Map<String, ?> getAll(String xml) {
        // getAll calls getSharedPreferences itself instead of using PrefWrapper, so it has its own
        // null check and returns a new, mutable empty map.
        if (NewsSDK.getContext() == null) {
            return new HashMap<String, Object>();
        }
        SharedPreferences sp = NewsSDK.getContext().getSharedPreferences(xml, android.content.Context.MODE_PRIVATE);
        // The map comes straight from SharedPreferences, and Android's contract says callers must
        // not modify it.
        return sp.getAll();
    }
}
