/*
 * Builds a click report for a manual pull-to-refresh with the common parameters and the current
 * network type, and sends it through NetworkSimpleHttpGet without waiting for any result.
 */
package com.qihoo360.newssdk.protocol.report;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.network.impl.NetworkSimpleHttpGet;
import com.qihoo360.newssdk.protocol.report.impl.ReportUrl;
import com.qihoo360.newssdk.protocol.request.RequestParams;
import com.qihoo360.newssdk.support.constant.ReportConst;
import com.qihoo360.newssdk.utils.NetUtil;

/**
 * 与具体新闻无关的用户行为上报。
 */
public class NewsReporter {

    /** 用户手动下拉刷新 */
    public static void reportManualRefresh() {
        String url = new RequestParams(SdkConst.getNewsCommonClickReportUrl()).addCommon()
                .add("type", "click").add("act", ReportConst.REFRESH_PULL_MANUAL)
                .add("net", NetUtil.getNetTypeString(NewsSDK.getContext())).toString();
        // The tag only labels debug log lines for this report.
        new NetworkSimpleHttpGet(NewsSDK.getContext(), "NEWS_SDK_NEWS_REPORT", new ReportUrl(url)).fetch();
    }
}
