package com.qihoo360.newssdk.apull.proxy.mvsdk.engine.download;

/**
 * 下载apk监听类，集成接口，在外面自定义下载apk实现方式；
 */
public interface ApkListener {
    /**
     * 开始下载Apk
     */
    void onApkDownloadStart(String url);

    /**
     * 继续下载Apk
     */
    void onApkDownloadContinued(String url);

    /**
     * 下载进度
     */
    void onApkDownloadProgress(String url, int progress);

    /**
     * 暂停下载Apk
     */
    void onApkDownloadPaused(String url);

    /**
     * 下载Apk出错
     */
    void onApkDownloadFailed(String url);

    /**
     * 取消下载Apk
     */
    void onApkDownloadCanceled(String url);

    /**
     * 下载Apk完成
     */
    void onApkDownloadCompleted(String url);

    /**
     * 安装完成
     */
    void onApkInstallCompleted(String url, String packageName);
}
