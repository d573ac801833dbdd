/*
 * Fans one download-state change out two ways: first it calls the matching static DownloadCallback
 * hook in this process, then it broadcasts a matching action intent that other receivers can hear.
 * Both passes switch on the same currentState and carry the task's downloadid, so a new state
 * needs a case in each switch to reach both kinds of listener. The broadcast also carries the
 * detail's JSON form, and only receivers holding the package-named permission get it.
 */
package com.qihoo.msadsdk.download.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.msadsdk.download.DownloadConst;
import com.qihoo.msadsdk.download.DownloadDetail;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.export.DownloadCallback;

/**
 * Holds only a static entry point and keeps no state between calls.
 */
public class DownloadStatusNotify {

    /**
     * 下载状态发送变化时通知
     *
     * @param detail 下载详情
     */
    public static void notifyDownloadStatus(Context context, DownloadDetail detail) {
        // A state with no case here reaches no callback, and below it gets no intent, so nothing
        // is broadcast for it either.
        switch (detail.currentState) {
            // DOWNLOAD and DOWNLOADING both report as onDownload, so listeners see the two states
            // as one event.
            case DownloadConst.STATUS_TYPE_DOWNLOAD:
                DownloadCallback.onDownload(detail.args.downloadid);
                break;
            case DownloadConst.STATUS_TYPE_DOWNLOADING:
                DownloadCallback.onDownload(detail.args.downloadid);
                break;
            case DownloadConst.STATUS_TYPE_UPDATE_PROGRESS:
                // Integer division truncates the percent: 1023 of 2048 bytes gives 102300 / 2048 =
                // 49, not 50. A fileSize of zero or less leaves it at 0 instead of dividing by
                // zero.
                int percent = 0;
                if (detail.fileSize > 0) {
                    percent = (int) (detail.downloadFileSize * 100 / detail.fileSize);
                }
                DownloadCallback.onProgressUpdate(detail.args.downloadid, percent);
                break;
            case DownloadConst.STATUS_TYPE_DOWNLOAD_PAUSED:
                DownloadCallback.onDownloadPaused(detail.args.downloadid);
                break;
            case DownloadConst.STATUS_TYPE_DOWNLOAD_CANCELED:
                DownloadCallback.onDownloadCanceled(detail.args.downloadid);
                break;
            case DownloadConst.STATUS_TYPE_DOWNLOAD_FAILED:
                // The failure path has no real error code, so -1 is passed here and again in the
                // broadcast extras.
                DownloadCallback.onDownloadFail(detail.args.downloadid, -1);
                break;
            case DownloadConst.STATUS_TYPE_DOWNLOAD_FINISHED:
                DownloadCallback.onDownloadFinished(detail.args.downloadid);
                break;
            case DownloadConst.STATUS_TYPE_INSTALL:
                DownloadCallback.onStartInstallApk(detail.args.downloadid);
                break;
            case DownloadConst.STATUS_TYPE_INSTALLING:
                DownloadCallback.onInstallingApk(detail.args.downloadid);
                break;
            case DownloadConst.STATUS_TYPE_INSTALL_FAILED:
                DownloadCallback.onApkInstallFailed(detail.args.downloadid);
                break;
            case DownloadConst.STATUS_TYPE_INSTALL_FINISHED:
                // iType is reported exactly as it was set on the detail before the install;
                // PackageHelper sets it to 1.
                DownloadCallback.onApkInstalled(detail.args.downloadid, detail.iType);
                break;
            default:
                break;
        }

        // Any exception in the broadcast half is dropped, so a failing toJsonString or
        // sendBroadcast cannot undo the callback half, which has already run.
        try {
            Intent intent = null;
            Bundle extra = new Bundle();
            switch (detail.currentState) {
                case DownloadConst.STATUS_TYPE_DOWNLOAD:
                    intent = new Intent(DownloadNotifyConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOAD);
                    break;
                case DownloadConst.STATUS_TYPE_DOWNLOADING:
                    intent = new Intent(DownloadNotifyConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOAD);
                    break;
                case DownloadConst.STATUS_TYPE_UPDATE_PROGRESS:
                    // The percent is recomputed the same way as in the callback pass, so both
                    // kinds of listener get the same number.
                    int percent = 0;
                    if (detail.fileSize > 0) {
                        percent = (int) (detail.downloadFileSize * 100 / detail.fileSize);
                    }
                    intent = new Intent(DownloadNotifyConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONPROGRESSUPDATE);
                    extra.putInt(DownloadNotifyConst.KEY_RESULT_PROGRESS, percent);
                    break;
                case DownloadConst.STATUS_TYPE_DOWNLOAD_PAUSED:
                    intent = new Intent(DownloadNotifyConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADPAUSEED);
                    break;
                case DownloadConst.STATUS_TYPE_DOWNLOAD_CANCELED:
                    intent = new Intent(DownloadNotifyConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADCANCELED);
                    break;
                case DownloadConst.STATUS_TYPE_DOWNLOAD_FAILED:
                    intent = new Intent(DownloadNotifyConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFAILED);
                    extra.putInt(DownloadNotifyConst.KEY_RESULT_ERROR_CODE, -1);
                    break;
                case DownloadConst.STATUS_TYPE_DOWNLOAD_FINISHED:
                    intent = new Intent(DownloadNotifyConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFINISHED);
                    break;
                case DownloadConst.STATUS_TYPE_INSTALL:
                    intent = new Intent(DownloadNotifyConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONSTARTINSTALLAPK);
                    break;
                case DownloadConst.STATUS_TYPE_INSTALLING:
                    intent = new Intent(DownloadNotifyConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONINSTALLINGAPK);
                    break;
                case DownloadConst.STATUS_TYPE_INSTALL_FAILED:
                    intent = new Intent(DownloadNotifyConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLFAILED);
                    break;
                case DownloadConst.STATUS_TYPE_INSTALL_FINISHED:
                    intent = new Intent(DownloadNotifyConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLED);
                    extra.putInt(DownloadNotifyConst.KEY_RESULT_INSTALL_TYPE, detail.iType);
                    break;
                default:
                    break;
            }
            // The id and JSON detail go into the bundle for every state, but the bundle is only
            // sent when a case above created an intent.
            extra.putString(DownloadNotifyConst.KEY_RESULT_DOWNLOAD_ID, detail.args.downloadid);
            extra.putString(DownloadNotifyConst.KEY_RESULT_DETAIL, detail.toJsonString());
            if (intent != null) {
                intent.putExtras(extra);
                // NewsSDK.getPkgName() supplies the prefix of the required permission, so only
                // receivers holding "<package>.permission.NEWS_SDK_BROADCAST" get this intent.
                context.sendBroadcast(intent, NewsSDK.getPkgName() +".permission.NEWS_SDK_BROADCAST");
            }
        } catch (Exception e) {
        }
    }
}
