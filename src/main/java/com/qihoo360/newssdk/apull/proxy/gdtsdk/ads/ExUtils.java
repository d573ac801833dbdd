/*
 * Swallows the throwable. Outside debug mode nothing is logged, so callers see no sign of the
 * failure.
 */
package com.qihoo360.newssdk.apull.proxy.gdtsdk.ads;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

/**
 * 反射代理里的异常统一在这里处理：不向调用方抛出，调试模式下打出日志。
 */
public class ExUtils {
    private static final String TAG = "ExUtils";

    public static void handleException(Throwable t) {
        if (NewsSDK.isDebug()) {
            Log.e(TAG, "proxy call failed", t);
        }
    }
}
