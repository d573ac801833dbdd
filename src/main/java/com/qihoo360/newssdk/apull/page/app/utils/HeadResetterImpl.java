/*
 * Applies a given height to a page's header placeholder, choosing the mechanism by whether the
 * view already carries LayoutParams.
 */
package com.qihoo360.newssdk.apull.page.app.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * 把分页顶部的占位区调成页面头部的高度：已在布局里的占位 View 改 LayoutParams 的高度，
 * 还没有加入父容器的列表头（只靠上边距撑开）改上边距。
 */
public class HeadResetterImpl extends HeadResetterProxy {

    public HeadResetterImpl(int headHeight) {
        super(headHeight);
    }

    @Override
    public void resetHeader(View headerView, int height) {
        if (headerView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            headerView.setLayoutParams(lp);
        } else {
            // Left, right and bottom padding are kept; only the top padding takes the new height.
            headerView.setPadding(headerView.getPaddingLeft(), height,
                    headerView.getPaddingRight(), headerView.getPaddingBottom());
        }
    }
}
