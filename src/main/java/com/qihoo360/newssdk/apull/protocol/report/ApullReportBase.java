/*
 * Each report supplies only the URL that NetworkSimpleHttpGet requests.
 */
package com.qihoo360.newssdk.apull.protocol.report;

/**
 * apull 上报的基类，getURI 为上报地址。
 */
public abstract class ApullReportBase {
    public abstract String getURI();
}
