/*
 * Sends a ReportApullSdk's RequestMessage as bytes through ProtocolRequest.query on the shared
 * executor, mirroring ReportNetworkSsp but building its message from getApullSdkReportMessage. The
 * reply only decides whether success is logged.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.cloudsafe.ProtocolRequest;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullSdk;
import com.qihoo360.newssdk.apull.protocol.support.RequestMessage;
import com.qihoo360.newssdk.video.net.Logger;

public class ReportNetworkSspSdk extends ApullNetworkReportBase {
    private final ApullReportBase mReport;
    private final Context mContext;

    public ReportNetworkSspSdk(Context context, ApullReportBase report) {
        mContext = context.getApplicationContext();
        mReport = report;
    }

    @Override
    public void fetch() {
        Logger.d("NEWS_SDK_APULL_REPORT", "fetch ReportNetworkSspSdk");
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    /**
     * This static is separate from ReportNetworkSsp's. It is created once from the URI of the
     * first SDK report that runs, then reused for all later instances.
     */
    private static ProtocolRequest sProtocolRequest = null;

    final void fetchImpl() {
        Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkSspSdk fetch begin " + System.currentTimeMillis());
        Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkSspSdk fetch uri: " + mReport.getURI());
        // This cast is outside the try, so an mReport that is not a ReportApullSdk throws on the
        // executor thread.
        RequestMessage reportMessage = ((ReportApullSdk) mReport).getApullSdkReportMessage();
        try {
            if (sProtocolRequest == null) {
                sProtocolRequest = new ProtocolRequest(mReport.getURI(), null, false);
            }
            ProtocolRequest.CheckResult resultReport = sProtocolRequest.query(reportMessage.toByteArray());
            if (resultReport != null && resultReport.mData != null) {
                Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkSspSdk fetchImpl ok");
            }
        } catch (Exception e) {
            // Errors appear only in debug builds and only as e.toString(), without a stack trace.
            if (NewsSDK.isDebug())
                Log.e("NEWS_SDK_APULL_REPORT", e.toString());
        }
        Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkSspSdk fetch end " + System.currentTimeMillis());
    }
}
