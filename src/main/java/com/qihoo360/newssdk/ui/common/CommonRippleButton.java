/*
 * A TextView button that passes its touches and drawing to a CommonRippleHelper. While a ripple is
 * animating, it defers its click until the ripple ends.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 带水波纹的按钮（圆角由 setRoundRadius 指定）。
 */
public class CommonRippleButton extends TextView {

    private final CommonRippleHelper mRippleHelper;

    public CommonRippleButton(Context context) {
        this(context, null, 0);
    }

    public CommonRippleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param defStyle 小于 0 时不使用默认样式
     */
    public CommonRippleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle < 0 ? 0 : defStyle);
        mRippleHelper = new CommonRippleHelper(this);
    }

    public void setRoundRadius(float radius) {
        mRippleHelper.setRoundRadius(radius);
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches reach the helper before normal handling, so the ripple starts from the press
        // point on ACTION_DOWN.
        mRippleHelper.onRippleTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before the text so the ripple sits beneath it.
        mRippleHelper.onRippleDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean performClick() {
        // Returns true at once. When the animation ends, the helper calls performClick again after
        // drawing has stopped, and that call takes the normal path.
        if (mRippleHelper.isDrawRippleDrawing()) {
            mRippleHelper.performClick();
            return true;
        }
        return super.performClick();
    }
}
