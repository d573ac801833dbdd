/*
 * Converts between dp and pixels using the display density of the given context, and reads the
 * screen size in pixels from the same DisplayMetrics.
 */
package com.qihoo360.newssdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸换算与屏幕尺寸。
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values. For example, 15 dp at
        // density 1.5 is 22.5, plus 0.5 makes 23.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same half-up rounding as dip2px, applied after dividing by the density.
        return (int) (pxValue / scale + 0.5f);
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
