/*
 * A ViewPager whose paging can be switched off with setCanScroll; while off, it reports that it
 * cannot scroll and neither intercepts nor handles touch events.
 */
package com.qihoo360.newssdk.page.helper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NewsPortalViewPager extends ViewPager {

    private boolean canScroll = true;

    public NewsPortalViewPager(Context context) {
        super(context);
    }

    public NewsPortalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!canScroll) {
            return false;
        }

        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so the superclass never sees the event while paging is off.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
