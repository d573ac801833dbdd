/*
 * Collapsible title bar container. setTitleShowPercent stores a percentage clamped to 0-100 and
 * requests layout, and onMeasure shrinks the measured height to that share of the full height.
 * onLayout then shifts every child up by the hidden amount, so the bottom part of the bar stays
 * visible.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 新闻门户的频道标题栏容器：可按百分比显示（列表上滑时标题栏随之收起，下滑时展开）。
 * 收起时只占完整高度的对应比例，内容向上移出。
 */
public class NewsPortalTitleRelaLayout extends RelativeLayout {

    private int mShowPercent = 100;

    public NewsPortalTitleRelaLayout(Context context) {
        super(context);
    }

    public NewsPortalTitleRelaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsPortalTitleRelaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param percent 0 ~ 100，超出范围时取边界值
     */
    public void setTitleShowPercent(int percent) {
        percent = Math.max(0, Math.min(100, percent));
        // Layout is requested only when the clamped value actually changes, so repeated calls with
        // the same percent do nothing.
        if (percent != mShowPercent) {
            mShowPercent = percent;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mShowPercent < 100) {
            int full = getMeasuredHeight();
            setMeasuredDimension(getMeasuredWidth(), full * mShowPercent / 100);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 收起的部分从顶部移出
        int hidden = getMeasuredHeight() * 100 / Math.max(1, mShowPercent) - getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(mShowPercent == 0 ? 0 : -hidden);
        }
    }
}
