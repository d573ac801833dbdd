/*
 * Carries news items whose own event_track entries hold the monitoring addresses. getURI scans the
 * items, and then each item's tracks, in order and returns the first address it finds.
 */
package com.qihoo360.newssdk.apull.protocol.report.impl;

import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.protocol.model.impl.news.EventTrack;

import java.util.List;

/**
 * 资讯类广告的监测上报：地址在每条资讯自己的 event_track 里。
 */
public class ReportApullNews extends ApullReportBase {
    private final List<ApullNewsItem> mItems;

    public ReportApullNews(List<ApullNewsItem> items) {
        mItems = items;
    }

    public List<ApullNewsItem> getNewsItems() {
        return mItems;
    }

    /**
     * 第一条监测地址（每条资讯各自带地址，逐条发送见 ReportNetworkNews），没有时为 null
     */
    @Override
    public String getURI() {
        if (mItems != null) {
            for (ApullNewsItem item : mItems) {
                if (item != null && item.event_track != null) {
                    for (EventTrack track : item.event_track) {
                        // Null tracks and null url lists are checked here as well, so any missing
                        // piece is skipped rather than read.
                        if (track != null && track.urls != null && track.urls.size() > 0) {
                            return track.urls.get(0);
                        }
                    }
                }
            }
        }
        return null;
    }
}
