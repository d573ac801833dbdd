/*
 * Draws a tab strip for a ViewPager: one equal-width TextView per adapter page, coloured by
 * selection, with an underline and a sliding indicator painted in onDraw. setViewPager registers
 * mPageListener. That listener records the pager's position and offset for onDraw, recolours the
 * tabs on selection, snaps to the current item when scrolling stops, and passes each event on to
 * the listener set with setOnPageChangeListener. notifyDataSetChanged must run again whenever the
 * adapter's page count or titles change.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 详情页的分页标签条：每页一个标签平分宽度，当前页的标签用选中色，下方指示条随页面滑动移动，
 * 底部一条分割线。点击标签切换页面。
 */
public class PagerSlidingTab extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegateListener;
    private int mCurrentPosition;
    private float mCurrentOffset;

    private int mIndicatorColor = 0xff2aa5f6;
    private int mUnderlineColor = 0x1a000000;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mTextColor = 0xff666666;
    private int mSelectedTextColor = 0xff2aa5f6;
    private int mTextSize;

    public PagerSlidingTab(Context context) {
        this(context, null);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab container to the strip's width, which the weighted tabs
        // then share.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the underline and indicator would
        // never be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Defaults of 3dp, 1dp and 15sp are converted to pixels once here, and the tabs set their
        // text size in pixels so it is not scaled twice.
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        mUnderlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        // The listener leaves the previous pager so that pager no longer moves this strip.
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        // pager must not be null, because the call is made on it directly.
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the visible pair and positionOffset runs from 0 toward
            // 1 as the next page comes in; onDraw blends the two tabs with these values.
            mCurrentPosition = position;
            mCurrentOffset = positionOffset;
            invalidate();
            if (mDelegateListener != null) {
                mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles();
            if (mDelegateListener != null) {
                mDelegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the indicator snaps to the current item and any leftover
            // fractional offset is dropped.
            if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
                mCurrentPosition = mPager.getCurrentItem();
                mCurrentOffset = 0f;
                invalidate();
            }
            if (mDelegateListener != null) {
                mDelegateListener.onPageScrollStateChanged(state);
            }
        }
    };

    /** 页面变化时除了移动标签，还转给这个监听 */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegateListener = listener;
    }

    /** 按 ViewPager 的 adapter 重建标签（标题有变化时调用） */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager != null ? mPager.getAdapter() : null;
        // With no pager or no adapter the strip stays empty and the position fields keep their old
        // values.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPager != null) {
                        mPager.setCurrentItem(position);
                    }
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // mPager is non-null here, because a null pager returned above.
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentOffset = 0f;
        updateTabStyles();
    }

    private void updateTabStyles() {
        int selected = mPager != null ? mPager.getCurrentItem() : 0;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View v = mTabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(i == selected ? mSelectedTextColor : mTextColor);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (mUnderlineHeight > 0) {
            mPaint.setColor(mUnderlineColor);
            // The underline spans the container, which fill viewport makes at least as wide as the
            // strip.
            canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
        }
        if (mTabsContainer.getChildCount() == 0 || mIndicatorHeight <= 0) {
            return;
        }
        // The index is clamped to the last tab, so a position beyond the rebuilt tab count still
        // draws.
        View current = mTabsContainer.getChildAt(Math.min(mCurrentPosition, mTabsContainer.getChildCount() - 1));
        float left = current.getLeft();
        float right = current.getRight();
        if (mCurrentOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // Example: offset 0.25, current tab spanning 0 to 100 and next tab 100 to 200 gives
            // left 25 and right 125.
            left = mCurrentOffset * next.getLeft() + (1f - mCurrentOffset) * left;
            right = mCurrentOffset * next.getRight() + (1f - mCurrentOffset) * right;
        }
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        mIndicatorHeight = heightPx;
        invalidate();
    }

    public void setUnderlineHeight(int heightPx) {
        mUnderlineHeight = heightPx;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateTabStyles();
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        updateTabStyles();
    }
}
