/*
 * Lays out a horizontal row of channel title views built from the list given to setData, and
 * rebuilds it on notifyTitleChanged. The focused title is marked by giving each child a
 * highlighted horizontal range through setRectRange. jumpToPosition marks one title outright,
 * while scroll splits the range across two neighbouring titles as a swipe progresses. After each
 * change the parent ViewGroup is scrolled so the highlighted span stays visible. Red dots come
 * from the channel manager's update map at rebuild time and are counted in mRedCount.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.video.net.Logger;

import java.util.HashMap;
import java.util.List;

public class ScrollTitle extends LinearLayout {
    private static final int FOCUS_COLOR = 0xFF29A600;
    private static final int NORMAL_COLOR = 0xFF0000;
    private static final String TAG = "ScrollTitle";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private List<TemplateChannel> mTitleNames;
    /**
     * Scratch rectangles: mLastRect and mNextRect hold the highlight ranges of the two titles
     * involved in a swipe. mScrollRect uses only its left and right as the horizontal span to keep
     * in view.
     */
    private Rect mLastRect;
    private Rect mNextRect;
    private Rect mScrollRect;
    /**
     * Index of the focused title, read during rebuild and by scroll to decide the swipe direction.
     */
    int mCurPosition;
    OnTitleItemClickListener mListener;
    private int mTheme;
    /**
     * Set to the number of dots at rebuild and lowered by hideItemRedDot; showChannelRedDot leaves
     * it unchanged.
     */
    private int mRedCount;

    /**
     * Space kept clear at the parent's right edge when scrolling forward: this view's right
     * padding plus 30dp.
     */
    private int mPaddingRight;

    public ScrollTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLastRect = new Rect();
        mNextRect = new Rect();
        mScrollRect = new Rect();
        mPaddingRight = getPaddingRight() + DensityUtil.dip2px(getContext(), 30);
    }

    /**
     * Only stores the list; the views change on the next notifyTitleChanged.
     */
    public void setData(List<TemplateChannel> strs) {
        mTitleNames = strs;
    }

    /**
     * Only records the index, which takes effect at the next rebuild or scroll.
     */
    public void setFocusPostion(int pos) {
        mCurPosition = pos;
    }

    public int getCount() {
        return mTitleNames != null ? mTitleNames.size() : 0;
    }

    public void notifyTitleChanged() {
        reCreateTitle();
    }

    /**
     * The bound is checked against the data list size rather than the child count. The count drops
     * by one for every in-range call.
     */
    public void hideItemRedDot(int pos) {
        if (getCount() > pos) {
            ColorTextRedDotView v = (ColorTextRedDotView) getChildAt(pos);
            v.showRedDot(false);
            mRedCount--;
        }
    }

    public boolean isItemHasRedDot(int pos) {
        if (getCount() > pos) {
            ColorTextRedDotView v = (ColorTextRedDotView) getChildAt(pos);
            return v.hasRedDot();
        }

        return false;

    }

    /**
     * Matches on the channel's c field and changes only the first match. It returns whether any
     * title matched.
     */
    public boolean showChannelRedDot(String channelCid, boolean show) {
        if (TextUtils.isEmpty(channelCid)) {
            return false;
        }

        for (int i = 0; i < getChildCount(); i++) {
            ColorTextRedDotView v = (ColorTextRedDotView) getChildAt(i);
            TemplateChannel tc = v.getChannel();
            if (tc != null && channelCid.equals(tc.c)) {
                v.showRedDot(show);
                return true;
            }
        }
        return false;
    }

    public int getRedDotCount() {
        return mRedCount;
    }

    /**
     * Rebuilds every child from mTitleNames.
     */
    private void reCreateTitle() {
        this.removeAllViews();
        mRedCount = 0;
        if (getCount() <= 0) {
            return;
        }
        HashMap<String, TemplateChannel> updates = NewsChannelManager.getInstance().getUpdateChannel();
        for (int i = 0; i < getCount(); i++) {
            final ColorTextRedDotView titleName = (ColorTextRedDotView) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_news_portal_title_item, this, false);
            titleName.init();
            titleName.setText(mTitleNames.get(i).name);
            titleName.setTextColor(0);
            titleName.setShowText(mTitleNames.get(i).name);
            titleName.setTheme(mTheme);
            titleName.setChannel(mTitleNames.get(i));

            // A dot is shown only when the update map holds a non-null entry for this channel
            // whose update field equals "1".
            if (updates.containsKey(mTitleNames.get(i).c)
                    && updates.get(mTitleNames.get(i).c) != null
                    && "1".equals(updates.get(mTitleNames.get(i).c).update)) {
                titleName.showRedDot(true);
                mRedCount ++;
            } else {
                titleName.showRedDot(false);
            }

            // The tag carries the title's index for click handlers.
            titleName.setTag(i);
            titleName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onTitleItemClick(titleName);
                    }
                }
            });
            if (i == mCurPosition) {
                // jumpToPosition needs real child widths, which exist only after layout. The
                // listener removes itself so it runs once.
                titleName.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                        try {
                            titleName.removeOnLayoutChangeListener(this);
                            jumpToPosition(mCurPosition);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }
            this.addView(titleName);
        }
    }

    /**
     * Gives the title at pos a highlight range spanning its full width and clears all others. It
     * then scrolls the parent. For example, with parent width 1000, mPaddingRight 100, scrollX 0
     * and a title right edge at 950: 950 - 0 - 900 = 50 > 0, so the parent scrolls to 50. With
     * left 30 and scrollX 200, 30 - 200 < 0, so it scrolls to 30.
     */
    public void jumpToPosition(int pos) {
        mCurPosition = pos;
        for (int i = 0; i < Math.min(getCount(), getChildCount()); i++) {
            ColorTextRedDotView titleName = (ColorTextRedDotView) getChildAt(i);
            if (i == pos) {
                titleName.setRectRange(0, getChildWidth(pos));
            } else {
                titleName.setRectRange(0, 0);
            }
            // The first inner view draws the range, so it is what must redraw.
            titleName.getChildAt(0).invalidate();
        }
        ViewGroup vg = (ViewGroup) getParent();
        mScrollRect.set(getChildAt(mCurPosition).getLeft(), 0, getChildAt(mCurPosition).getRight(), 0);
        // 滚动范围
        if (mScrollRect.right - vg.getScrollX() - (vg.getWidth() - mPaddingRight) > 0) {
            vg.scrollTo(mScrollRect.right - (vg.getWidth() - mPaddingRight), 0);
        } else if (mScrollRect.left - vg.getScrollX() < 0) {
            vg.scrollTo(mScrollRect.left, 0);
        }
        Logger.d(TAG, mScrollRect.toString() + ",scrollx=" + vg.getScrollX() + ",parentwidth=" + vg.getWidth() + ",titlewidth" + getWidth());
    }

    /**
     * When position equals the focused index the swipe heads toward the next title. When it is
     * smaller the swipe heads back toward the previous one. A zero pixel offset and positions
     * beyond the focus do nothing.
     */
    public void scroll(int position, float positionOffset, int positionOffsetPixels) {
        if (position == mCurPosition) {
            // 向左滑动
            if (positionOffsetPixels > 0) {
                scrollLeft(position, positionOffset, positionOffsetPixels);
            }
        } else if (position < mCurPosition) {
            //向右滑
            if (positionOffsetPixels > 0) {
                scrollRight(position, positionOffset, positionOffsetPixels);
            }
        }
    }

    private void scrollLeft(int position, float positionOffset, int positionOffsetPixels) {
        Logger.d(TAG, "scroll to left");
        ColorTextRedDotView titleName = (ColorTextRedDotView) getChildAt(position);
        ColorTextRedDotView next = (ColorTextRedDotView) getChildAt(position + 1);
        if (titleName == null || next == null) {
            return;
        }
        // Example: widths 200 and 120 at offset 0.25 give titleDis 50 and nextDis 30. The current
        // title keeps 50..200 highlighted and the next gets 0..30, so the highlight slides right
        // as offset grows.
        int titleDis = (int) (getChildWidth(position) * positionOffset);
        int nextDis = (int) (positionOffset * getChildWidth(position + 1));
        mLastRect.set(titleDis, 0, titleName.getWidth(), getBottom());
        mNextRect.set(0, 0, nextDis, getBottom());
        titleName.setRectRange(mLastRect.left, mLastRect.right);
        titleName.getChildAt(0).invalidate();
        next.setRectRange(mNextRect.left, mNextRect.right);
        next.getChildAt(0).invalidate();
        // Only the right edge is checked, because a forward swipe can push the span past the
        // visible area only on the right.
        mScrollRect.set(titleName.getLeft() + titleDis + 1, 0, next.getLeft() + nextDis + 1, 0);
        ViewGroup vg = (ViewGroup) getParent();
        // 滚动范围
        if (mScrollRect.right - vg.getScrollX() - (vg.getWidth() - mPaddingRight) > 0) {
            vg.scrollTo(mScrollRect.right - (vg.getWidth() - mPaddingRight), 0);
        }
    }

    private void scrollRight(int position, float positionOffset, int positionOffsetPixels) {
        Logger.d(TAG, "scroll to right");
        // Unlike scrollLeft, there is no null check on either child here.
        ColorTextRedDotView titleName = (ColorTextRedDotView) getChildAt(position);
        ColorTextRedDotView next = (ColorTextRedDotView) getChildAt(position + 1);
        int titleDis = (int) (getChildWidth(position) * positionOffset);
        int nextDis = (int) (positionOffset * getChildWidth(position + 1));
        mLastRect.set(titleDis, 0, titleName.getWidth(), getBottom());
        mNextRect.set(0, 0, nextDis, getBottom());
        titleName.setRectRange(mLastRect.left, mLastRect.right);
        titleName.getChildAt(0).invalidate();
        next.setRectRange(mNextRect.left, mNextRect.right);
        next.getChildAt(0).invalidate();
        // Only the left edge is checked, so the parent scrolls back when the span starts left of
        // the visible area.
        mScrollRect.set(titleName.getLeft() + titleDis + 1, 0, next.getRight() + nextDis + 1, 0);
        ViewGroup vg = (ViewGroup) getParent();
        // 滚动范围
        if (mScrollRect.left - vg.getScrollX() < 0) {
            vg.scrollTo(mScrollRect.left, 0);
        }
    }

    public void setOnTitleItemClickListener(OnTitleItemClickListener listener) {
        mListener = listener;
    }

    public interface OnTitleItemClickListener {
        void onTitleItemClick(View item);
    }

    private int measureView(View v) {
        if (v == null) {
            return 0;
        }
        int w = View.MeasureSpec.makeMeasureSpec(Integer.MIN_VALUE, 2000);
        v.measure(w, w);
        return v.getMeasuredWidth();
    }

    /**
     * Returns the laid-out width, which is 0 before layout or for an index past the last child.
     */
    private int getChildWidth(int i) {
        if (getChildCount() > i) {
            return getChildAt(i).getWidth();
        } else {
            return 0;
        }
    }

    /**
     * Stored for the next rebuild only; existing children are not redrawn.
     */
    public void initWithTheme(int theme) {
        mTheme = theme;
    }

    /**
     * Applies the theme to the existing children and redraws each one's inner view.
     */
    public void onThemeChanged(int theme) {
        mTheme = theme;
        for (int i = 0; i < getChildCount(); i++) {
            ColorTextRedDotView text = (ColorTextRedDotView) getChildAt(i);
            text.setTheme(theme);
            text.getChildAt(0).invalidate();
        }
    }
}
