/*
 * Abstract Drawable driven by a ValueAnimator. startAnim runs an int from 0 to 10000 over the set
 * duration, pushes each value through setLevel, and forwards start, level changes and end to the
 * listener. Subclasses draw from getLevel(). Interpolator and duration changes apply at the next
 * startAnim, while the listener field is read on every callback.
 */
package com.qihoo360.newssdk.ui.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 在动画过程中把 level 从 0 变到 10000 的 Drawable，子类按 level 绘制进度。
 */
public abstract class LevelAnimDrawable extends Drawable {

    public interface LvlAnimListener {
        void onAnimStart();

        void onLevelChanged(int level);

        void onAnimationEnd();
    }

    /**
     * The top of Drawable's level range, so 10000 means fully progressed.
     */
    private static final int MAX_LEVEL = 10000;

    private Interpolator mInterpolator = new LinearInterpolator();
    private LvlAnimListener mListener;
    /**
     * The duration is in milliseconds and stays 3000 unless setDuration is called before
     * startAnim.
     */
    private long mDuration = 3000;
    private ValueAnimator mAnimator;
    private int mAlpha = 255;

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setAnimationListener(LvlAnimListener listener) {
        mListener = listener;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * 从 level 0 开始播放，重复调用会重新开始
     */
    public void startAnim() {
        if (mAnimator != null) {
            // Listeners are removed before cancel because cancel would otherwise deliver
            // onAnimationEnd for the abandoned run to mListener.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(0, MAX_LEVEL);
        mAnimator.setDuration(mDuration);
        // A null interpolator leaves the animator's default in place.
        if (mInterpolator != null) {
            mAnimator.setInterpolator(mInterpolator);
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int level = (Integer) animation.getAnimatedValue();
                // setLevel returns true only when the level actually changes, so repeated values,
                // such as two frames both at 10000, do not reach onLevelChanged.
                if (setLevel(level) && mListener != null) {
                    mListener.onLevelChanged(level);
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationEnd();
                }
            }
        });
        // Resetting to level 0 before the first frame keeps a restart from briefly showing the old
        // progress.
        setLevel(0);
        mAnimator.start();
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returning true marks the level change as handled, which is also what lets setLevel
        // return true.
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha is only stored; subclasses read it back through getAlpha when they draw.
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
