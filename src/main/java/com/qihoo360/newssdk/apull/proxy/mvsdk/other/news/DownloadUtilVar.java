/*
 * Holds only static Method fields and no logic. The class serves as a shared table that code
 * elsewhere fills and reads, and any entry may be null.
 */
package com.qihoo360.newssdk.apull.proxy.mvsdk.other.news;

import java.lang.reflect.Method;

/**
 * Method handles on DownloadUtil; null until MvSdkProxyManager.init resolves them.
 */
public class DownloadUtilVar {

    public static Method onDownloadStarted;
    public static Method onDownloadProgress;
    public static Method onDownloadCompleted;
    public static Method onDownloadError;
    public static Method onApkInstalled;
    public static Method onApkActived;
    public static Method startDownload;
    public static Method pauseDownload;
    public static Method cancelDownload;
}
