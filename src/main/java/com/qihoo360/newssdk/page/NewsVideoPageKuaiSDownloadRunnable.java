/*
 * Runnable that starts the KuaiS download with the SDK-wide context rather than the page it
 * stores, which run never reads.
 */
package com.qihoo360.newssdk.page;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.exporter.KuaiSExporter;

class NewsVideoPageKuaiSDownloadRunnable implements Runnable {
    final NewsVideoPage mPage;

    public void run() {
        KuaiSExporter.startKuaiSDownload(NewsSDK.getContext());
    }

    NewsVideoPageKuaiSDownloadRunnable(NewsVideoPage page) {
        this.mPage = page;
    }
}
