/*
 * Turns ScrollView's offset changes into the three list-style scroll states and forwards each
 * change to an optional ScrollListener and to the page's ScrollTabHolder. The state moves from
 * idle to touch-scroll on the first offset change, to fling when the finger lifts, and back to
 * idle once mIdleCheck finds the same offset at two checks in a row.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.qihoo360.newssdk.apull.page.app.utils.ScrollTabHolder;

/**
 * 详情页“介绍”分页的 ScrollView：滚动时通知页面（ScrollTabHolder）移动头部，并报告滚动状态
 * （与 AbsListView 相同：0 停止，1 手指拖动，2 惯性滑动）。手指抬起后每 50ms 比较一次位置，
 * 位置不再变化即为停止。
 */
public class CommonScrollView extends ScrollView {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static final int SCROLL_STATE_FLING = 2;

    private static final long IDLE_CHECK_DELAY = 50;

    public interface ScrollListener {
        void onScroll(int y);

        void onScrollStateChanged(int scrollState);
    }

    private ScrollTabHolder mScrollTabHolder;
    private int mPageIndex = -1;
    private ScrollListener mScrollListener;
    private int mScrollState = SCROLL_STATE_IDLE;
    private int mLastCheckY;

    /**
     * Example: scrollY 400 at one check and 400 fifty milliseconds later reports idle; 400 then
     * 430 stores 430 and checks again.
     */
    private final Runnable mIdleCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == mLastCheckY) {
                setScrollState(SCROLL_STATE_IDLE);
            } else {
                mLastCheckY = getScrollY();
                postDelayed(this, IDLE_CHECK_DELAY);
            }
        }
    };

    public CommonScrollView(Context context) {
        super(context);
    }

    public CommonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollTabHolder(ScrollTabHolder holder, int pageIndex) {
        mScrollTabHolder = holder;
        mPageIndex = pageIndex;
    }

    public void setOnScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // While the finger is down the pending check is dropped, so a finger held still
                // does not count as idle.
                removeCallbacks(mIdleCheck);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap that never scrolled stays idle and starts no check.
                if (mScrollState != SCROLL_STATE_IDLE) {
                    setScrollState(SCROLL_STATE_FLING);
                    mLastCheckY = getScrollY();
                    postDelayed(mIdleCheck, IDLE_CHECK_DELAY);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A scroll that did not start from a touch, such as a programmatic one, also leaves idle
        // here and is ended by the same check.
        if (mScrollState == SCROLL_STATE_IDLE) {
            setScrollState(SCROLL_STATE_TOUCH_SCROLL);
            mLastCheckY = t;
            postDelayed(mIdleCheck, IDLE_CHECK_DELAY);
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(t);
        }
        if (mScrollTabHolder != null) {
            // ScrollView has no item positions, so zeros are passed; mPageIndex stays -1 until
            // setScrollTabHolder is called.
            mScrollTabHolder.onScroll(this, 0, 0, 0, mPageIndex);
        }
    }

    private void setScrollState(int state) {
        // Listeners hear only real transitions.
        if (mScrollState != state) {
            mScrollState = state;
            if (mScrollListener != null) {
                mScrollListener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending check so the runnable does not keep reposting after the view is
        // detached.
        removeCallbacks(mIdleCheck);
        super.onDetachedFromWindow();
    }
}
