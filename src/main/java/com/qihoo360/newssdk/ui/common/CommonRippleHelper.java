/*
 * Draws a fading circle that grows from the touch point to the host view's farthest corner over
 * 300 ms, optionally clipped to a rounded rectangle. The host feeds it touch events and calls
 * onRippleDraw from its own onDraw. A click that arrives mid-animation is only flagged. The host's
 * performClick then runs when the animation ends, or when a new press cancels the animation.
 * mDrawing marks the animating period that the host checks.
 */
package com.qihoo360.newssdk.ui.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 水波纹效果：按下处起一个逐渐扩散、变淡的圆，扩满整个 view 后消失。
 * 波纹动画进行中发生的点击，推迟到动画结束后再交给 view 执行。
 */
public class CommonRippleHelper {

    private static final int RIPPLE_DURATION = 300;
    private static final int RIPPLE_COLOR = 0x1f000000;
    /**
     * The alpha byte of the ripple colour, 31, which the animation fades to half.
     */
    private static final int RIPPLE_ALPHA = RIPPLE_COLOR >>> 24;

    private final View mView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mRoundRadius;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    private boolean mDrawing;
    private boolean mPendingClick;
    private boolean mDisabled;
    private ValueAnimator mAnimator;

    public CommonRippleHelper(View view) {
        mView = view;
        mPaint.setColor(RIPPLE_COLOR);
    }

    public void setRoundRadius(float radius) {
        mRoundRadius = radius;
    }

    public void onRippleTouch(MotionEvent event) {
        if (mDisabled || !mView.isEnabled()) {
            return;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mCenterX = event.getX();
            mCenterY = event.getY();
            startRipple();
        }
    }

    private void startRipple() {
        cancelAnimator();
        // The radius reaches the farthest corner. In a 100x40 view pressed at (30, 10), dx is 70,
        // dy is 30 and the radius is about 76.2.
        float dx = Math.max(mCenterX, mView.getWidth() - mCenterX);
        float dy = Math.max(mCenterY, mView.getHeight() - mCenterY);
        final float maxRadius = (float) Math.sqrt(dx * dx + dy * dy);
        mDrawing = true;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(RIPPLE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                mRadius = maxRadius * f;
                // Alpha drops linearly from 31 at the start to 15 at the end.
                mPaint.setAlpha((int) (RIPPLE_ALPHA * (1f - f * 0.5f)));
                mView.invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // mDrawing is cleared before the pending click runs, so the host's performClick
                // takes its normal path instead of deferring again.
                mDrawing = false;
                mRadius = 0;
                mView.invalidate();
                if (mPendingClick) {
                    mPendingClick = false;
                    mView.performClick();
                }
            }
        });
        mAnimator.start();
    }

    public void onRippleDraw(Canvas canvas) {
        if (!mDrawing || mRadius <= 0) {
            return;
        }
        int save = canvas.save();
        // With no corner radius set, no clip is applied.
        if (mRoundRadius > 0) {
            mRect.set(0, 0, mView.getWidth(), mView.getHeight());
            mClipPath.reset();
            mClipPath.addRoundRect(mRect, mRoundRadius, mRoundRadius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        canvas.restoreToCount(save);
    }

    public boolean isDrawRippleDrawing() {
        return mDrawing;
    }

    /**
     * 波纹动画中的点击：动画结束后再执行
     */
    public void performClick() {
        mPendingClick = true;
    }

    /**
     * 立即结束波纹（不执行推迟的点击）
     */
    public void clearRipple() {
        // The flag is cleared before cancelAnimator, which would otherwise run the deferred click.
        mPendingClick = false;
        cancelAnimator();
        mDrawing = false;
        mRadius = 0;
        mView.invalidate();
    }

    /**
     * 释放：停止动画，view 不再持有动画对象
     */
    public void releaseRipple() {
        clearRipple();
        mAnimator = null;
    }

    /**
     * 关闭水波纹效果
     */
    public void disableRipple() {
        // Nothing in this class resets the flag, so later touches start no ripple.
        mDisabled = true;
        clearRipple();
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            ValueAnimator a = mAnimator;
            mAnimator = null;
            // Listeners are removed first so cancel does not fire onAnimationEnd. A pending click
            // is therefore run here, for example when a new press interrupts the ripple.
            a.removeAllListeners();
            a.cancel();
            if (mPendingClick) {
                mPendingClick = false;
                mDrawing = false;
                mView.performClick();
            }
        }
    }
}
