/*
 * Turns each download or install event into a broadcast Intent whose action names the event. Every
 * Intent carries the download id, plus a progress, error code, install type or file path where the
 * event has one. Every public method builds its Intent with intent and hands it to send. send
 * needs NewsSDK.getContext to be set and limits delivery to the app's own package.
 */
package com.qihoo360.newssdk.apull.export;

import android.content.Context;
import android.content.Intent;

import com.qihoo.msadsdk.download.DownloadDetail;
import com.qihoo.msadsdk.download.support.TaskUtil;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.control.sync.ApullActionConst;

/**
 * 宿主（或 SDK 自带的下载器）把下载状态告诉 SDK：每个状态转成一条本应用内的广播，
 * 由 DownloadSatusManager 分发给注册的卡片和页面。
 */
public class DownloadCallback {

    public static void onDownload(String downloadId) {
        send(intent(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOAD, downloadId));
    }

    public static void onProgressUpdate(String downloadId, int progress) {
        Intent intent = intent(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONPROGRESSUPDATE, downloadId);
        // Progress is passed on as given; no range is checked here.
        intent.putExtra(ApullActionConst.KEY_RESULT_PROGRESS, progress);
        send(intent);
    }

    public static void onDownloadPaused(String downloadId) {
        send(intent(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADPAUSEED, downloadId));
    }

    public static void onDownloadCanceled(String downloadId) {
        send(intent(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADCANCELED, downloadId));
    }

    public static void onDownloadFail(String downloadId, int errorCode) {
        Intent intent = intent(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFAILED, downloadId);
        intent.putExtra(ApullActionConst.KEY_RESULT_ERROR_CODE, errorCode);
        send(intent);
    }

    public static void onDownloadFinished(String downloadId) {
        Intent intent = intent(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFINISHED, downloadId);
        // 广告 SDK 的下载服务在通知前已存下任务，文件路径从任务里取
        DownloadDetail detail = TaskUtil.getTask(downloadId);
        // If no task is stored for this id, the broadcast goes out without a file path, so
        // receivers must handle a missing extra.
        if (detail != null) {
            intent.putExtra(ApullActionConst.KEY_RESULT_FILE_PATH, detail.fileSavePath);
        }
        send(intent);
    }

    public static void onStartInstallApk(String downloadId) {
        send(intent(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONSTARTINSTALLAPK, downloadId));
    }

    public static void onInstallingApk(String downloadId) {
        send(intent(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONINSTALLINGAPK, downloadId));
    }

    public static void onApkInstallFailed(String downloadId) {
        send(intent(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLFAILED, downloadId));
    }

    public static void onApkInstalled(String downloadId, int installType) {
        Intent intent = intent(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLED, downloadId);
        // installType is forwarded unchanged.
        intent.putExtra(ApullActionConst.KEY_RESULT_INSTALL_TYPE, installType);
        send(intent);
    }

    private static Intent intent(String action, String downloadId) {
        Intent intent = new Intent(action);
        // Receivers use this id to match the event to their own download.
        intent.putExtra(ApullActionConst.KEY_RESULT_DOWNLOAD_ID, downloadId);
        return intent;
    }

    private static void send(Intent intent) {
        Context context = NewsSDK.getContext();
        // Events sent before the SDK has a context are silently dropped.
        if (context == null) {
            return;
        }
        // 只发给本应用
        intent.setPackage(context.getPackageName());
        try {
            // Any exception from sendBroadcast is swallowed, so callers never see a delivery
            // failure.
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }
}
