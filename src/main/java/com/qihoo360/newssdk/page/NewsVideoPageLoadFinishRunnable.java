package com.qihoo360.newssdk.page;

class NewsVideoPageLoadFinishRunnable implements Runnable {
    final /* synthetic */ NewsVideoPage this$0;

    public void run() {
        // Loading is ended only when the list shows its last adapter row.
        if (this.this$0.mListView.getLastVisiblePosition() >= this.this$0.mAdapter.getCount() - 1) {
            this.this$0.mListView.loadFinish(2);
        }
    }

    NewsVideoPageLoadFinishRunnable(NewsVideoPage this$0) {
        this.this$0 = this$0;
    }
}
