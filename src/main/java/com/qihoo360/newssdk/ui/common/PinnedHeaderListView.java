/*
 * Sectioned list that draws the current section's header pinned at the top. onScroll maps the
 * first visible row to a section through SectionedBaseAdapter and fetches and measures that
 * section's header view when the section changes. It also computes a negative offset when the next
 * section header reaches the pinned one, and dispatchDraw paints the header over the rows. The
 * view registers itself as its own scroll listener and forwards scroll callbacks to any listener
 * the caller sets.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo360.newssdk.page.adapter.SectionedBaseAdapter;

/**
 * 分组列表：当前第一个可见项所在分组的头固定画在列表顶部，下一个分组头到达时把它顶上去。
 * 点击回调区分分组头和分组内的项。
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Splits list clicks into section-header clicks and item clicks with in-section indexes. It
     * reads the adapter field of the list it is attached to, so it must be set on a
     * PinnedHeaderListView.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            int headers = 0;
            if (adapterView instanceof ListView) {
                headers = ((ListView) adapterView).getHeaderViewsCount();
            }
            SectionedBaseAdapter adapter = ((PinnedHeaderListView) adapterView).mAdapter;
            // List header views take the first positions, so they are subtracted. Clicks on header
            // or footer views, or on a list without a sectioned adapter, are dropped.
            int position = rawPosition - headers;
            if (adapter == null || position < 0 || position >= adapter.getCount()) {
                return;
            }
            int section = adapter.getSectionForPosition(position);
            if (adapter.isSectionHeader(position)) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section, adapter.getPositionInSectionForPosition(position), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }

    private SectionedBaseAdapter mAdapter;
    private View mCurrentHeader;
    private int mCurrentSection = -1;
    private float mHeaderOffset;
    private OnScrollListener mOnScrollListener;

    public PinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any adapter that is not a SectionedBaseAdapter turns pinning off. The cached header and
        // section are reset so the next scroll fetches a fresh header.
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        mCurrentHeader = null;
        mCurrentSection = -1;
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(PinnedHeaderListView.OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener instead of replacing this view, which the constructors
        // registered with the base class, so pinning keeps getting scroll events.
        mOnScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        int position = firstVisibleItem - getHeaderViewsCount();
        // With no rows, no sectioned data, or only list header views at the top, nothing is
        // pinned.
        if (mAdapter == null || mAdapter.getCount() == 0 || position < 0 || visibleItemCount == 0) {
            mCurrentHeader = null;
            mHeaderOffset = 0;
            return;
        }
        int section = mAdapter.getSectionForPosition(position);
        if (mCurrentHeader == null || section != mCurrentSection) {
            mCurrentHeader = mAdapter.getSectionHeaderView(section, section == mCurrentSection ? mCurrentHeader : null, this);
            mCurrentSection = section;
            measureHeader(mCurrentHeader);
        }
        // Example: a header 40 px tall and the next section header's top at 25 px give an offset
        // of -15, so the pinned header is drawn 15 px above the top. Only the first section header
        // below the first visible row is checked.
        mHeaderOffset = 0;
        // 下一个分组头顶到固定头时，固定头随之上移
        for (int i = 1; i < visibleItemCount; i++) {
            int p = position + i;
            if (p < mAdapter.getCount() && mAdapter.isSectionHeader(p)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < mCurrentHeader.getMeasuredHeight()) {
                    mHeaderOffset = next.getTop() - mCurrentHeader.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    private void measureHeader(View header) {
        if (header == null) {
            return;
        }
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The header is never added as a child, so it is measured and laid out at (0, 0) by hand.
        // It gets an exact height when its layout params give one, otherwise its own height, and
        // the list's width inside the padding.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so it covers them, shifted by the left padding and the push-up
        // offset.
        super.dispatchDraw(canvas);
        if (mCurrentHeader != null && mAdapter != null && getChildCount() > 0) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), mHeaderOffset);
            mCurrentHeader.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
