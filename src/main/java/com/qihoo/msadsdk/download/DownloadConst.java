/*
 * Integer codes for the download and install states stored in DownloadDetail.currentState, plus
 * the cap on automatic restarts. DownloadManager compares states against these codes, and
 * checkTask stops restarting a task once its autoRetryTimes passes MAX_RETRY_TIMES.
 */
package com.qihoo.msadsdk.download;

public class DownloadConst {
    /**
     * Also the operation type that DownloadClient.startDownload sends with its service Intent.
     */
    public static final int STATUS_TYPE_DOWNLOAD = 1;
    public static final int STATUS_TYPE_DOWNLOADING = 2;
    public static final int STATUS_TYPE_UPDATE_PROGRESS = 3;
    public static final int STATUS_TYPE_DOWNLOAD_PAUSED = 4;
    public static final int STATUS_TYPE_DOWNLOAD_CANCELED = 5;
    public static final int STATUS_TYPE_DOWNLOAD_DELETED = 6;
    public static final int STATUS_TYPE_DOWNLOAD_FAILED = 7;
    public static final int STATUS_TYPE_DOWNLOAD_FINISHED = 8;
    public static final int STATUS_TYPE_INSTALL = 9;
    public static final int STATUS_TYPE_INSTALLING = 10;
    public static final int STATUS_TYPE_INSTALL_FAILED = 11;
    public static final int STATUS_TYPE_INSTALL_FINISHED = 12;

    public static final int MAX_RETRY_TIMES = 10; //下载重试次数
}
