package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;

import com.qihoo.msadsdk.downloadapp.DownloadHelper;
import com.qihoo.msadsdk.utils.LogUtils;

/**
 * Torch 广告应用下载的接入点：每次请求 Torch 广告或开始下载前调用，保证进程内的下载管理
 * （DownloadHelper）已建立；进程内第一次调用时，把上次未完成的下载在 WiFi 下重新开始。
 */
public class TorchDownloadListener {

    public static void invoke(Context context, String appId) {
        if (context == null) {
            return;
        }
        DownloadHelper helper = DownloadHelper.getIns(context.getApplicationContext());
        boolean first;
        synchronized (TorchDownloadListener.class) {
            first = !helper.isCreateApp;
            helper.isCreateApp = true;
        }
        LogUtils.LogD("TorchDownloadListener invoke appId " + appId + " first " + first);
        if (first) {
            helper.appStartRedownloadAllAppNow();
        }
    }
}
