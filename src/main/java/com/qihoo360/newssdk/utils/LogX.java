/*
 * Wraps android.util.Log at debug level, gated on NewsSDK.isDebug, with printf-style formatting
 * and chunked output for long text.
 */
package com.qihoo360.newssdk.utils;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

/**
 * 调试日志，只在 NewsSDK 调试模式下输出。
 */
public class LogX {

    private static final int MAX_LINE = 3000;

    /** 有参数时 msg 为 String.format 的格式 */
    public static void logDebug(String tag, String msg, Object... args) {
        if (NewsSDK.isDebug()) {
            // Formatting runs only when arguments are given, so a message containing a literal %
            // is logged unchanged when called without args.
            String text = msg == null ? "null" : (args != null && args.length > 0 ? String.format(msg, args) : msg);
            Log.d(tag, text);
        }
    }

    /**
     * logcat 单条有长度限制，长内容分段输出。
     */
    public static void printLongLog(String tag, String prefix, String msg) {
        if (!NewsSDK.isDebug()) {
            return;
        }
        String text = (prefix == null ? "" : prefix) + (msg == null ? "null" : msg);
        // Splits the text into 3000-character chunks. For example, a 7000-character text logs as
        // 0–2999, 3000–5999 and 6000–6999, and an empty text logs nothing.
        for (int start = 0; start < text.length(); start += MAX_LINE) {
            Log.d(tag, text.substring(start, Math.min(text.length(), start + MAX_LINE)));
        }
    }
}
