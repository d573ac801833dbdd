package com.qihoo360.newssdk.page;

class NewsVideoPageLoadInfoRunnable implements Runnable {
    final /* synthetic */ NewsVideoPage this$0;

    public void run() {
        // Wraps the page's load call so it can be passed wherever a Runnable is expected.
        this.this$0.loadVideoInfoWithNetCheck();
    }

    NewsVideoPageLoadInfoRunnable(NewsVideoPage this$0) {
        this.this$0 = this$0;
    }
}
