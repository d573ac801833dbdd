/*
 * Closes the video page when a right-down drag finishes in the open state; a drag that ends
 * without opening leaves the page as it is.
 */
package com.qihoo360.newssdk.page;

import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;

class NewsVideoPageDragCloseListener implements DragRightDownLayout.OnDragListener {
    final NewsVideoPage mPage;

    public void onScrollFinish(boolean openFlag) {
        if (openFlag) {
            this.mPage.finish();
        }
    }

    NewsVideoPageDragCloseListener(NewsVideoPage page) {
        this.mPage = page;
    }
}
