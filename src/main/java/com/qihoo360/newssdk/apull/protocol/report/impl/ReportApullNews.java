package com.qihoo360.newssdk.apull.protocol.report.impl;

import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;

import java.util.List;

/**
 * 资讯类广告的监测上报：地址在每条资讯自己的 event_track 里。
 */
public class ReportApullNews extends ApullReportBase {
    private final String mNet;
    private final List<ApullNewsItem> mItems;

    public ReportApullNews(String net, List<ApullNewsItem> items) {
        mNet = net;
        mItems = items;
    }

    public List<ApullNewsItem> getNewsItems() {
        return mItems;
    }

    public String getNet() {
        return mNet;
    }

    @Override
    public String getURI() {
        return null;
    }
}
