/*
 * Describes the exported video app through IExportConfig: a fixed package and display name, a
 * download URL and a cap on guide shows. Id, version, size and MD5 are null or 0, so the download
 * id depends on the URL alone. KuaiSExporter.init overwrites enable, downloadUrl and
 * max_guide_count from SDK settings.
 */
package com.qihoo360.newssdk.control.exporter;

public class KuaiSConfig implements IExportConfig {

    public static final String PKG_NAME = "com.lightsky.video";

    /**
     * False until KuaiSExporter.init sets it; isEnable gates the exporter's download and guide
     * checks.
     */
    public boolean enable;

    public String downloadUrl = "http://downloads.example/video/video_app.apk"; // 下载地址
    public int max_guide_count = 3;

    @Override
    public String getExportAppId() {
        return null;
    }

    @Override
    public String getExportAppName() {
        return "快视频";
    }

    @Override
    public String getExportAppPackageName() {
        return PKG_NAME;
    }

    @Override
    public String getExportAppVersionName() {
        return null;
    }

    @Override
    public long getExportAppVersionCode() {
        return 0;
    }

    @Override
    public long getExportAppSize() {
        return 0;
    }

    @Override
    public boolean isEnable() {
        return enable;
    }

    @Override
    public String getExportAppDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getExportAppMd5() {
        return null;
    }

    @Override
    public String getExportAppDownloadAlert() {
        return "";
    }

    @Override
    public int getMaxGuideCount() {
        return max_guide_count;
    }
}
