/*
 * Builds the related-video URL for a video on each getURI call, using the video's own relateUrl
 * when there is one and the default related endpoint otherwise.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import android.text.TextUtils;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestParams;

/**
 * 视频的相关视频。relateUrl 为视频的相关视频接口地址（视频信息的 relateUrl，带页码），为空时用默认的相关接口，
 * channel 为视频所在频道，kws 为关键词。
 */
public class RequestRelateVideo extends RequestBase {

    public final String netType;
    public final SceneCommData sceneCommData;
    public final int action;
    public final String channel;
    public final String kws;
    public final String relateUrl;
    public final int count;

    public RequestRelateVideo(String netType, SceneCommData sceneCommData, int action, String channel, String kws, String relateUrl, int count) {
        this.netType = netType;
        this.sceneCommData = sceneCommData;
        this.action = action;
        this.channel = channel;
        this.kws = kws;
        this.relateUrl = relateUrl;
        this.count = count;
    }

    @Override
    public String getURI() {
        String base = TextUtils.isEmpty(relateUrl) ? SdkConst.getNewsRelateVideoUrl() : relateUrl;
        RequestParams p = new RequestParams(base).addCommon().addScene(sceneCommData);
        p.add("c", channel);
        // Count is sent only with the default endpoint. With a non-empty relateUrl no n parameter
        // is added, and any query already in that URL is extended with '&'.
        if (TextUtils.isEmpty(relateUrl)) {
            p.add("n", count);
        }
        // A null kws leaves the key out, while an empty kws is still sent as "kws=".
        if (kws != null) {
            p.add("kws", kws);
        }
        p.add("net", netType);
        return p.toString();
    }
}
