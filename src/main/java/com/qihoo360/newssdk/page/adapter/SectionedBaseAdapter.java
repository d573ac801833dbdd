/*
 * Flattens sections into list positions: each section takes one header position followed by its
 * items, so sections of sizes 2 and 3 give seven positions, with headers at 0 and 3. Subclasses
 * supply the counts, items and views for each section. The final overrides turn a flat position
 * into a section and index pair and dispatch to them. The total count and the position lookups are
 * cached until notifyDataSetChanged or notifyDataSetInvalidated clears them, so subclasses must
 * call one of these whenever their sections change.
 */
package com.qihoo360.newssdk.page.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的适配器基类：把“分组头 + 分组内各项”展开成 ListView 的一维位置。
 * 位置 p 上是分组头还是分组内第几项，由 {@link #getSectionForPosition} 与 {@link #getPositionInSectionForPosition} 给出。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    /** 位置 -> 分组，按需计算并缓存，数据变化时清空 */
    private final SparseArray<Integer> mSectionCache = new SparseArray<Integer>();
    private final SparseArray<Integer> mSectionPositionCache = new SparseArray<Integer>();
    /**
     * -1 marks the count as not yet computed.
     */
    private int mCount = -1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * @return 名为 str 的分组序号，找不到时为 -1
     */
    public abstract int getSectionPostion(String str);

    @Override
    public void notifyDataSetChanged() {
        // The cache is cleared before super because the list reads getCount during the
        // notification, and that read must see the new data.
        clearCache();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        clearCache();
        super.notifyDataSetInvalidated();
    }

    private void clearCache() {
        mSectionCache.clear();
        mSectionPositionCache.clear();
        mCount = -1;
    }

    @Override
    public final int getCount() {
        if (mCount >= 0) {
            return mCount;
        }
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // The +1 is the section's header row.
            count += getCountForSection(i) + 1;
        }
        mCount = count;
        return count;
    }

    @Override
    public final Object getItem(int position) {
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final long getItemId(int position) {
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            // Headers receive only the section, with no index inside it.
            return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
        }
        return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public final int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public final int getViewTypeCount() {
        // Must cover both values getItemViewType returns, 0 and 1.
        return 2;
    }

    public final int getSectionForPosition(int position) {
        Integer cached = mSectionCache.get(position);
        if (cached != null) {
            return cached;
        }
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // end is one past the section's last item. With sizes 2 and 3, section 0 spans [0,3)
            // and section 1 spans [3,7), so position 5 is in section 1.
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                mSectionCache.put(position, i);
                return i;
            }
            start = end;
        }
        // A position past the last section returns 0 and is not cached.
        return 0;
    }

    /**
     * @return 位置在分组内的序号，分组头为 -1
     */
    public int getPositionInSectionForPosition(int position) {
        Integer cached = mSectionPositionCache.get(position);
        if (cached != null) {
            return cached;
        }
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                // Subtracts the header: position 5 in section 1 (start 3) gives 5-3-1=1, and the
                // header at 3 gives -1.
                int inSection = position - start - 1;
                mSectionPositionCache.put(position, inSection);
                return inSection;
            }
            start = end;
        }
        // An out-of-range position gives 0, the same value as the first item of a section.
        return 0;
    }

    public final boolean isSectionHeader(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // Not cached; walks the header positions until it reaches or passes the given
            // position.
            if (position == start) {
                return true;
            } else if (position < start) {
                return false;
            }
            start += getCountForSection(i) + 1;
        }
        return false;
    }

    /**
     * @return 名为 str 的分组头在列表中的位置，找不到时为 0
     */
    public int getSectionIndexPostion(String str) {
        int section = getSectionPostion(str);
        if (section < 0) {
            return 0;
        }
        int position = 0;
        // Sums the rows of all earlier sections; with sizes 2 and 3, section 1's header is at 3.
        for (int i = 0; i < section; i++) {
            position += getCountForSection(i) + 1;
        }
        return position;
    }
}
