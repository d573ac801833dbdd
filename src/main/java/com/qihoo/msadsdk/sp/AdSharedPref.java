/*
 * Looks up the SharedPreferences where the plugin keeps its data.
 */
package com.qihoo.msadsdk.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.msadsdk.MSAdPlugin;

/**
 * 数据存储工具类
 */
public class AdSharedPref {
    private static final String PREF_FILE = "ms_ads";

    /**
     * Prefers the store that the host supplies through MSAdPlugin.sSPListener. Only without one
     * does it open the private "ms_ads" file from the app context. It returns null when neither is
     * set, so callers must check.
     */
    public static SharedPreferences getSharedPreferences() {
        if (MSAdPlugin.sSPListener != null) {
            return MSAdPlugin.sSPListener.getSharedPreferences();
        } else if (MSAdPlugin.sAppContext != null) {
            return MSAdPlugin.sAppContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Opens the named private file directly and ignores any host-supplied store; returns null when
     * the app context is unset.
     */
    public static final SharedPreferences getSharedPreferences(String file) {
        if (MSAdPlugin.sAppContext != null) {
            return MSAdPlugin.sAppContext.getSharedPreferences(file, Context.MODE_PRIVATE);
        }
        return null;
    }
}
