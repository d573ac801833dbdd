/*
 * Creates the request objects whose getURI gives the address to fetch. Requests that need scene
 * data, a town name, a URL or a non-empty list return null when that input is missing; the rest
 * always return an object. The typed requests build their URL each time getURI is called, so the
 * common parameters are read then. The RequestSimple cases assemble the URL with RequestParams
 * right here, so they read those values at build time.
 */
package com.qihoo360.newssdk.protocol.request;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.request.impl.RequestMediaAll;
import com.qihoo360.newssdk.protocol.request.impl.RequestNews;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateNews;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateVideo;
import com.qihoo360.newssdk.protocol.request.impl.RequestSimple;
import com.qihoo360.newssdk.protocol.request.impl.RequestWether;
import com.qihoo360.newssdk.protocol.request.impl.RequestZanCaiAdd;
import com.qihoo360.newssdk.protocol.request.impl.RequestZanCaiQuery;

import java.util.List;

/**
 * 构造各类请求。缺少必需的场景数据时返回 null，调用方此时不发请求。
 */
public class RequestFactory {

    public static RequestBase buildNewsReq(String netType, SceneCommData scd, int action, String channel, int count, long newestShowtime, long oldestShowtime) {
        // Only the scene data is checked; a null channel or network type still yields a request,
        // and that value is sent empty.
        if (scd == null) {
            return null;
        }
        return new RequestNews(netType, scd, action, channel, count, newestShowtime, oldestShowtime);
    }

    /** relateUrl 为文章的相关推荐接口地址 */
    public static RequestBase buildRelateNewsReq(String netType, SceneCommData scd, int action, String channel, String relateUrl, int count) {
        if (scd == null) {
            return null;
        }
        // An empty relateUrl makes RequestRelateNews fall back to its default related endpoint.
        return new RequestRelateNews(netType, scd, action, channel, relateUrl, count);
    }

    /** relateUrl 为视频的相关视频接口地址；kws 与 relateUrl 二者用其一 */
    public static RequestBase buildRelateVideoReq(String netType, SceneCommData scd, int action, String channel, String kws, String relateUrl, int count) {
        if (scd == null) {
            return null;
        }
        // When relateUrl is non-empty, RequestRelateVideo sends no count parameter.
        return new RequestRelateVideo(netType, scd, action, channel, kws, relateUrl, count);
    }

    public static RequestBase buildMediaReq(String netType, SceneCommData scd, int action, String id, String htm, String area, String gqCitycode) {
        if (scd == null) {
            return null;
        }
        // The channel is fixed to "media". Here htm comes before area, matching the constructor's
        // parameter order.
        return new RequestMediaAll(netType, scd, action, "media", id, htm, area, gqCitycode);
    }

    public static RequestBase buildWeatherReq(String townName, SceneCommData scd) {
        // Only the town name is checked; the scene data may be null.
        if (townName == null) {
            return null;
        }
        return new RequestWether(townName, scd);
    }

    public static RequestBase buildSimpleReq(String url) {
        if (url == null) {
            return null;
        }
        return new RequestSimple(url);
    }

    public static RequestBase buildChannelReq() {
        // Besides the common parameters, the channel list request carries the tab version from
        // SdkConst as tabsv.
        return new RequestSimple(new RequestParams(SdkConst.getNewssdkChannelRequestUrl()).addCommon().add("tabsv", SdkConst.TABSV).toString());
    }

    public static RequestBase buildLocationReq() {
        return new RequestSimple(new RequestParams(SdkConst.getNewssdkLocationRequestUrl()).addCommon().toString());
    }

    public static RequestBase buildCityListReq() {
        return new RequestSimple(new RequestParams(SdkConst.getNewssdkCityRequestUrl()).addCommon().toString());
    }

    public static RequestBase buildSqidReq() {
        return new RequestSimple(new RequestParams(SdkConst.getNewssdkSqid()).addCommon().toString());
    }

    public static RequestBase buildShortUrlReq(String longUrl) {
        // The long URL is encoded as one parameter value, so its own '?' and '&' do not split this
        // query.
        return new RequestSimple(new RequestParams(SdkConst.getNewssdkShortUrl()).addCommon().add("url", longUrl).toString());
    }

    public static RequestBase buildNewsContentReq(String id, String type, String url) {
        return new RequestSimple(new RequestParams(SdkConst.getNewsImageDetailUrl()).addCommon()
                .add("id", id).add("type", type).add("url", url).toString());
    }

    /**
     * Shares its name with the scene-data overload but returns a RequestSimple aimed at the media
     * query endpoint, carrying action and mid.
     */
    public static RequestBase buildMediaReq(String action, String mid) {
        return new RequestSimple(new RequestParams(SdkConst.getNewsMediaQueryUrl()).addCommon()
                .add("action", action).add("mid", mid).toString());
    }

    public static RequestBase buildMediaAddReq(String action, String mid, int status) {
        return new RequestSimple(new RequestParams(SdkConst.getNewsMediaAddUrl()).addCommon()
                .add("action", action).add("mid", mid).add("status", status).toString());
    }

    public static RequestBase buildMediaNewUpdateReq(String action, String mid, String time) {
        return new RequestSimple(new RequestParams(SdkConst.getNewsMediaNewupdateUrl()).addCommon()
                .add("action", action).add("mid", mid).add("time", time).toString());
    }

    public static RequestBase buildZanCaiQuery(List<String> urls) {
        // An empty list is rejected too, so RequestZanCaiQuery is never built with nothing to
        // query.
        if (urls == null || urls.isEmpty()) {
            return null;
        }
        return new RequestZanCaiQuery(urls);
    }

    public static RequestBase buildZanCaiAddQuery(String url, String title, String tag, int action) {
        // No input is checked; RequestParams sends any null string as an empty value.
        return new RequestZanCaiAdd(url, title, tag, action);
    }
}
