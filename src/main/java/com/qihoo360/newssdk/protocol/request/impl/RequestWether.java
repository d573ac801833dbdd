/*
 * Builds the weather URL for a city from the weather endpoint, the common parameters and the town
 * name, which is sent under the key city.
 */
package com.qihoo360.newssdk.protocol.request.impl;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestParams;

/**
 * 城市天气，townName 为城市名。
 */
public class RequestWether extends RequestBase {

    public final String townName;
    public final SceneCommData sceneCommData;

    public RequestWether(String townName, SceneCommData sceneCommData) {
        this.townName = townName;
        this.sceneCommData = sceneCommData;
    }

    @Override
    public String getURI() {
        // A null town name would go out as "city="; RequestFactory returns null before that can
        // happen.
        return new RequestParams(SdkConst.getWeatherInfoUrl()).addCommon().add("city", townName).toString();
    }
}
