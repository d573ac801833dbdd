/*
 * Formats counts for display, switching to the 万 or 亿 unit above fixed thresholds. The String
 * overload parses the text first and falls back to the raw text.
 */
package com.qihoo360.newssdk.utils;

import android.content.Context;

/**
 * 数字的显示：一万以下原样，一万起以“万”为单位保留一位小数，一亿起以“亿”为单位。
 */
public class ConventUtil {

    public static String getNumber(Context context, long num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        if (num < 100000000L) {
            return trim(num / 10000.0) + "万";
        }
        return trim(num / 100000000.0) + "亿";
    }

    /** 不是数字的文字原样返回 */
    public static String getNumber(Context context, String num) {
        try {
            // A null or unparsable string throws here, is caught, and is returned unchanged.
            return getNumber(context, Long.parseLong(num.trim()));
        } catch (Exception e) {
            return num;
        }
    }

    private static String trim(double v) {
        // Truncates to one decimal rather than rounding. For example, 12345 becomes 1.2345, floors
        // to "1.2" and shows as "1.2万", while 20000 gives "2.0", which is trimmed to "2".
        // Locale.US keeps the decimal point a dot.
        String s = String.format(java.util.Locale.US, "%.1f", Math.floor(v * 10) / 10);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }
}
