/*
 * A report whose address is already complete; getURI returns the constructor's string unchanged,
 * with nothing appended.
 */
package com.qihoo360.newssdk.protocol.report.impl;

import com.qihoo360.newssdk.protocol.report.ReportBase;

/**
 * 地址已完整拼好的上报。
 */
public class ReportUrl extends ReportBase {

    private final String mUrl;

    public ReportUrl(String url) {
        mUrl = url;
    }

    @Override
    public String getURI() {
        return mUrl;
    }
}
