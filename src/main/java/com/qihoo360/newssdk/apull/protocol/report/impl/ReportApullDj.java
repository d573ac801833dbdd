/*
 * Builds the parameter maps for app exposure and click reports, and hands each app's event_track
 * to the mv base class, so one object carries both the report maps and the per-app tracking
 * addresses. Both maps share the keys written by putCommon. Each call stamps a fresh ts, so two
 * calls give different timestamps. getURI overrides the base class and returns the exposure report
 * address.
 */
package com.qihoo360.newssdk.apull.protocol.report.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 点金（r_id 2、4）应用的展示/点击上报参数：展示一次带上全部应用，点击只带第一个应用。
 */
public class ReportApullDj extends ReportApullMv {
    private final String mNet;
    private final TemplateApullApp mTemplate;
    private final List<ApullAppItem> mItems;

    public ReportApullDj(String net, TemplateApullApp template, List<ApullAppItem> items) {
        // The super call runs before any field is set, so items must not be null: toMvItems
        // iterates it without a check.
        super(toMvItems(items));
        mNet = net;
        mTemplate = template;
        mItems = items;
    }

    /**
     * 应用各自的监测地址（如开始下载），由 ReportNetworkMv 按 mv 素材发送
     */
    private static List<ApullMvItem> toMvItems(List<ApullAppItem> items) {
        List<ApullMvItem> list = new ArrayList<ApullMvItem>();
        for (ApullAppItem item : items) {
            // Only event_track is copied into the new mv item; every other field keeps its
            // default.
            ApullMvItem mv = new ApullMvItem();
            mv.event_track = item.event_track;
            list.add(mv);
        }
        return list;
    }

    /**
     * 展示上报参数，没有应用时为空表
     */
    public Map<String, String> getPvParamMap() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (mItems == null || mItems.size() == 0) {
            return map;
        }
        // For two apps with ids a1, a2 and packages p1, p2 this yields ids=a1,a2 and pkgs=p1,p2.
        // The comma goes before every entry except the first, which keeps both lists aligned by
        // position.
        StringBuilder ids = new StringBuilder();
        StringBuilder pkgs = new StringBuilder();
        for (ApullAppItem item : mItems) {
            if (ids.length() > 0) {
                ids.append(',');
                pkgs.append(',');
            }
            ids.append(item.unique_id);
            pkgs.append(item.pkgname);
        }
        putCommon(map);
        map.put("ids", ids.toString());
        map.put("pkgs", pkgs.toString());
        return map;
    }

    /**
     * 点击上报参数（第一个应用），没有应用时为空表
     */
    public Map<String, String> getClickParamMap() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (mItems == null || mItems.size() == 0) {
            return map;
        }
        // The click map carries freq_id, which the exposure map leaves out.
        ApullAppItem item = mItems.get(0);
        putCommon(map);
        map.put("id", item.unique_id);
        map.put("pkg", item.pkgname);
        map.put("freq_id", item.freq_id);
        return map;
    }

    private void putCommon(Map<String, String> map) {
        map.put("mid", NewsSDK.getMid());
        map.put("net", mNet);
        map.put("ver", ApullSdkConst.APULL_SDK_VER);
        // page_id and sub_page_id are left out when no template was given. The other common keys
        // are always written, even when their values are null.
        if (mTemplate != null) {
            map.put("page_id", String.valueOf(mTemplate.scene));
            map.put("sub_page_id", String.valueOf(mTemplate.subscene));
        }
        map.put("ts", String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public String getURI() {
        return ApullSdkConst.getAdDjPvReportUrl();
    }
}
