package com.qihoo360.newssdk.view;

import android.view.View;

import com.qihoo360.newssdk.protocol.model.TemplateBase;

/**
 * 承载新闻卡片的宿主（如接入方自己的列表）：卡片上的用户操作（点击、赞/踩、评论、收藏、转发、分享）通过它通知宿主。
 * 宿主用 {@link ContainerBase#setListener} 设给卡片；没有设置时卡片不通知。
 */
public interface INewsContentContainer {

    int CONTENT_ACTION_CLICK = 1;
    int CONTENT_ACTION_ADDZAN = 2;
    int CONTENT_ACTION_REMOVEZAN = 3;
    int CONTENT_ACTION_ADDCAI = 4;
    int CONTENT_ACTION_REMOVECAI = 5;
    int CONTENT_ACTION_COMMENT = 6;
    int CONTENT_ACTION_FAVOUR = 7;
    int CONTENT_ACTION_CANCEL_FAVOUR = 8;
    int CONTENT_ACTION_REPOST = 9;
    int CONTENT_ACTION_SHARE = 10;

    /**
     * @param view       卡片的根视图
     * @param action     CONTENT_ACTION_*
     * @param position   卡片在列表中的位置
     * @param template   卡片的数据
     * @param fromDetail 操作是否发生在详情页（列表卡片上为 false）
     */
    void onClick(View view, int action, int position, TemplateBase template, boolean fromDetail);
}
