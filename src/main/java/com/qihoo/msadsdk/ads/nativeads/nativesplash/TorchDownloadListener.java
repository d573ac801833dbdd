/*
 * Bridges Torch download callbacks into DownloadHelper. invoke registers one listener per appId
 * with DownloadUtils. Each callback turns its per-ad key into an "appId|key" task key and forwards
 * the matching start, progress, pause, completion, failure or install event. The event goes to the
 * DownloadHelper singleton looked up with the stored context.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;

import com.ak.torch.shell.download.DownloadUtils;
import com.qihoo.msadsdk.downloadapp.DownloadHelper;
import com.qihoo.msadsdk.utils.LogUtils;

/**
 * Torch 广告应用下载的监听：按 appId 登记到 Torch 的下载，把每个广告（key）的下载事件交给
 * DownloadHelper，任务键为 "appId|key"。请求 Torch 广告或开始下载前调用 invoke 登记。
 */
public class TorchDownloadListener implements DownloadUtils.DownloadListener {

    private final Context mContext;
    private final String mAppId;

    private TorchDownloadListener(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    /**
     * Returns without registering anything when context is null.
     */
    public static void invoke(Context context, String appId) {
        if (context == null) {
            return;
        }
        LogUtils.LogD("TorchDownloadListener invoke appId " + appId);
        // Keeps the application context rather than the caller's, so the listener held by
        // DownloadUtils does not keep an Activity alive.
        DownloadUtils.setDownloadListener(appId, new TorchDownloadListener(context.getApplicationContext(), appId));
    }

    private DownloadHelper helper() {
        return DownloadHelper.getIns(mContext);
    }

    /**
     * For example, appId "A1" and key "k9" give "A1|k9", so the same ad key under two appIds maps
     * to two separate tasks.
     */
    private String progressKey(String key) {
        return mAppId + "|" + key;
    }

    @Override
    public void onDownloadStart(String key) {
        helper().updateStart(progressKey(key));
    }

    @Override
    public void onDownloadProgress(String key, int progress) {
        helper().updateProgress(progressKey(key), progress);
    }

    @Override
    public void onDownloadPaused(String key) {
        helper().pauseDownloadFromTornch(mContext, progressKey(key));
    }

    @Override
    public void onDownloadCompleted(String key, String filePath) {
        // filePath is not passed on; DownloadHelper receives only the task key.
        helper().updateDownloadEnd(progressKey(key));
    }

    @Override
    public void onDownloadFailed(String key, int code, String message) {
        LogUtils.LogD("TorchDownloadListener download failed " + key + " " + code + " " + message);
        helper().updateDownloadError(progressKey(key));
    }

    @Override
    public void onApkInstalled(String key) {
        helper().updateInstallEnd(progressKey(key));
    }
}
