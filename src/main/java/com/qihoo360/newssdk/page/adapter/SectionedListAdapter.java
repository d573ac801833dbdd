/*
 * Shows a city list grouped into sections, where each section label keys a list of CityModel in a
 * map. setSections gives the ordered labels and setCityList gives the map. The count and view
 * overrides read both: header rows show the label, and item rows show the matching city's name.
 */
package com.qihoo360.newssdk.page.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.local.CityModel;

import java.util.HashMap;
import java.util.List;

public class SectionedListAdapter extends SectionedBaseAdapter {
    /**
     * Maps each section label to the cities under it. getCountForSection and getItemView look
     * entries up by the label taken from sections, so every label in sections needs an entry here.
     */
    public HashMap<String, List<CityModel>> citys = new HashMap<>();
    /**
     * Ordered section labels. While this is null, getSectionCount reports zero sections.
     */
    public List<String> sections;

    public void setSections(List<String> sections) {
        this.sections = sections;
    }

    public void setCityList(HashMap<String, List<CityModel>> citys) {
        this.citys = citys;
    }

    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return sections != null ? sections.size() : 0;
    }

    @Override
    public int getCountForSection(int section) {
        // Goes from index to label to list. For example, with sections ["A","B"], section 1
        // returns citys.get("B").size().
        return citys.get(sections.get(section)).size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        LinearLayout layout;
        // Reuses convertView when the list supplies one; otherwise inflates the item layout with
        // no parent.
        if (convertView == null) {
            LayoutInflater mInflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) mInflator.inflate(R.layout.newssdk_city_list_item, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        TextView textItem = (TextView) layout.findViewById(R.id.textItem);
        textItem.setText((citys.get(sections.get(section)).get(position)).name);
        return layout;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout;
        if (convertView == null) {
            LayoutInflater mInflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) mInflator.inflate(R.layout.newssdk_city_list_header_item, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        TextView textItem = (TextView) layout.findViewById(R.id.textItem);
        textItem.setText(sections.get(section));
        return layout;
    }

    @Override
    public int getSectionPostion(String str) {
        if (sections != null && !TextUtils.isEmpty(str)) {
            for (int i = 0; i < sections.size(); i++) {
                if (str.equals(sections.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }
}
