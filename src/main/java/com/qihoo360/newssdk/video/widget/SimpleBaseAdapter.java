/*
 * Abstract BaseAdapter backed by one ArrayList. The add and remove helpers edit mDatas in place
 * without notifying, and getCount and getItem read it, so a subclass only has to supply getView.
 * Null collections are ignored rather than thrown on.
 */
package com.qihoo360.newssdk.video.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 持有一个数据列表的 BaseAdapter：增删数据后由调用方 notifyDataSetChanged。
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected final List<T> mDatas = new ArrayList<T>();

    public SimpleBaseAdapter() {
    }

    public SimpleBaseAdapter(Collection<? extends T> datas) {
        addAll(datas);
    }

    public void addData(T data) {
        mDatas.add(data);
    }

    /**
     * 插入到 index 处；index 越界时加到末尾
     */
    public void addData(T data, int index) {
        // An index equal to the size is valid and appends. With 3 items, index 3 goes through
        // add(3, data), while index 5 or -1 falls back to add(data).
        if (index < 0 || index > mDatas.size()) {
            mDatas.add(data);
        } else {
            mDatas.add(index, data);
        }
    }

    public void addAll(Collection<? extends T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    /**
     * 插入到 index 处；index 越界时加到末尾
     */
    public void addAll(Collection<? extends T> datas, int index) {
        if (datas == null) {
            return;
        }
        if (index < 0 || index > mDatas.size()) {
            mDatas.addAll(datas);
        } else {
            mDatas.addAll(index, datas);
        }
    }

    /**
     * 按 equals 删除第一个相同的数据
     *
     * @return 是否删除了
     */
    public boolean removeData(Object data) {
        // When T is Integer, an int argument selects removeData(int) instead of this method, so
        // box the value to remove by equality.
        return mDatas.remove(data);
    }

    /**
     * 按位置删除；越界时不做任何事
     */
    public void removeData(int position) {
        if (position >= 0 && position < mDatas.size()) {
            mDatas.remove(position);
        }
    }

    public boolean containData(Object data) {
        return mDatas.contains(data);
    }

    public void clearData() {
        mDatas.clear();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts whenever items are inserted or removed before
        // it.
        return position;
    }
}
