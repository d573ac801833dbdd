/*
 * Holds a RequestMessage that the caller has already built for the sdk dot report. It matches the
 * ssp report class except for the address that getURI returns.
 */
package com.qihoo360.newssdk.apull.protocol.report.impl;

import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.support.RequestMessage;

/**
 * sdk 广告（本地广告）打点上报：RequestMessage（commercial_doting_sdk_query）发往 sdk 上报地址。
 */
public class ReportApullSdk extends ApullReportBase {
    private final RequestMessage mMessage;

    public ReportApullSdk(RequestMessage message) {
        mMessage = message;
    }

    public RequestMessage getApullSdkReportMessage() {
        return mMessage;
    }

    @Override
    public String getURI() {
        return ApullSdkConst.getAdSspSdkReportUrl();
    }
}
