/*
 * Sends click reports for headline-style news cards through ReportManager.reportNewsClickDetail. A
 * plain card click goes to the news-click URL with an empty action. Comment, share and favourite
 * go to the common runtime URL with their action name. Every method does nothing when the template
 * or the view is null.
 */
package com.qihoo360.newssdk.view.impl;

import android.view.View;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;

/**
 * 头条样式卡片的点击上报：卡片本身、底部栏的评论/分享、收藏。
 */
final class CardClickHelper {

    private CardClickHelper() {
    }

    static void onClickCard(TemplateNews template, View view) {
        if (template == null || view == null) {
            return;
        }
        ReportManager.reportNewsClickDetail(view.getContext(), template, "", SdkConst.getNewsClickReportUrl(), "");
    }

    /**
     * @param type UiUtils.TYPE_OPEN_COMMENT 或 UiUtils.TYPE_OPEN_SHARE
     */
    static void onClickActionBar(TemplateNews template, int type, View view) {
        if (template == null || view == null) {
            return;
        }
        // Any type other than TYPE_OPEN_COMMENT is reported as share.
        String act = type == UiUtils.TYPE_OPEN_COMMENT ? "comment" : "share";
        ReportManager.reportNewsClickDetail(view.getContext(), template, act, SdkConst.getNewsCommonRuntimeReportUrl(), "");
    }

    static void onFavouriacCard(TemplateNews template, View view) {
        if (template == null || view == null) {
            return;
        }
        ReportManager.reportNewsClickDetail(view.getContext(), template, "favorite", SdkConst.getNewsCommonRuntimeReportUrl(), "");
    }
}
