package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestParams;

/**
 * 视频的相关视频。channel 为视频页的 id，kws 为关键词，pageToken 为上一页的翻页标记。
 */
public class RequestRelateVideo extends RequestBase {

    public final String netType;
    public final SceneCommData sceneCommData;
    public final int action;
    public final String channel;
    public final String kws;
    public final String pageToken;
    public final int count;

    public RequestRelateVideo(String netType, SceneCommData sceneCommData, int action, String channel, String kws, String pageToken, int count) {
        this.netType = netType;
        this.sceneCommData = sceneCommData;
        this.action = action;
        this.channel = channel;
        this.kws = kws;
        this.pageToken = pageToken;
        this.count = count;
    }

    @Override
    public String getURI() {
        RequestParams p = new RequestParams(SdkConst.getNewsRelateVideoUrl()).addCommon().addScene(sceneCommData);
        p.add("id", channel);
        p.add("n", count);
        if (kws != null) {
            p.add("kws", kws);
        }
        if (pageToken != null) {
            p.add("page_token", pageToken);
        }
        p.add("net", netType);
        return p.toString();
    }
}
