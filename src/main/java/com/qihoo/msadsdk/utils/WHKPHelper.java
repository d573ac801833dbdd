/*
 * Connects the news SDK to the ad SDK once per process. The synchronized init checks and sets a
 * volatile flag, so only the first call does any work. That call registers an activity callback
 * that only logs and declines each request, and it sends the news SDK's app downloads to
 * DownloadClient. It then passes a Bundle with the debug flag, the given product id and a fixed
 * market value to NewsSDK.init.
 */
package com.qihoo.msadsdk.utils;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.download.DownloadClient;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.export.AppDownloadInterface;
import com.qihoo360.newssdk.export.StartActivityInterface;

public class WHKPHelper {

    /**
     * Set before any setup work runs, so a second call that enters after the first one returns
     * immediately.
     */
    private static volatile boolean sInit = false;

    /**
     * 初始化
     */
    public static synchronized void init(Context context, String appId) {
        LogUtils.LogD("WHKPHelper appID " + appId + ", sInit " + sInit);
        if (sInit) {
            //already init
            return;
        } else {
            sInit = true;
        }

        // Each callback returns false without acting, so it only logs what the news SDK asks to
        // open.
        NewsSDK.setStartActivityInterface(new StartActivityInterface(){

            //打开webview页面等,使用方不需要特殊处理直接返回false
            @Override
            public boolean startWebViewActivity(Context context, String strUrl, String strWeiboId, Bundle mBundle) {
                LogUtils.LogD("WHKPHelper startWebViewActivity packageName:" + strUrl + " url:" + strWeiboId + " params:" + mBundle);
                return false;
            }

            //启动插件时会回调，使用方不需要特殊处理直接返回false
            @Override
            public boolean startPlugin(Context context, String packageName, Bundle extras) {
                LogUtils.LogD("WHKPHelper startPlugin pluginName:" + packageName + " params:" + extras);
                return false;
            }

            //启动activity时会回调，使用方不需要特殊处理直接返回false
            @Override
            public boolean startActivity(Context context, String packageName, String className, Bundle extras) {
                LogUtils.LogD("WHKPHelper startActivity packageName:" + packageName + " className:" + className + " params:" + extras);
                return false;
            }
        });

        // 新闻 SDK 中应用的下载交给广告 SDK 的下载服务
        NewsSDK.setDownloadInterface(new AppDownloadInterface() {
            @Override
            public void startDownload(Context context, String downloadId, Bundle options) {
                // Passes the download id and options through unchanged; the ad SDK's download
                // service does the work.
                DownloadClient.startDownload(context, downloadId, options);
            }
        });

        // The keys below are the init options NewsSDK reads: the debug flag mirrors
        // MSAdPlugin.sDEBUG, KEY_PRODUCT carries the caller's appId and KEY_MARKET is fixed at
        // "1000".
        Bundle bundle = new Bundle();

        LogUtils.LogD("AD_TEST sDEBUG :" + MSAdPlugin.sDEBUG);
        bundle.putBoolean("KEY_IS_DEBUG",MSAdPlugin.sDEBUG);
        bundle.putString("KEY_PRODUCT", appId);
        bundle.putString("KEY_MARKET", "1000");
        NewsSDK.init(context, bundle);
    }
}
