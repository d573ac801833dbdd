/*
 * Callbacks for clicks on download-finished and install-finished notifications, each identified by
 * download id.
 */
package com.qihoo360.newssdk.apull.control.sync;

public interface DownloadNotifySyncInterface {

    // 下载完成通知，点击后调用该接口
    void onDownloadedNotifyClicked(String downloadId);

    // 安装完成通知，点击后调用该接口
    void onInstalledNotifyClicked(String downloadId);
}
