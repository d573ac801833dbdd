/*
 * Manages the floating copy shown while a channel item is dragged in the channel edit screen.
 * showDragView hides the touched NewsChannelEditItem and places a themed NewsChannelDragItem over
 * it. moveDragView then follows the finger and keeps the copy inside the parent's padding.
 * upDragView or dragViewAnim slide the copy to its destination through dismissDragView. When that
 * animation ends, the item is shown again and the listener is told. All of these share one lazily
 * created drag view and the touch offsets recorded in showDragView, so showDragView must run
 * before the others.
 */
package com.qihoo360.newssdk.ui.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * @description　频道编辑帮助类
 */
@SuppressLint("NewApi")
public class NewsChannelEditViewHelper {
    /**
     * Used for every dp-to-px conversion and to construct the drag view.
     */
    private Context mContext;
    // 拖动项
    NewsChannelDragItem mDragView;
    // 关闭拖动项效果的接口
    CloseDragViewListener mCloseDragViewListener;
    /**
     * Distance from the touch point to the item's left and top, set in showDragView. moveDragView
     * adds it to the top and left limits so the copy cannot be pushed past the parent's padding.
     */
    private int mOffsetX, mOffsetY;
    /**
     * 拖动效果的最小宽高
     */
    private int mDragViewMinimumWidthDp = 80, mDragViewMinimumHeightDp = 35;
    /**
     * 拖动view预留的padding
     */
    private final int mPaddingPx;
    /**
     * 当前主题
     */
    private int mTheme;

    /**
     * The theme is applied only once, when the drag view is first created, so a helper keeps the
     * theme it was built with.
     */
    public NewsChannelEditViewHelper(Context context, CloseDragViewListener closeDragViewListener, int theme) {
        mContext = context;
        mCloseDragViewListener = closeDragViewListener;
        mPaddingPx = DensityUtil.dip2px(mContext, 4);
        mTheme = theme;
    }

    /**
     * 判断api是否不小于11
     */
    public static boolean checkApi() {
        // setX, setY and setAlpha, which the drag view relies on, need API 11, so every public
        // drag step except dragViewAnim returns early below it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 显示拖动的view
     */
    public void showDragView(ViewGroup viewGroup, View targetView, float rawX, float rawY) {
        // Only NewsChannelEditItem views whose edit flag is set get a drag copy.
        if (!checkApi() || !canShowDragView(targetView)) {
            return;
        }
        NewsChannelEditItem tmpTextView = (NewsChannelEditItem) targetView;
        // The copy is added to the row's parent, so the item's position is converted into that
        // parent's space by adding the row's left and top.
        ViewGroup parent = (ViewGroup) viewGroup.getParent();
        if (parent != null) {
            // 触摸点不为0时，拖动效果半透明并显示关闭图标
            showDragView(parent, tmpTextView.getLeft() + viewGroup.getLeft(),
                    tmpTextView.getTop() + viewGroup.getTop(), tmpTextView.getText(),
                    tmpTextView.getWidth(), tmpTextView.getHeight(), rawX != 0 || rawY != 0);
        }
        // The real item is hidden while the copy stands in for it, and it is made visible again
        // when the dismiss animation ends.
        tmpTextView.setVisibility(View.INVISIBLE);
        // The offset takes the raw touch coordinate minus the item's left or top inside its row.
        mOffsetX = (int) (rawX - tmpTextView.getLeft());
        mOffsetY = (int) (rawY - tmpTextView.getTop());
    }

    /**
     * 移动拖动视图，以处理布局越界问题
     */
    public void moveDragView(ViewGroup btnRowView, MotionEvent event, float startX, float startY) {
        if (!checkApi()) {
            return;
        }

        if (mDragView != null) {
            mDragView.setVisibility(View.VISIBLE);
            float dragOrgX = mDragView.getX();
            float dragOrgY = mDragView.getY();
            // The finger's movement since startX, startY is added to the copy's current position,
            // so the caller decides what the movement is measured from.
            float deltaX = event.getX() - startX;
            float deltaY = event.getY() - startY;
            ViewGroup parent = (ViewGroup) btnRowView.getParent();
            int maxBottamPosition = 0, maxRightPosition = 0, minTopPosition = 0, minLeftPosition = 0;
            if (parent != null) {
                // 先减去左上角父节点的位置区域,让判断条件基于左上角父节点，不会出现触摸点已经到达父节点右下角但触摸view还能够继续往外移动的情况
                minTopPosition = -btnRowView.getTop() + parent.getPaddingTop() + mOffsetY;
                // The limits are moved into the row's coordinate space by subtracting the row's
                // top or left, because event coordinates are in that space.
                maxBottamPosition = -btnRowView.getTop() + parent.getHeight() - parent.getPaddingBottom();
                minLeftPosition = -btnRowView.getLeft() + parent.getPaddingLeft() + mOffsetX;
                maxRightPosition = -btnRowView.getLeft() + parent.getWidth() - parent.getPaddingRight();

                // When the copy would pass the parent's bottom padding, deltaY is chosen so the
                // copy rests on it instead. For example, with height 500, bottom padding 10, copy
                // height 40 and y 440, deltaY is 10, which puts the copy's bottom at 490.
                if (event.getY() + mDragView.getHeight() - mOffsetY >= maxBottamPosition)
                    deltaY = (parent.getHeight() - parent.getPaddingBottom() - mDragView.getHeight() - mDragView.getY());

                // At or above the top limit, the copy snaps to the parent's top padding.
                if (event.getY() <= minTopPosition)
                    deltaY = parent.getPaddingTop() - mDragView.getY();

                // The right edge is clamped in the same way as the bottom edge, using the copy's
                // width.
                if (event.getX() + mDragView.getWidth() - mOffsetX >= maxRightPosition)
                    deltaX = (parent.getWidth() - parent.getPaddingRight() - mDragView.getWidth() - mDragView.getX());

                if (event.getX() <= minLeftPosition)
                    deltaX = parent.getPaddingLeft() - mDragView.getX();
            }
            // Without a parent the movement is applied unclamped.
            mDragView.setX(dragOrgX + deltaX);
            mDragView.setY(dragOrgY + deltaY);
        }
    }

    /**
     * 处理触摸抬起的情况，此时释放拖动view
     */
    public void upDragView(ViewGroup viewGroup, View touchView) {
        if (!checkApi() || !canShowDragView(touchView)) {
            return;
        }

        NewsChannelEditItem tmpTextView = (NewsChannelEditItem) touchView;
        // 计算最小宽高与触摸view宽高的差值
        int widthOffset = (DensityUtil.dip2px(mContext, mDragViewMinimumWidthDp) - tmpTextView
                .getWidth());
        // The copy was enlarged to the minimum size and centred on the item, so half of the size
        // difference is added back to find the item's position. For example, a 160 px minimum and
        // a 120 px item add 20 px.
        int heightOffset = (DensityUtil.dip2px(mContext, mDragViewMinimumHeightDp) - tmpTextView
                .getHeight());
        // No animation runs unless showDragView created a drag view.
        if (tmpTextView != null && mDragView != null) {
            dismissDragView((int) (mDragView.getX() + widthOffset / 2 - viewGroup.getLeft()),
                    (int) (mDragView.getY() + heightOffset / 2 - viewGroup.getTop()),
                    tmpTextView.getLeft(), tmpTextView.getTop(), tmpTextView);
        }
    }

    /**
     * Animates the drag copy from targetView's position in its row to missView inside gallery, or
     * to the gallery's top-left when missView is null. The scroll offsets are added to the
     * destination, and nothing happens for views that cannot be dragged.
     */
    public void dragViewAnim(View targetView, View missView, ViewGroup btnRowView,
                             ViewGroup gallery, int scrollXPx, int scrollYPx) {

        if (!canShowDragView(targetView)) {
            return;
        }

        // Both points are expressed in the space that contains the row and the gallery.
        float targetX = targetView.getLeft() + btnRowView.getLeft();
        float targetY = targetView.getTop() + btnRowView.getTop();

        float missX, missY;

        if (missView != null) {
            missX = missView.getLeft() + gallery.getLeft();
            missY = missView.getTop() + gallery.getTop();
        } else {
            missX = gallery.getLeft();
            missY = gallery.getTop();
        }

        dismissDragView(targetX, targetY, missX + scrollXPx, missY + scrollYPx, targetView);
    }

    /**
     * 显示拖动的view
     * 
     * @param left 扩展前的left，将以此为中心进行扩展
     * @param top 扩展前的top，将以此为中心进行扩展
     */
    private void showDragView(ViewGroup btnRowView, float left, float top, String text,
                              int orgTextViewWidthPx, int orgTextViewHeightPx, boolean isShowClose) {
        // 此处先计算需要额外偏移的px
        int widthOffset = DensityUtil.dip2px(mContext, mDragViewMinimumWidthDp)
                - orgTextViewWidthPx;
        int heightOffset = DensityUtil.dip2px(mContext, mDragViewMinimumHeightDp)
                - orgTextViewHeightPx;

        // Keeps the copy centred on the item. For example, a 160 px minimum on a 120 px item moves
        // the left edge 20 px outward.
        float dragViewLeft = left - widthOffset / 2;
        float dragViewTop = top - heightOffset / 2;
        // The first call creates the copy and adds it to btnRowView; later calls reuse it, so it
        // stays attached between drags.
        if (mDragView == null) {
            mDragView = new NewsChannelDragItem(mContext);
            // 初始化主题
            mDragView.initTheme(mTheme);
            // The layout size is the item's size plus padding; the minimum width and height set
            // below may enlarge it further.
            ViewGroup.LayoutParams params = new ViewGroup.MarginLayoutParams(
                    (orgTextViewWidthPx + mPaddingPx),
                    (orgTextViewHeightPx + mPaddingPx));
            btnRowView.addView(mDragView, params);
            // On creation the position is corrected by the container's padding, while on reuse it
            // is corrected by half of mPaddingPx.
            mDragView.setX(dragViewLeft - btnRowView.getPaddingLeft());
            mDragView.setY(dragViewTop - btnRowView.getPaddingTop());
            if (mDragViewMinimumWidthDp != 0)
                mDragView.setMinimumWidth(DensityUtil.dip2px(mContext,
                        mDragViewMinimumWidthDp));
            if (mDragViewMinimumHeightDp != 0)
                mDragView.setMinimumHeight(DensityUtil.dip2px(mContext,
                        mDragViewMinimumHeightDp));
        } else {
            // Clears any unfinished dismiss animation so it cannot hide the copy mid-drag.
            if (mDragView.getAnimation() != null)
                mDragView.clearAnimation();
            mDragView.setVisibility(View.VISIBLE);
            mDragView.setX(dragViewLeft - mPaddingPx / 2);
            mDragView.setY(dragViewTop - mPaddingPx / 2);
        }
        if (!TextUtils.isEmpty(text) && mDragView instanceof NewsChannelDragItem)
            mDragView.setText(text);
        // A nonzero touch point makes the copy 70% opaque and shows its close icon; a zero point
        // shows a plain, fully opaque copy.
        if (isShowClose) {
            mDragView.setAlpha(0.7f);
            mDragView.setCloseVisible();
        } else {
            mDragView.setAlpha(1.0f);
            mDragView.setCloseGone();
        }
    }

    /**
     * 释放拖动的view
     * 
     * @param offX 初始位置x
     * @param offY 初始位置y
     * @param toX 释放位置left
     * @param toY 释放位置top
     * @param fromView 释放后,View的可见性恢复
     */
    private void dismissDragView(float offX, float offY, float toX, float toY,
                                 final View fromView) {
        // TranslateAnimation is relative to the copy's current place, so the distance is
        // destination minus start, nudged 1 dp left and 1 dp down.
        TranslateAnimation anim = new TranslateAnimation(0, toX - offX - DensityUtil.dip2px(mContext, 1),//向左偏移1dp
                0, toY - offY + DensityUtil.dip2px(mContext, 1));//向下偏移1dp
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The original item is shown again before the copy disappears.
                if (fromView != null) {
                    fromView.setVisibility(View.VISIBLE);
                }

                if (mCloseDragViewListener != null) {
                    mCloseDragViewListener.onAnimationEnd();
                }
                // The copy is only hidden, not removed, so the next showDragView reuses it.
                mDragView.setVisibility(View.GONE);
            }
        });
        mDragView.startAnimation(anim);
    }

    /**
     * 判断当前触摸View是否可以显示拖动效果
     */
    private boolean canShowDragView(View targetView) {
        // targetView需为NewsChannelEditItem
        if (!(targetView instanceof NewsChannelEditItem)) {
            // Anything other than a NewsChannelEditItem cannot be dragged.
            return false;
        }
        // 有的项不能显示拖动
        return ((NewsChannelEditItem) targetView).getCoundEdit();
    }

    /**
     * 对外暴露的监听回调，在拖动效果结束后调用
     */
    public interface CloseDragViewListener {
        /**
         * Called after each dismiss animation, once the original item is visible again.
         */
        public void onAnimationEnd();
    }

}
