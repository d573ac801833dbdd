package com.qihoo360.newssdk.apull.protocol.report.impl;

import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;

import java.util.List;

/**
 * mv 第三方监测上报：地址在每个素材自己的 event_track / video_track 里。
 */
public class ReportApullMv extends ApullReportBase {
    private final String mNet;
    private final List<ApullMvItem> mItems;

    public ReportApullMv(String net, List<ApullMvItem> items) {
        mNet = net;
        mItems = items;
    }

    public List<ApullMvItem> getMvItems() {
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
