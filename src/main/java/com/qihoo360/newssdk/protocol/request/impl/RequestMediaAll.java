/*
 * Holds the inputs of a followed-media query and turns them into a URL on each getURI call: the
 * query-all endpoint, the common and scene parameters, then id, htm, area, city code and network
 * type.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestParams;

/**
 * 用户关注的全部媒体。htm 为上次请求记下的更新时间，随每项媒体保存。
 */
public class RequestMediaAll extends RequestBase {

    public final String netType;
    public final SceneCommData sceneCommData;
    public final int action;
    public final String channel;
    public final String id;
    public final String area;
    public final String gqCitycode;
    public final String htm;

    public RequestMediaAll(String netType, SceneCommData sceneCommData, int action, String channel, String id, String htm, String area, String gqCitycode) {
        this.netType = netType;
        this.sceneCommData = sceneCommData;
        this.action = action;
        this.channel = channel;
        this.id = id;
        this.htm = htm;
        this.area = area;
        this.gqCitycode = gqCitycode;
    }

    @Override
    public String getURI() {
        // addScene skips all scene keys when sceneCommData is null; RequestFactory already rejects
        // that case.
        RequestParams p = new RequestParams(SdkConst.getNewsMediaQueryAllUrl()).addCommon().addScene(sceneCommData);
        p.add("id", id);
        p.add("htm", htm);
        p.add("area", area);
        // The gqCitycode field goes out under the key citycode, and netType goes out under net.
        p.add("citycode", gqCitycode);
        p.add("net", netType);
        return p.toString();
    }
}
