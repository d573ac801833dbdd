package com.qihoo360.newssdk.apull.ui.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.video.net.Logger;

public class AutoSlideImageView extends FrameLayout implements ViewTreeObserver.OnScrollChangedListener {
    private ObjectAnimator mUpAnimator;

    private ImageView aniChild;

    /**
     * Sentinel meaning no reference top has been captured yet; onScrollChanged compares against it
     * exactly.
     */
    private float startTrackY = -Integer.MAX_VALUE;
    private float maxScrollY;
    private float lastScrollY;

    Point mTrackPoint;
    Rect mTrackRect;
    int aniStatus;
    int parentBottom;
    private int imageSizeDp = 40;
    private boolean mTracking;

    public AutoSlideImageView(Context context) {
        super(context);
        init();
    }

    public AutoSlideImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTrackRect = new Rect();
        mTrackPoint = new Point();
        aniChild = new ImageView(getContext());
        aniChild.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 210)));
        aniChild.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(aniChild);
        // Lower edge of the band in which the view counts as fully on screen, computed once at
        // construction.
        parentBottom = DensityUtil.getScreenHeight(getContext()) - DensityUtil.dip2px(getContext(), 50);
        reset();
    }

    public ImageView getImageView() {
        return aniChild;
    }

    public void reset() {
        // Listeners are removed before cancel, so the end callback that cancel fires cannot set
        // aniStatus back to 2.
        if (mUpAnimator != null) {
            mUpAnimator.removeAllListeners();
            mUpAnimator.cancel();
        }
        aniStatus = 0;
        lastScrollY = 0;
        startTrackY = -Integer.MAX_VALUE;
    }

    public void startTrack() {
        // The slide distance is set only here, so startTrack must run before a scroll starts the
        // animation; 40dp at density 3 gives 120px.
        maxScrollY = DensityUtil.dip2px(getContext(), imageSizeDp);
        reset();
        // Removing first keeps a repeated startTrack from registering the listener twice.
        getViewTreeObserver().removeOnScrollChangedListener(this);
        getViewTreeObserver().addOnScrollChangedListener(this);
        mTracking = true;
    }

    private void stopTrack() {
        mTracking = false;
        getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattached view can have a different ViewTreeObserver, so tracking re-registers here,
        // after onDetachedFromWindow dropped the old registration.
        if (mTracking) {
            getViewTreeObserver().removeOnScrollChangedListener(this);
            getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDetachedFromWindow();
    }

    public void startAutoSlideUP() {
        mUpAnimator = ObjectAnimator.ofFloat(aniChild, View.TRANSLATION_Y, 0, -maxScrollY);
        mUpAnimator.setDuration(2500);
        mUpAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.d("onAnimationEnd");
                // The view moves to scroll-following only if it is still inside the band;
                // otherwise aniStatus stays 1, which onScrollChanged has no case for.
                getGlobalVisibleRect(mTrackRect, mTrackPoint);
                if (mTrackPoint.y > 40 && (mTrackPoint.y + getHeight()) < parentBottom) {
                    aniStatus = 2;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        mUpAnimator.start();
    }


    @Override
    public void onScrollChanged() {
        // The previous global top is kept so an upward scroll shows up as a smaller new top.
        int lasttop = mTrackPoint.y;
        getGlobalVisibleRect(mTrackRect, mTrackPoint);
        switch (aniStatus) {
            case 0:
                if (mTrackPoint.y > 40 && (mTrackPoint.y + getHeight()) < parentBottom) {
                    aniStatus = 1;
                    startAutoSlideUP();
                }
                break;
            case 2:
                if (startTrackY == -Integer.MAX_VALUE && mTrackPoint.y < lasttop) {
                    startTrackY = mTrackPoint.y;
                }
                if (startTrackY != -Integer.MAX_VALUE) {
                    // Example with maxScrollY 120: startTrackY 500 and top 440 give 500 - 440 -
                    // 120 = -60, so the image is halfway back; at top 380 the result reaches 0 and
                    // tracking ends.
                    lastScrollY = startTrackY - mTrackPoint.y - maxScrollY;
                    // Translation is written only inside [-maxScrollY, 0], so a jump past either
                    // end leaves the previous value in place.
                    if (lastScrollY <= 0 && lastScrollY >= -maxScrollY) {
                        aniChild.setTranslationY(lastScrollY);
                    }
                    if (lastScrollY >= 0) {
                        aniStatus = 3;
                        stopTrack();
                    }
                    Logger.d("refreshDrawablePosition startTrackY==" + startTrackY + ",mTrackPoint == " + mTrackPoint.y + ",lastScrollY==" + lastScrollY);
                }
                break;
        }
    }
}
