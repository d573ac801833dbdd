/*
 * Read-only settings for an app offered for download: an enable switch, the app's identity,
 * version, size and MD5, its download URL and alert text, and a limit on guide count.
 */
package com.qihoo360.newssdk.control.exporter;

/**
 * 导流应用的配置：开关、应用信息、下载地址和引导次数上限。KuaiSExporter 按它下载、安装和引导。
 */
public interface IExportConfig {
    String getExportAppId();

    String getExportAppName();

    String getExportAppPackageName();

    String getExportAppVersionName();

    long getExportAppVersionCode();

    long getExportAppSize();

    boolean isEnable();

    String getExportAppDownloadUrl();

    String getExportAppMd5();

    String getExportAppDownloadAlert();

    int getMaxGuideCount();
}
