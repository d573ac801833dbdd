/*
 * Turns a Bundle of download parameters into DownloadArgs and hands them to a background service
 * in an Intent, with an operation type and the download id. DownloadService is used when running
 * in the main process and ExitDownloadService in any other process. startDownload is
 * executeDownload with the type fixed to STATUS_TYPE_DOWNLOAD.
 */
package com.qihoo.msadsdk.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.PackageUtil;

public class DownloadClient {
    private static final String TAG = "DownloadClient";
    private static final boolean DEBUG = NewsSDK.isDebug();

    public static void startDownload(Context context, String downloadid, Bundle params) {
        if (DEBUG) {
            Log.d(TAG, "startDownload params:" + params.toString());
        }
        executeDownload(context, downloadid, params, DownloadConst.STATUS_TYPE_DOWNLOAD);
    }

    public static void executeDownload(Context context, String downloadid, Bundle params, int type) {
        if (DEBUG) {
            Log.d(TAG, "executeDownload params:" + params.toString());
        }
        try {
            DownloadArgs args = DownloadArgs.conventFromBundle(downloadid, params);
            Intent service;
            if (PackageUtil.isMainProcess(context)) {
                service = new Intent(context, DownloadService.class);
            } else {
                service = new Intent(context, ExitDownloadService.class);
            }
            // The args are sent as the JSON string from toJsonString, which
            // DownloadArgs.createFromJsonString can turn back into an object.
            service.putExtra("news_download_service_type_tag", type);
            service.putExtra("news_download_service_id_tag", downloadid);
            service.putExtra("news_download_service_args_tag", args.toJsonString());
            // Any failure while building or starting the service is swallowed, so the caller gets
            // no sign that the request was dropped.
            context.startService(service);
        } catch (Exception e) {
        }
    }
}
