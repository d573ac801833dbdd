/*
 * Logs download progress for an insert-screen ad of download type; showAD attaches it only in that
 * case, and no callback changes any state.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.qihoo.msadsdk.utils.LogUtils;

class CommTouTiaoInsertScreenAdDownloadListener implements TTAppDownloadListener {
    final CommTouTiaoInsertScreenAd owner;

    CommTouTiaoInsertScreenAdDownloadListener(CommTouTiaoInsertScreenAd ad) {
        owner = ad;
    }

    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        // Guards the division below: a total of zero or less is logged as 0 rather than computing
        // a percentage.
        if (totalBytes <= 0L) {
            LogUtils.LogD("CommTouTiaoInsertScreenAd onDownloadActive=0");
            return;
        }
        // Whole percent in long arithmetic, multiplying before dividing: 750 of 3000 bytes gives
        // 75000 / 3000 = 25.
        LogUtils.LogD("CommTouTiaoInsertScreenAd onDownloadActive=" + 100L * currBytes / totalBytes);
    }

    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        LogUtils.LogD("CommTouTiaoInsertScreenAd onDownloadFailed");
    }

    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        LogUtils.LogD("CommTouTiaoInsertScreenAd onDownloadFinished");
    }

    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        LogUtils.LogD("CommTouTiaoInsertScreenAd onDownloadPaused");
    }

    public void onIdle() {
        LogUtils.LogD("CommTouTiaoInsertScreenAd onIdle");
    }

    public void onInstalled(String fileName, String appName) {
        LogUtils.LogD("CommTouTiaoInsertScreenAd onInstalled");
    }
}
