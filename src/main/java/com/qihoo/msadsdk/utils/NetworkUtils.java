/*
 * Thin wrappers that pass the Context to NetUtil for the connectivity and WiFi checks and add no
 * logic of their own.
 */
package com.qihoo.msadsdk.utils;

import android.content.Context;

import com.qihoo360.newssdk.utils.NetUtil;

/**
 * 网络状态工具类（由新闻 SDK 的 NetUtil 判断）
 */
public class NetworkUtils {

    /**
     * 是否有可用网络
     */
    public static boolean isNetworkConnected(Context context) {
        return NetUtil.isConnected(context);
    }

    /**
     * 当前网络是否为 WiFi
     */
    public static boolean isNetworkInWiFI(Context context) {
        return NetUtil.isWifiConnected(context);
    }
}
