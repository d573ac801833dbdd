/*
 * ViewPager whose touch interception and touch handling swallow any exception thrown by the base
 * class and then report the event as not consumed; dispatch passes through unchanged.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SliderViewPager extends ViewPager {

    public SliderViewPager(Context context) {
        super(context);
    }

    public SliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A failure while handling a touch ends that event quietly instead of propagating.
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {

        }

        return false;
    }
}
