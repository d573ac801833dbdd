/*
 * Static entry points for reporting: each method passes its arguments unchanged to the listener
 * held in MSAdPlugin.sListener, and drops the report silently when no listener is set, so callers
 * need no null check of their own.
 */
package com.qihoo.msadsdk.report;

import com.qihoo.msadsdk.MSAdPlugin;

import java.util.Map;

/**
 * 上报 工具类
 */
public class ReportHelper {
    /**
     * 赠送广告包 云端更新
     */
    public static final String EVENT_ID_AD_STUBS_CLOUD_UPDATE = "ad_stubs_cloud_update";

    public static void countReport(String value) {
        if (MSAdPlugin.sListener != null) {
            MSAdPlugin.sListener.countReport(value);
        }
    }

    public static void statusReport(String id, int value) {
        if (MSAdPlugin.sListener != null) {
            MSAdPlugin.sListener.statusReport(id, value);
        }
    }

    public static void dataReport(String id, Map param) {
        if (MSAdPlugin.sListener != null) {
            MSAdPlugin.sListener.dataReport(id, param);
        }
    }
}
