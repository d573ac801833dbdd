/*
 * Backs a list with a private copy of apull templates and turns each one into a card through
 * ApullContainerFactory. View types come from the factory so the list recycles matching cards, and
 * getView still checks the template type before reusing a recycled card.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.apull.view.ApullContainerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐页的广告列表：每条模版由 ApullContainerFactory 建成卡片；复用的卡片是同一种类型时只更新数据。
 */
public class ApullListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ApullTemplateBase> mList = new ArrayList<ApullTemplateBase>();

    public ApullListAdapter(Context context) {
        mContext = context;
    }

    /** 换成新的列表，调用方随后 notifyDataSetChanged */
    public void refreshList(List<ApullTemplateBase> templates) {
        // The templates are copied, so later changes to the caller's list do not reach the adapter
        // until refreshList runs again; null just empties it.
        mList.clear();
        if (templates != null) {
            mList.addAll(templates);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ApullTemplateBase getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Every value getItemViewType returns must stay below this count for the list's view
        // recycling.
        return ApullContainerFactory.getTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return ApullContainerFactory.getViewType(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApullTemplateBase template = getItem(position);
        if (convertView instanceof ApullContainerBase) {
            ApullContainerBase container = (ApullContainerBase) convertView;
            // A recycled card is reused only when it already holds a template of the same type;
            // otherwise a new card is built.
            if (container.getTemplate() != null && container.getTemplate().type == template.type) {
                container.updateView(template);
                return container;
            }
        }
        ApullContainerBase container = ApullContainerFactory.build(mContext, template);
        if (container != null) {
            return container;
        }
        // 没有对应卡片的模版（类型未知）占一个空位
        View empty = new View(mContext);
        // Zero height keeps a row for this position without showing anything.
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return empty;
    }
}
