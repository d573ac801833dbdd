/*
 * Holds the parameters of a channel news list request and builds its URL whenever getURI runs. The
 * URL carries the common and scene parameters plus channel, count, action, paging times, network
 * type and SV.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestParams;

/**
 * 频道新闻列表。action 0 首次进入、1 下拉、2 上拉；newest/oldest 为列表中已显示的最新、最旧新闻的
 * 时间（秒），服务端据此分页，0 表示没有。
 */
public class RequestNews extends RequestBase {

    public final String netType;
    public final SceneCommData sceneCommData;
    public final int action;
    public final String channel;
    public final int count;
    public final long newestShowtime;
    public final long oldestShowtime;

    public RequestNews(String netType, SceneCommData sceneCommData, int action, String channel, int count, long newestShowtime, long oldestShowtime) {
        this.netType = netType;
        this.sceneCommData = sceneCommData;
        this.action = action;
        this.channel = channel;
        this.count = count;
        this.newestShowtime = newestShowtime;
        this.oldestShowtime = oldestShowtime;
    }

    @Override
    public String getURI() {
        RequestParams p = new RequestParams(SdkConst.getNewsRequestUrl()).addCommon().addScene(sceneCommData);
        p.add("c", channel);
        // Numbers are sent as decimal text: with count 10, action 2, newest 0 and oldest 120 the
        // URL gets "n=10&action=2&newest=0&oldest=120".
        p.add("n", count);
        p.add("action", action);
        p.add("newest", newestShowtime);
        p.add("oldest", oldestShowtime);
        p.add("net", netType);
        p.add("sv", SdkConst.SV);
        // The token is added only in open SDK mode, and then requestToken is called again on every
        // getURI.
        if (NewsSDK.isOpenSdkMode()) {
            p.add("access_token", RequestManager.requestToken());
        }
        return p.toString();
    }
}
