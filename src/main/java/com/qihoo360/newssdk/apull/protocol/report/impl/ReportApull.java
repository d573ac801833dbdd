/*
 * Holds a RequestMessage that the caller has already built for the ssp dot report. The sender
 * reads it through getApullReportMessage and posts it to the address that getURI returns.
 */
package com.qihoo360.newssdk.apull.protocol.report.impl;

import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.support.RequestMessage;

/**
 * ssp 打点上报：RequestMessage（commercial_dot_query）发往 ssp 上报地址。
 */
public class ReportApull extends ApullReportBase {
    private final RequestMessage mMessage;

    public ReportApull(RequestMessage message) {
        mMessage = message;
    }

    public RequestMessage getApullReportMessage() {
        return mMessage;
    }

    @Override
    public String getURI() {
        return ApullSdkConst.getAdSspReportUrl();
    }
}
