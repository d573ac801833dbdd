/*
 * Wraps Android SharedPreferences for the SDK so that every read and write names its preferences
 * file explicitly. Each accessor first resolves the file through one private helper, which yields
 * null when the Context is null. Every getter then returns the caller's default, and every setter
 * or remover does nothing. Writes use apply, so they are visible in memory at once and reach disk
 * later.
 */
package com.qihoo360.newssdk.pref.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * SDK 各模块的存储入口，按文件名分开的 SharedPreferences。参数顺序为 (context, key, 值或默认值, 文件名)。
 * context 为 null（SDK 尚未初始化）时读取返回默认值，写入不做。
 */
public class PrefWrapper {

    /**
     * This is the only place a preferences file is opened. Every public method relies on its null
     * result to mean "no Context".
     */
    private static SharedPreferences sp(Context context, String xml) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(xml, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue, String xml) {
        SharedPreferences sp = sp(context, xml);
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void setString(Context context, String key, String value, String xml) {
        SharedPreferences sp = sp(context, xml);
        if (sp != null) {
            // apply returns without waiting for the disk write, so a getString right after this
            // call already sees the new value.
            sp.edit().putString(key, value).apply();
        }
    }

    public static int getInt(Context context, String key, int defValue, String xml) {
        SharedPreferences sp = sp(context, xml);
        // Reads must use the same type the key was written with, because SharedPreferences throws
        // instead of converting a value stored as another type.
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value, String xml) {
        SharedPreferences sp = sp(context, xml);
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public static long getLong(Context context, String key, long defValue, String xml) {
        SharedPreferences sp = sp(context, xml);
        return sp == null ? defValue : sp.getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value, String xml) {
        SharedPreferences sp = sp(context, xml);
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public static float getFloat(Context context, String key, float defValue, String xml) {
        SharedPreferences sp = sp(context, xml);
        return sp == null ? defValue : sp.getFloat(key, defValue);
    }

    public static void setFloat(Context context, String key, float value, String xml) {
        SharedPreferences sp = sp(context, xml);
        if (sp != null) {
            sp.edit().putFloat(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue, String xml) {
        SharedPreferences sp = sp(context, xml);
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value, String xml) {
        SharedPreferences sp = sp(context, xml);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static void removeKey(Context context, String key, String xml) {
        SharedPreferences sp = sp(context, xml);
        if (sp != null) {
            // Removing a key that is absent is not an error, and later reads return the caller's
            // default.
            sp.edit().remove(key).apply();
        }
    }

    /** 文件中所有的键，没有时为空数组 */
    public static String[] getKeys(Context context, String xml) {
        SharedPreferences sp = sp(context, xml);
        if (sp == null) {
            return new String[0];
        }
        // The key set comes from getAll, so its order is not defined; UserChannelOperator sorts it
        // where it needs a stable order.
        Set<String> keys = sp.getAll().keySet();
        return keys.toArray(new String[keys.size()]);
    }
}
