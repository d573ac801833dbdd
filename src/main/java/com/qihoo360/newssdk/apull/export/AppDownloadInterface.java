package com.qihoo360.newssdk.apull.export;

import android.content.Context;
import android.os.Bundle;

/**
 * 宿主提供的应用下载能力（NewsSDK.setDownloadInterface）。
 */
public interface AppDownloadInterface {
    /**
     * @param downloadId 下载任务 id
     * @param options    KEY_DOWNLOAD_* 参数（应用名、包名、地址、大小、安装方式等）
     */
    void startDownload(Context context, String downloadId, Bundle options);
}
