/*
 * A ScrollView whose owner can force or forbid interception of touch events, and which reports
 * size and scroll changes to a single listener. setForceIntercept sets the mode that every
 * intercept check reads. setSizeListener installs the one listener that both onSizeChanged and
 * onScrollChanged call; a new call replaces it.
 */
package com.qihoo360.newssdk.videoad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VideoAdScrollView extends ScrollView {

    private OnSizeChangedListener onSizeChangeL;
    private int forceIntercept;

    public VideoAdScrollView(Context context) {
        super(context);
    }

    public VideoAdScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any exception thrown by ScrollView's touch handling is swallowed, and the event is then
        // reported as not handled.
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Mode 1 takes every gesture away from the children and mode 2 leaves every gesture to
        // them. Any other value, including the default 0, falls back to ScrollView's own decision.
        if (forceIntercept == 1) {
            return true;
        }
        if (forceIntercept == 2) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onSizeChangeL != null) {
            onSizeChangeL.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener hears the new size before ScrollView itself handles it, while scroll
        // changes are passed on only after super has run.
        if (onSizeChangeL != null) {
            onSizeChangeL.onSizeChanged(w, h, oldw, oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public void setSizeListener(OnSizeChangedListener l) {
        onSizeChangeL = l;
    }

    public void setForceIntercept(int force) {
        forceIntercept = force;
    }
}
