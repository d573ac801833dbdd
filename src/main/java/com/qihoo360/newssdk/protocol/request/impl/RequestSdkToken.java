/*
 * Builds the token URL from only the user id, the app key, the product and a json format flag. It
 * skips addCommon, so no version, market or sqid parameters are sent.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestParams;

/**
 * 开放平台的 access token，以产品和 appkey 换取。
 */
public class RequestSdkToken extends RequestBase {

    @Override
    public String getURI() {
        return new RequestParams(SdkConst.getTokenUrl())
                .add("u", NewsSDK.getMid())
                .add("sign", NewsSDK.getAppKey())
                .add("product", NewsSDK.getProduct())
                .add("f", "json")
                .toString();
    }
}
