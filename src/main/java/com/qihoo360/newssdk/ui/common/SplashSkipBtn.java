/*
 * A TextView that shows a circular countdown behind its text, drawn by a SplashSkipBtnDrawable
 * that init builds and sets as the background. startAnim only forwards to that drawable, so init
 * must run first. The setBackground override picks the older method on pre-Jelly Bean devices.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.TextView;

/**
 * 开屏跳过按钮，自带动画
 */
public class SplashSkipBtn extends TextView {

    private LevelAnimDrawable mDrawable;

    public SplashSkipBtn(Context context) {
        super(context);
    }

    public SplashSkipBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashSkipBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing until init has run, because mDrawable stays null.
     */
    public void startAnim() {
        if (mDrawable != null) {
            mDrawable.startAnim();
        }
    }

    /**
     * By the drawable's constructor order, pgColor fills the inner circle and pgBgColor colors the
     * progress arc.
     */
    public void init(String text, int bgColor, int pgColor, int pgBgColor, long duration,
            Interpolator interpolator,
            LevelAnimDrawable.LvlAnimListener listener) {
        setText(text);
        mDrawable = new SplashSkipBtnDrawable(bgColor, pgColor, pgBgColor);
        mDrawable.setInterpolator(interpolator);
        mDrawable.setAnimationListener(listener);
        mDrawable.setDuration(duration);
        setBackground(mDrawable);
    }

    @Override
    public void setBackground(Drawable drawable) {
        // View.setBackground only exists from API 16, so older releases take the deprecated
        // setBackgroundDrawable path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            super.setBackgroundDrawable(drawable);
        } else {
            super.setBackground(drawable);
        }
    }
}
