/*
 * Feeds a list view with app comments kept in its own list. Callers replace that list with
 * setCommentAdapterList or extend it with addCommentAdapterList, which skips entries whose id is
 * already present. Rows are built in code by createItemView and recycled through a ViewHolder in
 * the view tag; getView only rebinds the text, stars and content visibility. Text colours are
 * picked once, when a row is created, from mApp's bSpecial and bDarkBg flags.
 */
package com.qihoo360.newssdk.apull.page.app.comment;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.apull.page.app.utils.ApkDetailResInfo;
import com.qihoo360.newssdk.apull.page.app.view.AppInfoScoreView;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情“评论”页的列表：每行是用户名、评分星、时间和评论内容。
 * 专属产品的深色背景下文字用浅色。
 */
public class AppCommentAdapter extends BaseAdapter {

    private final Context mContext;
    private final SceneCommData mSceneCommData;
    private final ApkDetailResInfo mApp;
    private String mAppId;
    /**
     * Callers' lists are copied in, never kept, so later changes to them do not reach the adapter.
     */
    private final List<AppCommentData> mList = new ArrayList<AppCommentData>();

    public AppCommentAdapter(Context context, SceneCommData sceneCommData, ApkDetailResInfo app) {
        mContext = context;
        mSceneCommData = sceneCommData;
        mApp = app;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setCommentAdapterList(List<AppCommentData> list) {
        // Neither list method notifies observers, so the caller has to call notifyDataSetChanged
        // for the list view to refresh.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
    }

    /** 追加一页评论，已有的（id 相同）不重复加入 */
    public void addCommentAdapterList(List<AppCommentData> list) {
        if (list == null) {
            return;
        }
        for (AppCommentData data : list) {
            // contains relies on AppCommentData.equals, so only non-empty ids deduplicate and
            // comments with empty ids are always appended. Each check scans the whole list.
            if (!mList.contains(data)) {
                mList.add(data);
            }
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AppCommentData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes from each comment's adapterType.
        return getItem(position).getAdapterType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createItemView(holder);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps the colours it was created with; only the bound data changes.
            holder = (ViewHolder) convertView.getTag();
        }
        AppCommentData data = getItem(position);
        holder.name.setText(data.userName);
        holder.time.setText(data.createTime);
        holder.content.setText(data.content);
        // The star image gets twice the comment score, e.g. score 4 becomes 8. A negative score is
        // raised to 0.
        AppInfoScoreView.setRatingImage(holder.score, Math.max(0, data.score * 2));
        // An empty comment hides its text view so no blank gap appears between the header and the
        // time.
        holder.content.setVisibility(TextUtils.isEmpty(data.content) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private View createItemView(ViewHolder holder) {
        // Dark colours apply only when mApp is non-null and both its special and dark-background
        // flags are set.
        boolean dark = mApp != null && mApp.bSpecial && mApp.bDarkBg;
        int primary = dark ? 0xffffffff : 0xff333333;
        // These are ARGB values: white and 60% white (alpha 0x99) on a dark background, dark and
        // light grey otherwise.
        int secondary = dark ? 0x99ffffff : 0xff999999;
        int padding = DensityUtil.dip2px(mContext, 12);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout head = new LinearLayout(mContext);
        head.setOrientation(LinearLayout.HORIZONTAL);
        holder.name = new TextView(mContext);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        holder.name.setTextColor(secondary);
        // Width 0 with weight 1 makes the name take the spare width, which pushes the score image
        // to the right edge.
        head.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        holder.score = new ImageView(mContext);
        head.addView(holder.score, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(head);

        holder.content = new TextView(mContext);
        holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        holder.content.setTextColor(primary);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A row is laid out as the header, then the content, then the time.
        contentLp.topMargin = DensityUtil.dip2px(mContext, 6);
        root.addView(holder.content, contentLp);

        holder.time = new TextView(mContext);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        holder.time.setTextColor(secondary);
        root.addView(holder.time);
        return root;
    }

    private static class ViewHolder {
        TextView name;
        ImageView score;
        TextView content;
        TextView time;
    }
}
