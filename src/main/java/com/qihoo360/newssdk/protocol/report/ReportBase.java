/*
 * Defines a report as a URL plus an optional cookie, which is null by default, so no Cookie header
 * is sent.
 */
package com.qihoo360.newssdk.protocol.report;

/**
 * 上报的基类：子类给出上报地址（参数都在地址里）。
 */
public abstract class ReportBase {

    public abstract String getURI();

    public String getCookie() {
        return null;
    }
}
