/*
 * Static helpers that convert dp to pixels and read the screen width and height from display
 * metrics.
 */
package com.qihoo.msadsdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具类
 */
public class CommonUtils {

    /**
     * dp 转像素，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 5dp at density 2.75 gives
        // 13.75 + 0.5, truncated to 14.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（像素）。withBottom 为 1 时包含底部导航栏，取真实屏幕高度；否则取应用可用高度
     */
    public static int getDeviceHeightWithBottom(Context context, int withBottom) {
        if (withBottom == 1) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                // getRealMetrics reports the full display, including system bars. A missing
                // WindowManager or a non-positive height falls back to the resource metrics below.
                wm.getDefaultDisplay().getRealMetrics(metrics);
                if (metrics.heightPixels > 0) {
                    return metrics.heightPixels;
                }
            }
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
