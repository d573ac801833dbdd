package com.qihoo360.newssdk.page;

import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;

/**
 * Only a drag that ends in the open state closes the page.
 */
class NewsVideoPageDragCloseListener implements DragRightDownLayout.OnDragListener {
    final /* synthetic */ NewsVideoPage this$0;

    public void onScrollFinish(boolean openFlag) {
        if (openFlag) {
            this.this$0.finish();
        }
    }

    NewsVideoPageDragCloseListener(NewsVideoPage this$0) {
        this.this$0 = this$0;
    }
}
