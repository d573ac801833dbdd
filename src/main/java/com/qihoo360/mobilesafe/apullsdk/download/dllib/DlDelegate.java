/*
 * Callbacks a download thread uses to ask the host for the save location and user agent. It also
 * reports the server response, progress, success and the final status through them. Every callback
 * receives the same DlInfo for one download.
 */
package com.qihoo360.mobilesafe.apullsdk.download.dllib;

/**
 * DownloadThread 的回调。调用顺序：onInit、getSavePath / getSaveFileName、onStartDownload、getUserAgent，
 * 轮询中 onServerResponsed（得知长度时一次）与 onProgressChanged，成功时 onDownloadSucceed，
 * 最后总是 onStatusChanged 和 onExit。回调都在下载线程中执行。
 */
public interface DlDelegate {
    void onInit(DlInfo info);

    /** 保存目录；无法给出时抛 StopRequest，下载以 491 结束 */
    String getSavePath(DlInfo info) throws StopRequest;

    /** 保存文件名；无法给出时抛 StopRequest */
    String getSaveFileName(DlInfo info) throws StopRequest;

    void onStartDownload(DlInfo info);

    String getUserAgent(DlInfo info, String url);

    void onServerResponsed(DlInfo info, String contentType, long totalSize);

    void onProgressChanged(DlInfo info);

    void onDownloadSucceed(DlInfo info, String filePath);

    void onStatusChanged(DlInfo info, boolean isFinal);

    void onExit(DlInfo info);
}
