/*
 * Turns on a translucent status bar from API 19 (KitKat) on, and reports the bar's height so
 * layouts can leave room under it. The height is read through the context held by NewsSDK, not
 * from the window.
 */
package com.qihoo360.newssdk.utils;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo360.newssdk.NewsSDK;

/**
 * 沉浸式状态栏。
 */
public class ImmersiveUtils {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void setStatusBarTranslucent(Window window) {
        if (isSupported()) {
            // Below KitKat this does nothing, which matches getStatusBarHeightIfNeeded returning 0
            // there.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** 支持沉浸式时为状态栏高度（像素），否则为 0 */
    public static int getStatusBarHeightIfNeeded() {
        if (!isSupported() || NewsSDK.getContext() == null) {
            return 0;
        }
        // Looks up the framework's status_bar_height dimension by name. getIdentifier returns 0
        // when the dimension is absent, which yields a height of 0.
        int id = NewsSDK.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? NewsSDK.getContext().getResources().getDimensionPixelSize(id) : 0;
    }
}
