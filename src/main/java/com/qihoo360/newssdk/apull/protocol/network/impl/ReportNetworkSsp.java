/*
 * Sends a ReportApull's RequestMessage, serialized to bytes, through ProtocolRequest.query on the
 * shared executor. The reply is checked only to log success, so nothing is returned to the caller.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.cloudsafe.ProtocolRequest;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApull;
import com.qihoo360.newssdk.apull.protocol.support.RequestMessage;
import com.qihoo360.newssdk.video.net.Logger;

public class ReportNetworkSsp extends ApullNetworkReportBase {
    private final ApullReportBase mReport;
    private final Context mContext;

    public ReportNetworkSsp(Context context, ApullReportBase report) {
        mContext = context.getApplicationContext();
        mReport = report;
    }

    @Override
    public void fetch() {
        Logger.d("NEWS_SDK_APULL_REPORT", "fetch ReportNetworkSsp");
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    /**
     * Static, so one instance serves every ReportNetworkSsp. It is built from the URI of the first
     * report that runs, and later reports reuse it even if their getURI differs.
     */
    private static ProtocolRequest sProtocolRequest = null;

    final void fetchImpl() {
        Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkSsp fetch begin " + System.currentTimeMillis());
        Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkSsp fetch uri: " + mReport.getURI());
        // mReport must be a ReportApull; the cast sits outside the try, so a mismatch ends the
        // task with an exception.
        RequestMessage reportMessage = ((ReportApull) mReport).getApullReportMessage();
        try {
            if (sProtocolRequest == null) {
                sProtocolRequest = new ProtocolRequest(mReport.getURI(), null, false);
            }

            ProtocolRequest.CheckResult resultReport = sProtocolRequest.query(reportMessage.toByteArray());
            if (resultReport != null && resultReport.mData != null) {
                Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkSsp fetchImpl ok");
            }
        } catch (Exception e) {
            // Failures are logged only in debug builds; in release they pass silently.
            if (NewsSDK.isDebug()) Log.e("ReportNetworkSsp", "", e);
        }
        Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkSsp fetch end " + System.currentTimeMillis());
    }
}
