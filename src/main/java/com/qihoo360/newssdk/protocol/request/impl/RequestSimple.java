/*
 * Wraps a ready-made URL; getURI returns it unchanged, so every parameter must already be in it.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.protocol.request.RequestBase;

/**
 * 地址已完整给出的请求。
 */
public class RequestSimple extends RequestBase {

    public final String url;

    public RequestSimple(String url) {
        this.url = url;
    }

    @Override
    public String getURI() {
        return url;
    }
}
