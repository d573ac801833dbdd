package com.qihoo360.newssdk.page;

import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;

/**
 * Only a drag that ends in the open state closes the page.
 */
class NewsVideoPage$1 implements DragRightDownLayout.OnDragListener {
    final /* synthetic */ NewsVideoPage this$0;

    public void onScrollFinish(boolean openFlag) {
        if (openFlag) {
            this.this$0.finish();
        }
    }

    NewsVideoPage$1(NewsVideoPage this$0) {
        this.this$0 = this$0;
    }
}
