/*
 * Turns a list of news templates into ListView rows. getView builds each row as a card through
 * ContainerFactory. A recycled card is reused only when its current template matches the new one
 * in both type field and class; otherwise a new card is built. refreshList replaces the backing
 * list wholesale. getPosTemplate is the bounds-checked lookup, while getItem throws out of range.
 */
package com.qihoo360.newssdk.page.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道新闻列表：每条模版由 ContainerFactory 建成卡片；复用的卡片是同一种模版类型时只更新数据。
 */
public class NewsPortalListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<TemplateBase> mList = new ArrayList<TemplateBase>();

    public NewsPortalListAdapter(Context context) {
        mContext = context;
    }

    /**
     * 换成新的列表（拷贝一份），调用方随后 notifyDataSetChanged
     */
    public void refreshList(List<TemplateBase> templates) {
        mList.clear();
        if (templates != null) {
            // Copies the elements, so later changes to the caller's list do not reach this
            // adapter.
            mList.addAll(templates);
        }
    }

    /**
     * Returns the adapter's own list, not a copy; edits to it change what getCount and getItem
     * see.
     */
    public List<TemplateBase> getList() {
        return mList;
    }

    /**
     * @return 该位置的模版，越界时为 null
     */
    public TemplateBase getPosTemplate(int position) {
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public TemplateBase getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow an item across refreshList.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The count must stay above every value getItemViewType can return from
        // ContainerFactory.getViewType.
        return ContainerFactory.getTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return ContainerFactory.getViewType(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TemplateBase template = getItem(position);
        if (convertView instanceof ContainerBase) {
            ContainerBase container = (ContainerBase) convertView;
            TemplateBase old = container.getTemplate();
            // Reuse needs a non-null old and new template, the same type field and the same class;
            // any mismatch falls through to building a new card.
            if (old != null && template != null && old.type == template.type && old.getClass() == template.getClass()) {
                container.updateView(template, true);
                // A recycled card still holds the position it last showed, so the position is set
                // again.
                container.setSelfPosition(position);
                return container;
            }
        }
        ContainerBase container = ContainerFactory.build(mContext, template);
        if (container != null) {
            container.setSelfPosition(position);
            return container;
        }
        // 没有对应卡片的模版占一个空位
        View empty = new View(mContext);
        // A zero-height row keeps the row count equal to getCount while showing nothing.
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return empty;
    }
}
