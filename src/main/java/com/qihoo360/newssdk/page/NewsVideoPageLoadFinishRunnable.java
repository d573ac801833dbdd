/*
 * Marks the list's load-more as failed, but only when the last visible row is at or past the
 * adapter's last item, e.g. position 9 of 10 items.
 */
package com.qihoo360.newssdk.page;

import com.qihoo360.newssdk.video.view.SimpleRefreshListView;

class NewsVideoPageLoadFinishRunnable implements Runnable {
    final NewsVideoPage mPage;

    public void run() {
        if (this.mPage.mListView.getLastVisiblePosition() >= this.mPage.mAdapter.getCount() - 1) {
            this.mPage.mListView.loadFinish(SimpleRefreshListView.LOAD_FAIL);
        }
    }

    NewsVideoPageLoadFinishRunnable(NewsVideoPage page) {
        this.mPage = page;
    }
}
