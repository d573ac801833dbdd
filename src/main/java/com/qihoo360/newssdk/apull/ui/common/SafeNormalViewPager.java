/*
 * ViewPager whose touch interception, dispatch and handling swallow any exception thrown by the
 * base implementation.
 */
package com.qihoo360.newssdk.apull.ui.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SafeNormalViewPager extends ViewPager {

    public SafeNormalViewPager(Context context) {
        super(context);
    }

    public SafeNormalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            // After a failure the event is reported as not intercepted or not handled, the same
            // result as when the pager ignores it.
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }
}
