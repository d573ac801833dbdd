/*
 * Runs the GDT SDK's download service unchanged, logging its creation only when the news SDK is in
 * debug mode.
 */
package com.qihoo.msadplugin;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qq.e.comm.DownloadService;

public class GDTService extends DownloadService {
    @Override
    public void onCreate() {
        super.onCreate();
        if (NewsSDK.isDebug()) {
            Log.i("msadplugin", "GDTService");
        }
    }
}
