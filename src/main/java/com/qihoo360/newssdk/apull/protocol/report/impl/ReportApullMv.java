/*
 * Carries mv items whose own event_track entries hold the monitoring addresses. getURI exposes
 * only the first address it finds, scanning items in order and skipping null items and items
 * without a track list.
 */
package com.qihoo360.newssdk.apull.protocol.report.impl;

import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.EventTrack;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;

import java.util.List;

/**
 * mv 第三方监测上报：地址在每个素材自己的 event_track / video_track 里。
 */
public class ReportApullMv extends ApullReportBase {
    private final List<ApullMvItem> mItems;

    public ReportApullMv(List<ApullMvItem> items) {
        mItems = items;
    }

    public List<ApullMvItem> getMvItems() {
        return mItems;
    }

    /**
     * 第一条监测地址（素材各自带地址，逐条发送见 ReportNetworkMv），没有时为 null
     */
    @Override
    public String getURI() {
        if (mItems != null) {
            for (ApullMvItem item : mItems) {
                if (item != null && item.event_track != null) {
                    for (EventTrack track : item.event_track) {
                        // A track with an empty address list is passed over, so the result is the
                        // first entry of the first non-empty list, or null.
                        if (track.notifyUrls.size() > 0) {
                            return track.notifyUrls.get(0);
                        }
                    }
                }
            }
        }
        return null;
    }
}
