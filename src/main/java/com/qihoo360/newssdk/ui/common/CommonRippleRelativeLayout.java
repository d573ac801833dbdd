/*
 * RelativeLayout with the same ripple handling as the linear variant, plus extra controls. Touches
 * reach the ripple helper only while the layout is clickable. It also lets callers clear, release
 * or disable the ripple through the helper.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 相对布局的水波纹view
 */
public class CommonRippleRelativeLayout extends RelativeLayout {
    private final CommonRippleHelper mRippleHelper;

    public CommonRippleRelativeLayout(Context context) {
        this(context, null);
    }

    public CommonRippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drawing must be enabled so onDraw runs and the ripple can be painted.
        setWillNotDraw(false);
        mRippleHelper = new CommonRippleHelper(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Non-clickable layouts skip the helper, so they show no ripple but their children still
        // get events.
        if (!isClickable()) {
            // 如果设置不可点则返回
            return super.dispatchTouchEvent(event);
        }
        
        // 事件分发
        mRippleHelper.onRippleTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制水波纹
        mRippleHelper.onRippleDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean performClick() {
        // A click that arrives during the ripple animation goes to the helper, which reports it
        // handled.
        if (mRippleHelper.isDrawRippleDrawing()) {
            // 如果水波纹正在动画中
            mRippleHelper.performClick();
            return true;
        }
        return super.performClick();
    }

    /**
     * 清除水波纹
     */
    public void clearRipple() {
        // Clears the ripple through the helper.
        mRippleHelper.clearRipple();
    }
    
    /**
     * 释放水波纹
     */
    public void releaseRipple() {
        // Releases the ripple through the helper.
        mRippleHelper.releaseRipple();
    }

    /**
     * 禁用水波纹
     */
    public void disableRipple() {
        // Disables the ripple through the helper.
        mRippleHelper.disableRipple();
    }
}
