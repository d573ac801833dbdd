/*
 * Accumulates a URL with query parameters. The first add starts the query with '?' and later ones
 * use '&'. Each value is URL-encoded in UTF-8, with null sent as empty. addCommon and addScene add
 * fixed groups, and toString returns the result.
 */
package com.qihoo360.newssdk.protocol.request;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;

import java.net.URLEncoder;

/**
 * 拼请求参数：每个值都做 URL 编码，null 按空串。
 */
public class RequestParams {

    private final StringBuilder mBuilder;

    public RequestParams(String baseUrl) {
        mBuilder = new StringBuilder(baseUrl);
    }

    public RequestParams add(String key, Object value) {
        // Encoded values have '?' escaped as %3F, so a '?' can only come from the base or an
        // earlier add. A base that already has a query therefore gets '&' from the first add.
        mBuilder.append(mBuilder.indexOf("?") < 0 ? '?' : '&');
        mBuilder.append(key).append('=');
        try {
            // For example, add("c", "a b") appends "c=a+b" and add("n", 10) appends "n=10".
            mBuilder.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
        } catch (Exception e) {
        }
        return this;
    }

    /** 每个新闻请求都带的用户、产品与版本参数 */
    public RequestParams addCommon() {
        add("u", NewsSDK.getMid());
        add("sign", NewsSDK.getAppKey());
        add("version", NewsSDK.getVersion());
        add("market", NewsSDK.getMarket());
        add("sdkv", SdkConst.SDKV);
        add("v", SdkConst.V);
        add("news_sdk_version", NewsSDK.getNewsSdkVersion());
        // sqid is sent only once it is non-empty.
        if (!TextUtils.isEmpty(NewsSDK.getSqid())) {
            add("sqid", NewsSDK.getSqid());
        }
        add("f", "json");
        return this;
    }

    /** 场景参数 */
    public RequestParams addScene(SceneCommData scd) {
        if (scd != null) {
            add("scene", scd.scene);
            add("sub_scene", scd.subscene);
            add("refer_scene", scd.referScene);
            add("refer_subscene", scd.referSubscene);
            add("stype", scd.stype);
        }
        return this;
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
