/*
 * Sends one GET report for the default item of a GDT template. The URL is chosen from the pv,
 * download-start, download-finish and install-finish URLs that the item supplies. fetch looks up
 * the item on the calling thread and submits fetchImpl to sExecutors only when that item exists.
 * The worker picks the URL for mDotType and skips the request when that URL is empty.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.text.TextUtils;

import com.qihoo360.mobilesafe.support.OKHttpHelper;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.gdt.ApullGdtItem;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.video.net.Logger;

public class ReportNetworkGDT extends ApullNetworkReportBase {

    private final TemplateGdt mTemplate;
    private final REPORTTYPE mDotType;
    private ApullGdtItem mGdtItem;

    /**
     * Each constant carries the short dot string that toString returns, so the fetch log prints,
     * for example, "pv" rather than the constant name.
     */
    public static enum REPORTTYPE {
        PV("pv"),
        // 下载类型广告数据汇报
        DOWNLAODSTART("downloadstart"),
        DOWNLOADFINISH("downloadfinish"),
        INSTALLFINISH("installfinish"),
        ;

        private String dot = "";

        private REPORTTYPE(String dot){
            this.dot = dot;
        }

        @Override
        public String toString() {
            return dot.toString();
        }
    }

    public ReportNetworkGDT(TemplateGdt template, REPORTTYPE rptType) {
        mTemplate = template;
        mDotType = rptType;
    }

    public void fetch() {
        Logger.d("NEWS_SDK_APULL_REPORT", "fetch ReportNetworkGDT，mDotType==" + mDotType);
        mGdtItem = mTemplate.getDefaultItem();
        if (mGdtItem == null) {
            return;
        }
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    final void fetchImpl() {
        updateReport();
    }

    private void updateReport() {
        if (mGdtItem == null) {
            return;
        }
        String reportUrl = null;
        switch (mDotType) {
            case PV:
                reportUrl = mGdtItem.getReportUrl4Pv();
                break;
            case DOWNLAODSTART:
                reportUrl = mGdtItem.getReportUrl4Downstart();
                break;
            case DOWNLOADFINISH:
                reportUrl = mGdtItem.getReportUrl4Downloadfinish();
                break;
            case INSTALLFINISH:
                reportUrl = mGdtItem.getReportUrl4Installfinish();
                break;
            // None of the four declared constants reaches default; reportUrl would then stay null,
            // and the empty check below skips the request.
            default:
                break;
        }

        // Only the status code is logged; an exception thrown by the request or by code() is
        // discarded.
        try {
            if (!TextUtils.isEmpty(reportUrl)) {
                Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkGDT reporttype = " + mDotType + " and reportUrl = " + reportUrl);
                Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkGDT updateReport:" + OKHttpHelper.doGet(reportUrl).code());
            }
        } catch (Exception e) {

        }
    }
}
