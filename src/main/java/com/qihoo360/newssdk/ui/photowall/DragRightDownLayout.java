/*
 * Drag-to-close root container for its first child. detectDrag, used by both onInterceptTouchEvent
 * and onTouchEvent, records the down point and picks a right or down drag mode once motion passes
 * the touch slop in a clearly dominant direction. onTouchEvent then moves the child with the
 * finger. On release, settle animates the child out or back and reports the result to
 * OnDragListener. The drag mode and down point are the state shared between these steps, and the
 * mode is reset after each release.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 页面根容器：向右（或向下）拖动内容，超过三分之一宽（高）或快速滑动时内容滑出并通知关闭页面，否则弹回。
 */
public class DragRightDownLayout extends FrameLayout {

    public interface OnDragListener {
        /**
         * @param finish true：内容已滑出，页面应关闭；false：内容已弹回
         */
        void onScrollFinish(boolean finish);
    }

    private static final int ANIM_DURATION = 250;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private boolean mRightEnable = true;
    /**
     * Only rightward dragging is enabled until setDragEnable says otherwise.
     */
    private boolean mDownEnable = false;
    private OnDragListener mListener;

    private float mDownX;
    private float mDownY;
    /** 0：未拖动，1：向右拖动，2：向下拖动 */
    private int mDragMode;
    private VelocityTracker mVelocityTracker;

    public DragRightDownLayout(Context context) {
        this(context, null);
    }

    public DragRightDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        // A fling must be eight times the system minimum fling velocity to close the page on speed
        // alone.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
    }

    /**
     * @param right 是否可向右拖动关闭
     * @param down  是否可向下拖动关闭
     */
    public void setDragEnable(boolean right, boolean down) {
        mRightEnable = right;
        mDownEnable = down;
    }

    public void setChangeListener(OnDragListener listener) {
        mListener = listener;
    }

    private View getDragView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Gestures with more than one finger, or an empty container, never start a drag.
        if (ev.getPointerCount() > 1 || getDragView() == null) {
            return false;
        }
        return detectDrag(ev);
    }

    /**
     * 按下时记录位置；移动超过触摸阈值且方向明确（横向或纵向占优两倍以上）时进入拖动
     *
     * @return 是否开始拖动
     */
    private boolean detectDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Example with a touch slop of 16: dx 30 and dy 10 give a right drag, since 30 >
                // 16 and 30 > 20, while dx 30 and dy 20 pick nothing yet. Right is checked before
                // down.
                if (mRightEnable && dx > mTouchSlop && dx > Math.abs(dy) * 2) {
                    mDragMode = 1;
                } else if (mDownEnable && dy > mTouchSlop && dy > Math.abs(dx) * 2) {
                    mDragMode = 2;
                }
                if (mDragMode != 0) {
                    // The origin moves to the point where the drag starts, so the child's
                    // translation begins at 0 instead of jumping by the slop.
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getDragView();
        if (child == null) {
            return super.onTouchEvent(ev);
        }
        if (mDragMode == 0) {
            // 没有子 View 接收的触摸（空白处）也可以拖动：继续接收事件直到判断出拖动方向
            detectDrag(ev);
            // Returning true for a down event on empty space keeps the rest of the gesture coming
            // here while the direction is still unknown.
            return mRightEnable || mDownEnable;
        }
        // The tracker starts with the first move after a drag is detected, so the down event is
        // not part of its velocity.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragMode == 1) {
                    // Translation is clamped at 0, so the child cannot move left of or above its
                    // place.
                    child.setTranslationX(Math.max(0, ev.getX() - mDownX));
                } else {
                    child.setTranslationY(Math.max(0, ev.getY() - mDownY));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mDragMode == 1 ? mVelocityTracker.getXVelocity() : mVelocityTracker.getYVelocity();
                float moved = mDragMode == 1 ? child.getTranslationX() : child.getTranslationY();
                int size = mDragMode == 1 ? getWidth() : getHeight();
                // Cancel always springs back. Example: with a width of 1080, moving 400 px passes
                // 360, so the child slides to 1080 and the listener gets true.
                boolean out = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && (moved > size / 3f || velocity > mMinFlingVelocity);
                settle(child, mDragMode, moved, out ? size : 0, out);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragMode = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Animates the translation along the drag axis from its current value to the target over 250
     * ms, then reports out once the animation ends.
     */
    private void settle(final View child, final int mode, float from, float to, final boolean out) {
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.setDuration(ANIM_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();
                if (mode == 1) {
                    child.setTranslationX(v);
                } else {
                    child.setTranslationY(v);
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onScrollFinish(out);
                }
            }
        });
        anim.start();
    }
}
