/*
 * Reads and writes boolean flags under caller-chosen keys in the "newssdk_default" preference
 * file, passing the caller's default through to PrefWrapper.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;

/**
 * 零散的开关（如引导是否已展示）。
 */
public class DefaultPref {

    private static final String XML = "newssdk_default";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PrefWrapper.getBoolean(context, key, defValue, XML);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        PrefWrapper.setBoolean(context, key, value, XML);
    }
}
