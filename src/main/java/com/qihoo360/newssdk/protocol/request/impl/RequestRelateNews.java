/*
 * Builds the related-news URL for an article on each getURI call. It appends the common and scene
 * parameters, channel, count and network type to either the article's own endpoint or the default
 * one.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import android.text.TextUtils;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestParams;

/**
 * 文章的相关新闻。knews 为文章的相关推荐接口地址（模板的 relate_api），为空时用默认的相关接口，
 * channel 为文章所在频道。
 */
public class RequestRelateNews extends RequestBase {

    public final String netType;
    public final SceneCommData sceneCommData;
    public final int action;
    public final String channel;
    public final String knews;
    public final int count;

    public RequestRelateNews(String netType, SceneCommData sceneCommData, int action, String channel, String knews, int count) {
        this.netType = netType;
        this.sceneCommData = sceneCommData;
        this.action = action;
        this.channel = channel;
        this.knews = knews;
        this.count = count;
    }

    @Override
    public String getURI() {
        // A null or empty knews falls back to the default related URL plus "/news". A knews that
        // already has a query string gets its parameters joined with '&', because RequestParams
        // looks for an existing '?'.
        String base = TextUtils.isEmpty(knews) ? SdkConst.getNewsRelateVideoUrl() + "/news" : knews;
        RequestParams p = new RequestParams(base).addCommon().addScene(sceneCommData);
        p.add("c", channel);
        p.add("n", count);
        p.add("net", netType);
        return p.toString();
    }
}
