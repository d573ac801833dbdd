package com.qihoo360.newssdk.protocol.request;

/**
 * 请求的基类：子类给出完整的请求地址，需要时给出 Cookie 和 POST 内容。
 */
public abstract class RequestBase {

    public abstract String getURI();

    /** 默认不带 Cookie */
    public String getCookie() {
        return null;
    }

    /** POST 的内容，默认没有 */
    public String getPostData() {
        return null;
    }
}
