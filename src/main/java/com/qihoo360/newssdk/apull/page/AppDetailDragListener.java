/*
 * Closes the detail activity when the drag layout reports a finished scroll. An unfinished drag
 * leaves the screen open.
 */
package com.qihoo360.newssdk.apull.page;

import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;

class AppDetailDragListener implements DragRightDownLayout.OnDragListener {

    private final AppDetailActivity activity;
    AppDetailDragListener(AppDetailActivity activity){
        this.activity= activity;
    }
    @Override
    public void onScrollFinish(boolean finished) {
        if (finished) {
            activity.finish();
        }
    }
}
