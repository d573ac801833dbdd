/*
 * Runs the SDK's open, comment and share actions for a headline-style news template and reports
 * whether each one was handled. Every method returns false for a null template.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.view.View;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.action.ActionBuilder;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;

/**
 * 头条样式卡片的界面动作：打开新闻、打开评论、分享，与 ContainerNews16 一样交给宿主的动作处理。
 */
final class UiUtils {

    /** 卡片底部栏上的动作：评论 */
    static final int TYPE_OPEN_COMMENT = 1;
    /** 卡片底部栏上的动作：分享 */
    static final int TYPE_OPEN_SHARE = 2;

    private UiUtils() {
    }

    /**
     * 打开新闻；已打开的新闻在列表中显示为已读
     */
    static boolean openITemplate(Context context, View view, TemplateNews template) {
        if (template == null) {
            return false;
        }
        // isClick is set only when runAction reports the action as handled, so a refused open
        // leaves the card unread.
        boolean processed = NewsSDK.runAction(context, template, ActionBuilder.ACTION_TYPE_FORM_TOUTIAO);
        if (processed) {
            template.isClick = true;
        }
        return processed;
    }

    static boolean openComment(Context context, TemplateNews template) {
        return template != null && ActionBuilder.runActionComment(context, template, null);
    }

    static boolean openShareActivity(Context context, TemplateNews template) {
        if (template == null) {
            return false;
        }
        // share_source is written onto the template before sharing, so it stays set on the object
        // whatever the share returns.
        template.share_source = "2";
        return ActionBuilder.runActionShare(context, template);
    }
}
