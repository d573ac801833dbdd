/*
 * Describes the unified policy GET request: getURI appends identity, version, market and
 * network-performance parameters to the base URL, and getCookie sends no cookie.
 */
package com.qihoo360.newssdk.control.policy;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.protocol.request.RequestBase;

public class RequestNewssdkPolicy extends RequestBase {

    public RequestNewssdkPolicy() {
    }

    @Override
    public String getURI() {
        // Values are appended as the getters return them, without URL encoding, and f=json
        // requests a JSON response.
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getNewssdkPolicyRequestUrl());
        sb.append("?u="+ NewsSDK.getMid());
        sb.append("&uid2="+ NewsSDK.getMid2());
        sb.append("&sign="+NewsSDK.getAppKey());
        sb.append("&version="+NewsSDK.getVersion());
        sb.append("&market="+NewsSDK.getMarket());
        sb.append("&news_sdk_version="+NewsSDK.getNewsSdkVersion());
        sb.append("&apull_sdk_version=1.2.2");
        sb.append("&performance="+NetworkPerformance.getBase64NetworkPerf());
        sb.append("&sdkv=" + SdkConst.SDKV);
        sb.append("&f=json");
        // access_token is added only in open SDK mode, and requestToken is called again on every
        // getURI call.
        if (NewsSDK.isOpenSdkMode()) {
            sb.append("&access_token="+ RequestManager.requestToken());
        }

        return sb.toString();
    }

    @Override
    public String getCookie() {
        return null;
    }
}
