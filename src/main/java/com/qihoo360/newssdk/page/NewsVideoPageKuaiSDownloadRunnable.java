package com.qihoo360.newssdk.page;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.exporter.KuaiSExporter;

class NewsVideoPageKuaiSDownloadRunnable implements Runnable {
    final /* synthetic */ NewsVideoPage this$0;

    public void run() {
        // Starts the download with the SDK-wide context, not the page itself.
        KuaiSExporter.startKuaiSDownload(NewsSDK.getContext());
    }

    NewsVideoPageKuaiSDownloadRunnable(NewsVideoPage this$0) {
        this.this$0 = this$0;
    }
}
