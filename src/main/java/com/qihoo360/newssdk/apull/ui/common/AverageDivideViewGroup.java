/*
 * Lays out children in a grid of equal cells and animates them when children are added, removed or
 * reordered. A subclass's initView sets the column count, the cell height in dp and the gaps in
 * dp. onMeasure turns these into pixel cell sizes, which onLayout and the animation helpers reuse.
 * The add and remove methods change the child list first. They then start TranslateAnimations that
 * make each shifted child appear to slide from its old cell into its new one. stopAllAnim clears
 * running animations and schedules animEnd one second later, which makes all children visible and
 * drops placeholder views tagged ADD.
 */
package com.qihoo360.newssdk.apull.ui.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 等分布局
 *
 */
public abstract class AverageDivideViewGroup extends ViewGroup {
    protected Context mContext;
    protected int mChildHorizontalCount;//每行个数
    protected int mChildHeightDp;
    protected int mPaddingHorizontal;//水平方向每个元素之间的距离
    protected int mPaddingVertical;//垂直方向每个元素之间的距离
    private int mChildWidth;
    private int mChildHeight;

    public AverageDivideViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    public AverageDivideViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    protected abstract void initView();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is taken in every measure mode, so the grid always claims the full offered
        // width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Zero columns or no children collapses the view, which also keeps getCalculateHeight from
        // dividing by zero.
        if (mChildHorizontalCount < 1 || getChildCount() < 1) {
            setMeasuredDimension(0, 0);
        } else {
            // Example: width 1080, 4 columns and a 10dp gap at density 3 (30px) give (1080 - 3*30)
            // / 4 = 247 after integer division, so a few pixels may stay unused on the right.
            mChildWidth = (width - (mChildHorizontalCount - 1) * DensityUtil.dip2px(mContext, mPaddingHorizontal)) / mChildHorizontalCount;
            mChildHeight = DensityUtil.dip2px(mContext, mChildHeightDp);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(
                        MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, getCalculateHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Columns wrap by position and rows advance by index: once the next left reaches or passes
        // the measured width it resets to 0, while the top grows after every mChildHorizontalCount
        // children; with the example above, 4 * (247 + 30) = 1108 wraps.
        int curl = 0, curt = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(curl, curt, curl + mChildWidth, curt + mChildHeight);
            curl += mChildWidth + DensityUtil.dip2px(mContext, mPaddingHorizontal);
            if (curl >= getMeasuredWidth())
                curl = 0;
            if (i % mChildHorizontalCount == (mChildHorizontalCount - 1)) {
                curt += mChildHeight + DensityUtil.dip2px(mContext, mPaddingVertical);
            }
        }
    }

    public int getCalculateHeight() {
        // Rows are rounded up: 5 children in 3 columns give 1 full row plus 1 partial row, 2 rows,
        // with one vertical gap counted between them.
        int line = getChildCount() / mChildHorizontalCount;
        if (getChildCount() % mChildHorizontalCount != 0) line++;
        return DensityUtil.dip2px(mContext, mChildHeightDp) * line + (line - 1) * DensityUtil.dip2px(mContext, mPaddingVertical);
    }

    public int getChildWidth() {
        return mChildWidth;
    }

    public int getChildHeight() {
        return mChildHeight;
    }

    public int getChildHorizontalCount() {
        return mChildHorizontalCount;
    }

    public int getChildWidthWithPadding() {
        return mChildWidth + DensityUtil.dip2px(mContext, mPaddingHorizontal);
    }

    public int getChildHeightWithPadding() {
        return mChildHeight + DensityUtil.dip2px(mContext, mPaddingVertical);
    }


    /**
     * 删除一个view
     */
    public void removeViewWithAnim(View v) {
        // indexOfChild returns -1 for a view that is not a child, which returns here.
        int index = indexOfChild(v);
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        removeViewWithAnim(index);
    }

    public static final int ANIM_DURING_TIME = 500;

    /**
     * 删除一个view
     */
    public void removeViewWithAnim(final int index) {
        // getChildAt returns null for an out-of-range index, so a bad index does nothing.
        View remove = getChildAt(index);
        if (remove == null) {
            return;
        }
        // Clears running animations and schedules animEnd, which later makes hidden children
        // visible and removes placeholders.
        stopAllAnim(true);
        removeView(remove);

        // Removing the last child shifts no other child, so no animation is needed.
        if (index == getChildCount()) {
            return;
        }

        TranslateAnimation translateAnimation;
        View addView = null;
        // When the remaining children fill whole rows, measuring would drop a row while children
        // still slide in from it, so an invisible placeholder keeps the extra row. Example: 4
        // columns, 5 children, removing index 1 leaves 4, so an invisible fifth child is appended.
        if (getChildCount() % mChildHorizontalCount == 0) {
            addView = new View(getContext());
            addView.setTag(ADD);
            addView.setVisibility(View.INVISIBLE);
            addView(addView);
        }
        for (int i = index; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // The placeholder is always the last child and is not animated.
            if (addView != null && view == addView) {
                break;
            }
            final View removeView = addView;
            // This child previously sat in the first column of the next row, so it starts one row
            // lower. The horizontal offset is -(columns-1) slots.
            if (i % mChildHorizontalCount == mChildHorizontalCount - 1) {
                translateAnimation = new TranslateAnimation(getChildWidthWithPadding() * -(mChildHorizontalCount - 1), 0, getChildHeightWithPadding(), 0);
            } else {
                // The remaining children in a row move one cell left, so they start one cell width
                // to the right.
                translateAnimation = new TranslateAnimation(getChildWidthWithPadding(), 0, 0, 0);
            }
            translateAnimation.setDuration(ANIM_DURING_TIME);
            // Fill-after holds each child at the end offset until the listener turns it off.
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Every shifted child's animation end removes the same placeholder; animEnd
                    // also removes any view tagged ADD.
                    removeView(removeView);
                    animation.setFillAfter(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(translateAnimation);
        }
    }

    public void addViewWithAnim(View view) {
        // Index -1 appends: the view is added hidden, no child shifts, and it becomes visible only
        // when the scheduled animEnd runs about 1000 ms later.
        addViewWithAnim(view, -1);
    }

    /**
     * 在指定位置增加一个view
     */
    public void addViewWithAnim(final View addView, int index) {
        addView(addView, index);
        // The new view stays hidden until a shifted child's animation ends or animEnd runs.
        addView.setVisibility(View.INVISIBLE);
        stopAllAnim(true);
        // An append shifts no other child, so there is nothing to animate.
        if (index < 0) {
            return;
        }
        TranslateAnimation translateAnimation;
        for (int i = index + 1; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // A first-column child came from the previous row's last column. The horizontal offset
            // is columns-1 slots.
            if (i % mChildHorizontalCount == 0) {
                translateAnimation = new TranslateAnimation(getChildWidthWithPadding() * (mChildHorizontalCount - 1), 0, -getChildHeightWithPadding(), 0);
            } else {
                // The remaining children in a row move one cell right, so they start one cell
                // width to the left.
                translateAnimation = new TranslateAnimation(-getChildWidthWithPadding(), 0, 0, 0);
            }
            translateAnimation.setDuration(ANIM_DURING_TIME);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    addView.setVisibility(View.VISIBLE);
                    animation.setFillAfter(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(translateAnimation);
        }
    }

    /**
     * animEnd compares tags by reference, so placeholders must carry this exact constant.
     */
    public static final String ADD = "add";  //为了占位，为了完成动画需要加的view

    /**
     * 交换动画
     */
    public void swap(int first, int second) {
        // In both directions, the child at first is paired with the child at second, and each
        // child between them is paired with its neighbour toward first; the child at second is not
        // animated. Example: first 1 and second 4 animate child 1 against child 4, child 2 against
        // child 1 and child 3 against child 2.
        if (first > second) {
            for (int i = first; i > second; i--) {
                View v = getChildAt(i);
                View s = getChildAt(i + 1 > first ? second : i + 1);
                swapAnim(v, s);
            }
        } else {
            for (int i = first; i < second; i++) {
                View v = getChildAt(i);
                View s = getChildAt(i - 1 < first ? second : i - 1);
                swapAnim(v, s);
            }
        }
    }

    /**
     * 交换动画：view1从view2的位置移动到自己的位置
     */
    private void swapAnim(View view1, View view2) {
        int top1 = view1.getTop();  //view1的top
        int left1 = view1.getLeft();  //view1的left

        int top2 = view2.getTop(); //view2的top
        int left2 = view2.getLeft(); //view2的left

        // The animation starts offset by the difference of the two current layout positions and
        // ends at zero offset. Without fill-after, the child then rests at its own layout
        // position.
        TranslateAnimation ta = new TranslateAnimation(left1 - left2, 0, top1 - top2, 0);
        ta.setDuration(ANIM_DURING_TIME);
        view1.startAnimation(ta);

    }

    /**
     * Created on the thread that constructs the view and bound to that thread's looper, so animEnd
     * runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable animEndRunnable = new Runnable() {
        @Override
        public void run() {
            animEnd();
        }
    };

    /**
     * 停止所有动画
     */
    public void stopAllAnim(boolean sync) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getAnimation() != null) {
                view.clearAnimation();
            }
        }
        if (sync) {
            // Removing before reposting means repeated calls push animEnd back, so it runs 1000 ms
            // after the latest call.
            mHandler.removeCallbacks(animEndRunnable);
            mHandler.postDelayed(animEndRunnable, ANIM_DURING_TIME + 500);
        }
    }

    /**
     * 动画结束处理
     */
    final void animEnd() {
        // Turns every child visible, including views hidden by addViewWithAnim, and removes
        // placeholders.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.setVisibility(View.VISIBLE);
            if (view.getTag() == ADD) {
                removeView(view);
            }
        }
    }


}
