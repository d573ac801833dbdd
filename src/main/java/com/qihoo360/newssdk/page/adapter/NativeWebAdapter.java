package com.qihoo360.newssdk.page.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.InfoCommentItemView;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.ui.common.EmptyCommentView;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.video.widget.SimpleBaseAdapter;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;

import java.util.List;

/**
 * 原生新闻详情页正文下方的列表：分区标题（"tagTip_" 开头的字符串）、相关推荐和广告卡片（模版）、
 * “查看更多”（{@link SubTypeData}）、评论（InfoCommentData）以及“暂无评论”。
 * 热门评论和最新评论的起始位置由页面记录在这里。
 */
public class NativeWebAdapter extends SimpleBaseAdapter<Object> {

    /** 分区标题 */
    public static final int TYPE_TIP = 0;
    /** 评论 */
    public static final int TYPE_COMMENT = 1;
    /** 查看更多 */
    public static final int TYPE_MORE = 2;
    /** 暂无评论 */
    public static final int TYPE_EMPTY_COMMENT = 3;
    /** 卡片，ListView 的类型为 TYPE_TEMPLATE + 卡片类型 */
    public static final int TYPE_TEMPLATE = 4;

    private static final String TIP_PREFIX = "tagTip_";
    private static final String EMPTY_COMMENT = "暂无评论";

    /**
     * “查看更多”一行
     */
    public static class SubTypeData {
        public final String text;
        public SceneCommData sceneData;

        public SubTypeData(String text) {
            this.text = text;
        }
    }

    private final Context mContext;
    private final String mRawUrl;
    private final String mRptid;
    private final int mThemeRStyle;
    private final SceneCommData mSceneCommData;
    private int mFirstHotPosition = -1;
    private int mFirstCommentPosition = -1;

    public NativeWebAdapter(Context context, List<Object> datas, String rawUrl, String rptid, int themeRStyle,
                            SceneCommData sceneCommData) {
        if (datas != null) {
            addAll(datas);
        }
        mContext = context;
        mRawUrl = rawUrl;
        mRptid = rptid;
        mThemeRStyle = themeRStyle;
        mSceneCommData = sceneCommData;
    }

    public int getFirstHotPosition() {
        return mFirstHotPosition;
    }

    public void setFirstHotPosition(int position) {
        mFirstHotPosition = position;
    }

    public int getFirstCommentPosition() {
        return mFirstCommentPosition;
    }

    public void setFirstCommentPosition(int position) {
        mFirstCommentPosition = position;
    }

    /**
     * 按位置删除；越界时不做任何事
     */
    public void removeData(int position) {
        if (position >= 0 && position < mDatas.size()) {
            mDatas.remove(position);
        }
    }

    /**
     * 插入到 index 处；index 越界时加到末尾
     */
    public void addAll(List<?> datas, int index) {
        if (datas == null) {
            return;
        }
        if (index < 0 || index > mDatas.size()) {
            mDatas.addAll(datas);
        } else {
            mDatas.addAll(index, datas);
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        mFirstHotPosition = -1;
        mFirstCommentPosition = -1;
    }

    /**
     * @return 该位置数据的类别（TYPE_*），卡片统一为 TYPE_TEMPLATE；越界或未知数据为 -1
     */
    public int getItemViewTypeFixed(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        Object o = getItem(position);
        if (o instanceof InfoCommentData) {
            return TYPE_COMMENT;
        }
        if (o instanceof SubTypeData) {
            return TYPE_MORE;
        }
        if (EMPTY_COMMENT.equals(o)) {
            return TYPE_EMPTY_COMMENT;
        }
        if (o instanceof String) {
            return TYPE_TIP;
        }
        if (o instanceof TemplateBase) {
            return TYPE_TEMPLATE;
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        int type = getItemViewTypeFixed(position);
        if (type == TYPE_TEMPLATE) {
            return TYPE_TEMPLATE + ContainerFactory.getViewType((TemplateBase) getItem(position));
        }
        return type < 0 ? TYPE_TIP : type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_TEMPLATE + ContainerFactory.getTypeCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        switch (getItemViewTypeFixed(position)) {
            case TYPE_COMMENT: {
                InfoCommentItemView view = convertView instanceof InfoCommentItemView
                        ? (InfoCommentItemView) convertView : InfoCommentItemView.create(mContext);
                view.setCommentItemData(mRawUrl, mRptid, (InfoCommentData) item, mThemeRStyle, mSceneCommData);
                return view;
            }
            case TYPE_MORE: {
                TextView more = convertView instanceof TextView ? (TextView) convertView : createTextRow(Gravity.CENTER);
                more.setText(((SubTypeData) item).text);
                more.setTextColor(Color.parseColor("#2a90d7"));
                return more;
            }
            case TYPE_EMPTY_COMMENT: {
                if (convertView instanceof EmptyCommentView) {
                    return convertView;
                }
                EmptyCommentView empty = new EmptyCommentView(mContext);
                empty.setContentGravity(Gravity.CENTER);
                return empty;
            }
            case TYPE_TEMPLATE: {
                TemplateBase template = (TemplateBase) item;
                if (convertView instanceof ContainerBase) {
                    ContainerBase container = (ContainerBase) convertView;
                    TemplateBase old = container.getTemplate();
                    if (old != null && old.type == template.type && old.getClass() == template.getClass()) {
                        container.updateView(template, true);
                        return container;
                    }
                }
                ContainerBase container = ContainerFactory.build(mContext, template);
                if (container != null) {
                    return container;
                }
                View blank = new View(mContext);
                blank.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return blank;
            }
            default: {
                TextView tip = convertView instanceof TextView ? (TextView) convertView : createTextRow(Gravity.CENTER_VERTICAL);
                String text = String.valueOf(item);
                tip.setText(text.startsWith(TIP_PREFIX) ? text.substring(TIP_PREFIX.length()) : text);
                tip.setTextColor(getFontColor());
                return tip;
            }
        }
    }

    private TextView createTextRow(int gravity) {
        TextView tv = new TextView(mContext);
        tv.setGravity(gravity);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        int pad = DensityUtil.dip2px(mContext, 15);
        tv.setPadding(pad, DensityUtil.dip2px(mContext, 10), pad, DensityUtil.dip2px(mContext, 5));
        return tv;
    }

    private int getFontColor() {
        int color = Color.parseColor("#333333");
        TypedArray a = null;
        try {
            a = mContext.getResources().obtainTypedArray(mThemeRStyle);
        } catch (Exception e) {
            a = null;
        }
        if (a != null) {
            color = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, color);
            a.recycle();
        }
        return color;
    }
}
