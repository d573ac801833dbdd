package com.qihoo360.newssdk.video.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有一个数据列表的 BaseAdapter：增删数据的方法不刷新界面，调用方随后 notifyDataSetChanged。
 * 子类只需实现 getView（多种行时再覆盖 getItemViewType / getViewTypeCount）。
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected final List<T> mDatas = new ArrayList<T>();

    public void addData(T data) {
        mDatas.add(data);
    }

    /** 插入到 index，超出范围时加在末尾 */
    public void addData(T data, int index) {
        if (index < 0 || index > mDatas.size()) {
            mDatas.add(data);
        } else {
            mDatas.add(index, data);
        }
    }

    public void addAll(List<? extends T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    /** 删除第一条相等（equals）的数据，返回是否删了 */
    public boolean removeData(T data) {
        return mDatas.remove(data);
    }

    public boolean containData(T data) {
        return mDatas.contains(data);
    }

    public void clearData() {
        mDatas.clear();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
