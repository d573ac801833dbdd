/*
 * Builds report objects for the apull templates. The dot reports take their message from a helper
 * and return null when it gives none. The Dj, Mv and News builders return null for a null template
 * or empty items. The inmobi builder wraps each URL in an anonymous report whose getURI returns
 * it.
 */
package com.qihoo360.newssdk.apull.protocol.report;

import android.text.TextUtils;

import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApull;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullDj;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullMv;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullNews;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullSdk;
import com.qihoo360.newssdk.apull.protocol.support.ApullReportHelper;
import com.qihoo360.newssdk.apull.protocol.support.ApullSdkReportHelper;
import com.qihoo360.newssdk.apull.protocol.support.RequestMessage;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 生成各类 apull 上报；没有可上报的内容时返回 null。
 */
public class ApullReportFactory {

    /**
     * ssp 打点上报
     */
    public static ApullReportBase buildApullReport(String net, ApullTemplateBase template, String dotType, JSONObject exts) {
        // A null message from the helper means there is nothing to report, so null is returned and
        // no ReportApull is built.
        RequestMessage message = ApullReportHelper.buildHeader(net, template, dotType, exts);
        if (message == null) {
            return null;
        }
        return new ReportApull(message);
    }

    /**
     * sdk（本地广告）打点上报
     */
    public static ApullReportBase buildApullSdkReport(String net, ApullTemplateBase template, String dotType, JSONObject exts) {
        // Works the same way as buildApullReport, but with the sdk helper and ReportApullSdk.
        RequestMessage message = ApullSdkReportHelper.buildHeader(net, template, dotType, exts);
        if (message == null) {
            return null;
        }
        return new ReportApullSdk(message);
    }

    public static ApullReportBase buildApullDjReport(String net, TemplateApullApp template, List<ApullAppItem> items) {
        if (template == null || items == null || items.size() == 0) {
            return null;
        }
        // Only this builder passes net and template on to the report; the Mv and News builders
        // check template but pass only items.
        return new ReportApullDj(net, template, items);
    }

    public static ApullReportBase buildApullMvReport(String net, TemplateApullMv template, List<ApullMvItem> items) {
        if (template == null || items == null || items.size() == 0) {
            return null;
        }
        return new ReportApullMv(items);
    }

    public static ApullReportBase buildApullNewsReport(String net, TemplateApullNews template, List<ApullNewsItem> items) {
        if (template == null || items == null || items.size() == 0) {
            return null;
        }
        return new ReportApullNews(items);
    }

    /**
     * inmobi 监测：每个非空地址一个上报
     */
    public static List<ApullReportBase> buildInmobiReprot(List<String> urls) {
        // The result is never null: null input gives an empty list.
        List<ApullReportBase> list = new ArrayList<ApullReportBase>();
        if (urls == null) {
            return list;
        }
        for (final String url : urls) {
            // Empty or null URLs are skipped. For example, ["a", "", null, "b"] gives two reports,
            // for "a" and "b".
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // Each anonymous report captures its own url, so getURI returns that entry.
            list.add(new ApullReportBase() {
                @Override
                public String getURI() {
                    return url;
                }
            });
        }
        return list;
    }
}
