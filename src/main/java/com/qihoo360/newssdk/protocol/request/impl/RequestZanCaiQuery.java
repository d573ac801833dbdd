/*
 * Builds one URL that asks for the like and dislike counts of several articles, sending the list
 * as a single encoded JSON array.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestParams;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询文章的赞、踩数，urls 以 JSON 数组传给服务端。
 */
public class RequestZanCaiQuery extends RequestBase {

    public final List<String> urls;

    public RequestZanCaiQuery(List<String> urls) {
        // The list is kept by reference, so later changes the caller makes show up in the next
        // getURI.
        this.urls = urls == null ? new ArrayList<String>() : urls;
    }

    @Override
    public String getURI() {
        JSONArray ja = new JSONArray();
        for (String u : urls) {
            ja.put(u);
        }
        // For example, ["a","b"] is sent under urls as %5B%22a%22%2C%22b%22%5D.
        return new RequestParams(SdkConst.getNewsZancaiQueryUrl()).addCommon().add("urls", ja.toString()).toString();
    }
}
