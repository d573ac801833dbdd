/*
 * Uses reflection on hidden framework classes to find the APK of the loaded WebView package and
 * register it with the app's AssetManager. The static flag and the synchronized method ensure the
 * registration succeeds at most once. Any failure is only logged and leaves the flag false, so a
 * later call tries again.
 */
package com.qihoo360.newssdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * 部分系统上 WebView 的资源（如下拉框、长按菜单的资源）不在应用的资源里，弹出时会找不到而崩溃；
 * 在创建 WebView 前把 WebView 包的资源路径加进应用的 AssetManager。只加一次。
 */
public class WebViewResourceHelper {

    private static boolean sAdded = false;

    public static synchronized boolean addChromeResourceIfNeeded(Context context) {
        if (sAdded) {
            return true;
        }
        // Below Lollipop the method returns false without trying.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        try {
            // getLoadedPackageInfo is static, hence the null receiver for invoke.
            PackageInfo webViewPackage = (PackageInfo) Class.forName("android.webkit.WebViewFactory")
                    .getMethod("getLoadedPackageInfo").invoke(null);
            if (webViewPackage == null || webViewPackage.applicationInfo == null) {
                return false;
            }
            String path = webViewPackage.applicationInfo.sourceDir;
            AssetManager assets = context.getResources().getAssets();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            Object cookie = addAssetPath.invoke(assets, path);
            // Only a nonzero Integer cookie is taken as success. Otherwise the flag stays false.
            sAdded = cookie instanceof Integer && (Integer) cookie != 0;
        } catch (Throwable e) {
            LogX.logDebug("WebViewResourceHelper", "addChromeResourceIfNeeded: " + e);
        }
        // Returns false on any caught failure, since sAdded is still false.
        return sAdded;
    }
}
