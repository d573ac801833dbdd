/*
 * Runnable that defers the page's loadVideoInfoWithNetCheck so it can be posted and run later.
 */
package com.qihoo360.newssdk.page;

class NewsVideoPageLoadInfoRunnable implements Runnable {
    final NewsVideoPage mPage;

    public void run() {
        this.mPage.loadVideoInfoWithNetCheck();
    }

    NewsVideoPageLoadInfoRunnable(NewsVideoPage page) {
        this.mPage = page;
    }
}
