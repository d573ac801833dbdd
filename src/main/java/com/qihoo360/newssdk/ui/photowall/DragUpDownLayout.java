/*
 * Moves a single child view up and down with the finger and, on release, either springs it back to
 * where it sat at the first touch or slides it off the top or bottom of the screen. A vertical,
 * fast enough gesture is taken from the child in onInterceptTouchEvent, then onTouchEvent shifts
 * the child frame by frame through setDragFrame. On lift or cancel a FlingRunnable animates the
 * rest on each animation frame, reporting every position and the final outcome to the
 * OnLocationChangeListener. The child's top at the first touch is kept as the reference for all
 * offsets.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 支持子View上下拖拽的容器
 * ChangeListener获取拖拽的位移
 */

public class DragUpDownLayout extends FrameLayout {

    private float mLastTouchX;
    private float mLastTouchY;
    private boolean mIsDragging;

    /**
     * Negative sentinel meaning the reference top has not been captured yet; the first ACTION_DOWN
     * stores the child's top here.
     */
    private int mOrginalY = -1000;

    private boolean dragEnable = true;
    private VelocityTracker mVelocityTracker;

    private OnLocationChangeListener changeListener;
    private View child;
    /**
     * The current release animation; a new one is created on each ACTION_UP or ACTION_CANCEL.
     */
    private FlingRunnable flingR;

    public DragUpDownLayout(Context context) {
        super(context);
    }

    public DragUpDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        // Rejects a second child, so index 0 is always the dragged view.
        if (getChildCount() > 0) {
            throw  new RuntimeException("support add one view only");
        }
       return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //多点触摸不拦截
        if(ev.getPointerCount() > 1){
            return false;
        }
        boolean intercept = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Also calls getDragView, which fills the child field that setDragFrame and the
                // fling read directly.
                if (mOrginalY < 0) {
                    mOrginalY = getDragView().getTop();
                }
                mLastTouchX = getX(ev);
                mLastTouchY = getY(ev);
                mIsDragging = false;
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                // A touch that lands while a fling is running stops it and takes the gesture, so
                // the view continues from where the animation left it.
                if (flingR != null && !flingR.isFinish()) {
                    flingR.cancelFling();
                    intercept = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                    // Velocities are in pixels per second. The gesture is taken only when vertical
                    // speed beats horizontal and reaches 100 px/s, e.g. vy=300, vx=120 intercepts
                    // but vy=80 does not.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    if (Math.abs(mVelocityTracker.getYVelocity()) > Math.abs(mVelocityTracker.getXVelocity())
                            && Math.abs(mVelocityTracker.getYVelocity()) >= 100) {
                        intercept = true;
                        requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }
        // A disabled layout still tracks velocity but never steals the gesture.
        return (intercept && dragEnable);
    }

    private float getX(MotionEvent ev) {
        return ev.getRawX();
    }

    private float getY(MotionEvent ev) {
        return ev.getRawY();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(ev);
                mIsDragging = true;
                // The step since the last move in screen coordinates, e.g. from raw y 500 to 512
                // moves the child down 12 px.
                final int deltaY = (int) (getY(ev) - mLastTouchY);
                setDragFrame(getDragView().getTop() + deltaY);
                mLastTouchY = getY(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                flingR = new FlingRunnable(getContext());
                // Animates from the current top back toward the captured reference top.
                flingR.fling(mOrginalY, getDragView().getTop());
                post(flingR);
                break;
        }
        return true;
    }

    private void setDragFrame(int y) {
        // changeY is the total offset from the reference and deltaY the step from the current top.
        // With reference 100, top 150 and y 160 that gives 60 and 10; the bottom moves by the same
        // step, so the height is unchanged.
        final int changeY = y - mOrginalY;
        final int deltaY = y - child.getTop();
        int bottom = child.getBottom() + deltaY;
        child.layout(child.getLeft() , y, child.getRight(), bottom);
        if (changeListener != null) {
            changeListener.onLocationChange(changeY, deltaY);
        }
    }

    public View getDragView() {
        if (null == child) {
            child = getChildAt(0);
        }
        return child;
    }

    public void setChangeListener(OnLocationChangeListener ChangeListener) {
        this.changeListener = ChangeListener;
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    @SuppressLint("NewApi")
    private void postOnAnimationWrap(Runnable run) {
        // Runs on the next animation frame where supported, otherwise after about one 60 fps
        // frame.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            postOnAnimation(run);
        } else {
            postDelayed(run, 16);
        }
    }
    
    private class FlingRunnable implements Runnable {

        private final OverScroller mScroller;
        private boolean disapper;
        private int disapperTime = 600;
        private int screenHeight;

        public FlingRunnable(Context context) {
            mScroller = new OverScroller(context);
            screenHeight = DensityUtil.getScreenHeight(context);
        }

        public void cancelFling() {
            mScroller.forceFinished(true);
            // The frame already posted would otherwise report the cancelled fling as finished.
            removeCallbacks(this);
        }

        public void fling(int original, int y) {
            int endY;
            try {
                if (original == y) {
                    return;
                }
                // Past a fifth of the screen height the view is thrown out instead of returned; on
                // a 1920 px screen a drag over 384 px disappears.
                if (Math.abs(y - original) > screenHeight / 5) {
                    disapper = true;
                }
                if (disapper) {
                    if (y > original) {
                        endY = screenHeight;
                        mScroller.startScroll(0, y, 0, endY - y, disapperTime);
                    } else {
                        // Ends a full view height above the top edge, so the view is entirely off
                        // screen.
                        endY = 0 - child.getHeight();
                        mScroller.startScroll(0, y, 0, endY - y, disapperTime);
                    }
                } else {
                    endY = original;
                    mScroller.startScroll(0, y, 0, endY - y, 600);
                }

            } catch (Exception e) {
            }
        }

        public boolean isFinish() {
            return mScroller.isFinished();
        }

        @Override
        public void run() {
            try {
                // When the scroller has no more steps, including when fling returned early because
                // the view never moved, the listener gets onFinishScroll with whether the view was
                // thrown out.
                if (getDragView() != null && mScroller.computeScrollOffset()) {
                    final int newY = mScroller.getCurrY();
                    setDragFrame(newY);
                    postOnAnimationWrap(this);
                } else {
                    if (changeListener != null) {
                        changeListener.onFinishScroll(disapper);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public interface OnLocationChangeListener {

        void onLocationChange(int changeY, int deltaY);

        void onFinishScroll(boolean disappear);
    }

}
