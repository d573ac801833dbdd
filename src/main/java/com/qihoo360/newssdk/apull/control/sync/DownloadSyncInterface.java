/*
 * Download and install lifecycle callbacks, which DownloadSatusManager calls while holding the
 * lock of the list the listener sits in. There is no delete callback; delete broadcasts arrive as
 * onDownloadCanceled.
 */
package com.qihoo360.newssdk.apull.control.sync;

public interface DownloadSyncInterface {

    /*下载开始*/
    void onDownload(String downloadId);

    /*下载进度更新*/
    void onProgressUpdate(String downloadId, int progress, String path);

    /*下载完成*/
    void onDownloadFinished(String downloadId, String path);

    /*下载失败*/
    void onDownloadFailed(String downloadId, int errorCode);

    /*下载暂停*/
    void onDownloadPaused(String downloadId);

    /*下载恢复*/
    void onDownloadResumed(String downloadId);

    /*下载取消*/
    void onDownloadCanceled(String downloadId);

    /*开始安装apk*/
    void onStartInstallApk(String downloadId);

    /*安装apk*/
    void onInstallingApk(String downloadId);

    /*成功安装apk*/
    void onApkInstalled(String downloadId, int installType);

    /*安装apk失败*/
    void onApkInstallFailed(String downloadId);
}
