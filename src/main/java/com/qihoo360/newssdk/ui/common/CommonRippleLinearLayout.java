/*
 * LinearLayout that draws a touch ripple through a CommonRippleHelper. Every touch goes to the
 * helper before normal dispatch, and the ripple is painted before the layout's own drawing. While
 * a ripple is animating, the click is handed to the helper instead of running at once.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 线性布局的水波纹view
 */
public class CommonRippleLinearLayout extends LinearLayout {
    private final CommonRippleHelper mRippleHelper;

    public CommonRippleLinearLayout(Context context) {
        this(context, null);
    }

    public CommonRippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this line the ripple would never be painted.
        setWillNotDraw(false);
        mRippleHelper = new CommonRippleHelper(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 事件分发
        mRippleHelper.onRippleTouch(event);
        // The helper only watches the event, so children still receive it as usual.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制水波纹
        mRippleHelper.onRippleDraw(canvas);
        // The ripple is drawn first, so the layout's own drawing sits on top of it.
        super.onDraw(canvas);
    }

    @Override
    public boolean performClick() {
        // While the ripple animates, the helper receives the click and true is returned without
        // calling super.
        if (mRippleHelper.isDrawRippleDrawing()) {
            // 如果水波纹正在动画中
            mRippleHelper.performClick();
            return true;
        }
        return super.performClick();
    }

    /**
     * 释放水波纹
     */
    public void releaseRipple() {
        mRippleHelper.releaseRipple();
    }
     
}
