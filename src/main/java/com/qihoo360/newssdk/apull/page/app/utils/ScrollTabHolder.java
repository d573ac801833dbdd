package com.qihoo360.newssdk.apull.page.app.utils;

import android.view.View;

/**
 * 详情页实现：各分页滚动时通知页面移动头部，分页也可以让页面切到另一页。
 */
public interface ScrollTabHolder {
    /** 切到第 pos 页 */
    void adjustScroll(int pos);

    /** 第 pagerposition 页的内容滚动了 */
    void onScroll(View view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerposition);
}
