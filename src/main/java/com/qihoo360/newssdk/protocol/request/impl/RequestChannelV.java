/*
 * Requests the video channel list at the video request URL plus "/channels", carrying only the
 * common parameters.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestParams;

/**
 * 视频频道列表。
 */
public class RequestChannelV extends RequestBase {

    @Override
    public String getURI() {
        return new RequestParams(SdkConst.getNewsVideoRequestUrl() + "/channels").addCommon().toString();
    }
}
