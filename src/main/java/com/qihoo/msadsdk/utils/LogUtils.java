/*
 * Debug-only logging: each method writes at the matching Android log level under the MS_AD_PLUGIN
 * tag, and does nothing unless MSAdPlugin.sDEBUG is true.
 */
package com.qihoo.msadsdk.utils;

import android.util.Log;

import com.qihoo.msadsdk.MSAdPlugin;

/**
 * Log 工具类
 */
public class LogUtils {
    public static void LogD(String msg) {
        if (MSAdPlugin.sDEBUG) {
            Log.d("MS_AD_PLUGIN", msg);
        }
    }

    public static void LogW(String msg) {
        if (MSAdPlugin.sDEBUG) {
            Log.w("MS_AD_PLUGIN", msg);
        }
    }

    public static void LogE(String msg) {
        if (MSAdPlugin.sDEBUG) {
            Log.e("MS_AD_PLUGIN", msg);
        }
    }
}
